/*
 * Defines three message delivery levels, ordered from weakest to strongest, and stores them in
 * JSON as their ordinal numbers through a Gson adapter attached to the enum. Serialization writes
 * the ordinal, and deserialization reads an int and maps it back through withCode, so reordering
 * the constants changes the values on the wire. The min helpers pick the weaker of two levels.
 */
package com.evrivex.clientlib.enums

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

@JsonAdapter(MessageQos.Serializer::class)
enum class MessageQos {

    /**
     * 最大努力
     */
    AtMostOnce,

    /**
     * 至少一次
     */
    AtLeastOnce,

    /**
     * 有且仅有一次
     */
    ExactlyOnce;

    /**
     * Enum comparison follows declaration order, so the level declared earlier wins:
     * AtLeastOnce.min(ExactlyOnce) gives AtLeastOnce.
     */
    fun min(t: MessageQos): MessageQos = if (this > t) t else this

    class Serializer : JsonSerializer<MessageQos>, JsonDeserializer<MessageQos> {
        override fun serialize(
            src: MessageQos, typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement {
            return JsonPrimitive(src.ordinal)
        }

        override fun deserialize(
            json: JsonElement, typeOfT: Type,
            context: JsonDeserializationContext
        ): MessageQos? {
            // An int outside 0..2 yields null here rather than a default level.
            return MessageQos.withCode(json.asInt)
        }
    }

    companion object {

        fun withCode(code: Int?): MessageQos? {
            return when(code) {
                MessageQos.AtMostOnce.ordinal -> MessageQos.AtMostOnce
                MessageQos.AtLeastOnce.ordinal -> MessageQos.AtLeastOnce
                MessageQos.ExactlyOnce.ordinal -> MessageQos.ExactlyOnce
                else -> null
            }
        }

        /**
         * A null on either side counts as AtMostOnce, so min(null, ExactlyOnce) gives AtMostOnce.
         */
        fun min(s: MessageQos?, t: MessageQos?): MessageQos
                = (s ?: MessageQos.AtMostOnce).min(t ?: MessageQos.AtMostOnce)
    }

}
