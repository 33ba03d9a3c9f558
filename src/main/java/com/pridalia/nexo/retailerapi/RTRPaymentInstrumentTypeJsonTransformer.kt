/*
 * Converts the instrument type to and from its JSON string for Gson, matching on each constant's
 * value string rather than its enum name.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

internal class RTRPaymentInstrumentTypeJsonTransformer : TypeAdapter<RTRPaymentInstrumentType?>() {
    override fun read(reader: JsonReader?): RTRPaymentInstrumentType? {
        reader ?: return null
        val value = reader.nextString() ?: return null
        // first throws NoSuchElementException when no constant's value matches.
        return RTRPaymentInstrumentType.values().first { it.value == value }
    }

    override fun write(writer: JsonWriter?, value: RTRPaymentInstrumentType?) {
        writer ?: return
        val enumValue = value?.value
        writer.value(enumValue)
    }
}
