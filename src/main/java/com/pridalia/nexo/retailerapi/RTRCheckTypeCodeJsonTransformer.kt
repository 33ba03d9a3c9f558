/*
 * Gson adapter that maps RTRCheckTypeCode to its wire string in both directions, so it writes
 * "Personal" rather than PERSONAL.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

// JSON enum serializer.
class RTRCheckTypeCodeJsonTransformer: TypeAdapter<RTRCheckTypeCode>() {
    override fun write(writer: JsonWriter?, value: RTRCheckTypeCode?) {
        writer?.value(value?.value) ?: return
    }

    override fun read(json: JsonReader?): RTRCheckTypeCode? {
        val string = json?.nextString() ?: return null
        // Text that matches no constant throws NoSuchElementException from first.
        return RTRCheckTypeCode.values().first { it.value == string }
    }
}
