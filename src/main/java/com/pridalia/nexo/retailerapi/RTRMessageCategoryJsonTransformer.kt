/*
 * Gson adapter that maps RTRMessageCategory to and from its value string in JSON.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRMessageCategoryJsonTransformer : TypeAdapter<RTRMessageCategory>() {
    override fun write(out: JsonWriter?, value: RTRMessageCategory?) {
        out?.value(value?.value)
    }

    override fun read(jsonReader: JsonReader?): RTRMessageCategory? {
        jsonReader ?: return null
        // Because this uses first, a string that matches no constant's value throws
        // NoSuchElementException instead of returning null.
        jsonReader.nextString()?.let { value ->
            return RTRMessageCategory.values().first { it.value == value }
        }
        return null
    }
}
