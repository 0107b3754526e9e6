/*
 * A Gson adapter that stores a LogScene as its explain label rather than its enum name.
 */
package com.telletro.kds.util.log

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.util.NoSuchElementException

class LogSceneAdapter : TypeAdapter<LogScene>() {
    override fun write(out: JsonWriter, value: LogScene) {
        out.value(value.explain)
    }

    override fun read(reader: JsonReader): LogScene {
        val explain = reader.nextString()
        // A linear scan is enough because every explain label is distinct. A label with no match,
        // such as "Kds Foo", falls through to the NoSuchElementException.
        LogScene.values().forEach {
            if (it.explain == explain) {
                return it
            }
        }
        throw NoSuchElementException("Array contains no element matching the predicate.")
    }
}
