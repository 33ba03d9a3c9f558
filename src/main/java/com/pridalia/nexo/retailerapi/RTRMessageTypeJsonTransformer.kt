/*
 * Gson adapter that maps RTRMessageType to and from its value string in JSON.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRMessageTypeJsonTransformer : TypeAdapter<RTRMessageType>() {
    override fun write(out: JsonWriter?, value: RTRMessageType?) {
        out?.value(value?.value)
    }

    override fun read(jsonReader: JsonReader?): RTRMessageType? {
        jsonReader ?: return null
        // Because this uses first, a string that matches no constant's value throws
        // NoSuchElementException instead of returning null.
        jsonReader.nextString()?.let { value ->
            return RTRMessageType.values().first { it.value == value }
        }
        return null
    }
}
