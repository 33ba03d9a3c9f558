/*
 * Gson adapter that converts RTRPaymentType to and from its wire string rather than the enum
 * constant name.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

class RTRPaymentTypeJsonTransformer : TypeAdapter<RTRPaymentType>() {

    @Throws(IOException::class)
    override fun read(reader: JsonReader?): RTRPaymentType? {

        if (reader == null) {
            return null
        }
        val input = reader.nextString() ?: return null

        // Linear search over the constants by value. A string that matches no value, such as
        // NORMAL, makes first throw NoSuchElementException instead of returning null.
        return RTRPaymentType.values().first {
            it.value == input
        }
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter?, value: RTRPaymentType?) {

        if (writer == null) {
            return
        }
        // The wire string is written, not the constant name; a null value passes null straight to
        // the writer.
        writer.value(value?.value)
    }
}
