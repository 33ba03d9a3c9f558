/*
 * A Gson adapter that maps request results to and from their exact wire strings, such as
 * "Success".
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRResultTypeJsonTransformer : TypeAdapter<RTRResultType>() {
    override fun read(reader: JsonReader?): RTRResultType? {
        return reader?.let {
            val value: String? = it.nextString()
            value?.let {
                // "SUCCESS" matches no constant because matching is case-sensitive, and first then
                // throws NoSuchElementException.
                RTRResultType.values().first { it.value == value }
            }
        }
    }

    override fun write(writer: JsonWriter?, value: RTRResultType?) {
        writer?.let {
            // A null result is written as JSON null.
            it.value(value?.value)
        }
    }

}
