/*
 * Gson adapter that reads a barcode type from its JSON string by finding the enum entry with the
 * same value, and writes that value back.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import java.io.IOException

internal class RTRBarcodeTypeJsonTransformer : TypeAdapter<RTRBarcodeType?>() {

    @Throws(IOException::class)
    override fun read(input: JsonReader?): RTRBarcodeType? =
        input?.nextString()?.let {
            // first throws NoSuchElementException when no entry's value matches; only a null
            // reader gives null.
            RTRBarcodeType.values().first { e -> e.value == it }
        } ?: run { null }

    @Throws(IOException::class)
    override fun write(out: JsonWriter?, rtrBarcodeType: RTRBarcodeType?) {
        out?.value(rtrBarcodeType?.value)
    }
}
