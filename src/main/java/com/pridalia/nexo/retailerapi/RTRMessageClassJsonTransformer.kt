/*
 * Gson adapter that maps RTRMessageClass to and from its value string in JSON.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRMessageClassJsonTransformer : TypeAdapter<RTRMessageClass>() {
    override fun write(out: JsonWriter?, value: RTRMessageClass?) {
        out?.value(value?.value)
    }

    override fun read(jsonReader: JsonReader?): RTRMessageClass? {
        jsonReader ?: return null
        // Because this uses first, a string that matches no constant's value throws
        // NoSuchElementException instead of returning null.
        jsonReader.nextString()?.let { value ->
            return RTRMessageClass.values().first { it.value == value }
        }
        return null
    }
}
