package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Gson adapter that maps an RTRAlignment to and from its spec string value. Unknown values cause a
 * NoSuchElementException when reading.
 */
class RTRAlignmentJsonTransformer : TypeAdapter<RTRAlignment>() {
    override fun read(reader: JsonReader?): RTRAlignment? {
        val value = reader?.nextString() ?: return null
        // first throws NoSuchElementException when no value matches, unlike the XML transformer,
        // which returns null.
        return RTRAlignment.values().first { it.value == value }
    }

    override fun write(out: JsonWriter?, value: RTRAlignment?) {
        // A null alignment is written as a JSON null.
        out?.value(value?.value)
    }
}
