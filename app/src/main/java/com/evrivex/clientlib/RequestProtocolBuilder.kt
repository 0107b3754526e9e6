/*
 * Fluent builder that gathers a label, keep flag, target ip, result type and string params for a
 * RequestProtocol; each setter returns the builder for chaining, and build() attaches the params.
 */
package com.evrivex.clientlib

import java.lang.reflect.Type

class RequestProtocolBuilder<T>(val request: RequestProtocol = RequestProtocol()) {
    /**
     * Reading type before type() is called throws UninitializedPropertyAccessException.
     */
    lateinit var type: Type
        private set
    var ip = ""
        private set
    private val params = HashMap<String, String>()

    fun ip(ip: String): RequestProtocolBuilder<T> {
        this.ip = ip
        return this
    }

    fun type(type: Type): RequestProtocolBuilder<T> {
        this.type = type
        return this
    }

    fun label(label: String): RequestProtocolBuilder<T> {
        request.label = label
        return this
    }

    fun putParam(key: String, value: String?): RequestProtocolBuilder<T> {
        // A null value is skipped, so an existing entry under that key stays as it was.
        if (null != value) {
            params[key] = value
        }
        return this
    }

    fun isKeep(isKeep: Boolean): RequestProtocolBuilder<T> {
        request.isKeep = isKeep
        return this
    }

    /**
     * label and isKeep are written into request straight away; only params is set here.
     */
    fun build(): RequestProtocol {
        request.apply {
            this.params = this@RequestProtocolBuilder.params
        }
        return request
    }
}
