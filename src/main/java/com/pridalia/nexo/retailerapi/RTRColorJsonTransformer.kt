/*
 * Gson adapter that maps RTRColor to its wire string in both directions, and matches the string
 * exactly.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

// JSON enum serializer.
class RTRColorJsonTransformer: TypeAdapter<RTRColor>() {
    override fun write(writer: JsonWriter?, value: RTRColor?) {
        writer?.value(value?.value) ?: return
    }

    override fun read(json: JsonReader?): RTRColor? {
        val string = json?.nextString() ?: return null
        // Text that matches no constant, including text in a different letter case, throws
        // NoSuchElementException.
        return RTRColor.values().first { it.value == string }
    }
}
