package com.evrivex.clientlib;

import java.util.Map;
import java.util.UUID;

/**
 * One request to the POS host. It travels as Gson JSON, AES-encrypted inside a {@link RequestData}
 * frame; the host answers with a {@link ResponseProtocol} whose requestId is this messageId.
 */
public class RequestProtocol {
    public String label;
    public boolean isKeep;
    public Map<String, String> params;
    // Unique per instance, so a response can be matched to its request.
    public String messageId = UUID.randomUUID().toString();
    public String shopId;
    public long requestTime = System.currentTimeMillis();
}
