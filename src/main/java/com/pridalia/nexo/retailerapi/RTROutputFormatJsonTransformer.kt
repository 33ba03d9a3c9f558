/*
 * Gson adapter that reads and writes RTROutputFormat by its wire text, not the constant name.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTROutputFormatJsonTransformer : TypeAdapter<RTROutputFormat>() {
    override fun read(reader: JsonReader?): RTROutputFormat? {
        return if (reader == null) {
            null
        } else {
            val value = reader.nextString()

            if (value == null) null else {
                // Matches on the wire text, so "BarCode" gives BARCODE; unknown text throws
                // NoSuchElementException.
                RTROutputFormat.values().first { it.value == value }
            }
        }
    }

    override fun write(out: JsonWriter?, value: RTROutputFormat?) {
        if (out == null) {
            return
        }
        // A null format is written as JSON null.
        out.value(value?.value)
    }
}
