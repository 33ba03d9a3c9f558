/*
 * A Gson adapter that writes a reconciliation type as its wire string and reads it back by exact
 * match.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRReconciliationTypeJsonTransformer : TypeAdapter<RTRReconciliationType>() {
    override fun read(reader: JsonReader?): RTRReconciliationType? {
        return reader?.let {
            val value: String? = it.nextString()
            value?.let {
                // first throws NoSuchElementException when no constant matches, so an unknown
                // string fails the whole read.
                RTRReconciliationType.values().first { it.value == value }
            }
        }
    }

    override fun write(writer: JsonWriter?, value: RTRReconciliationType?) {
        writer?.let {
            // A null value goes to JsonWriter as a null string, which writes JSON null.
            it.value(value?.value)
        }
    }

}
