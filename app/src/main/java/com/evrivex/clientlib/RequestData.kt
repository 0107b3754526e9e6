package com.evrivex.clientlib

/**
 * The frame on the wire, both ways: [data] is the AES-encrypted JSON of a request or response,
 * [experience] tells the demo shop's frames apart.
 */
class RequestData(
    val data: String? = null,
    val experience: Boolean = false,
)
