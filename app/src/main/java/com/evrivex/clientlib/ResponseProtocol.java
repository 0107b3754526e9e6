package com.evrivex.clientlib;

import com.evrivex.clientlib.enums.MessageQos;

/**
 * A response or push from the POS host. A response carries the requestId of its request; a push
 * has none. code {@link Constant#INT_SUCCESS} means success.
 */
public class ResponseProtocol<T> {
    public int code;
    public String msg;
    public T data;
    public String label;
    public String requestId;
    public String messageId;
    public long responseTime;
    public MessageQos qos;

    public boolean isSuccess() {
        return code == Constant.INT_SUCCESS;
    }
}
