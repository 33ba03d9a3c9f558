package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * Gson adapter mapping RTRTokenRequestedType to its value string in JSON.
 */
class RTRTokenRequestedTypeJsonTransformer : TypeAdapter<RTRTokenRequestedType>() {
    /**
     * Reads one JSON string and returns the [RTRTokenRequestedType] whose value matches it.
     */
    @Throws(IOException::class)
    override fun read(reader: JsonReader?): RTRTokenRequestedType? {
        return if (reader == null) {
            null
        } else {
            val jsonValue = reader.nextString()
            if (jsonValue == null) {
                null
            } else {
                // A string other than "Transaction" or "Customer" throws NoSuchElementException.
                RTRTokenRequestedType.values().first { it.value == jsonValue }
            }
        }
    }

    /**
     * Writes the string value of [value], or null.
     */
    @Throws(IOException::class)
    override fun write(out: JsonWriter?, value: RTRTokenRequestedType?) {
        if (out == null) {
            return
        } else {
            // A null value produces a JSON null rather than skipping the field.
            out.value(value?.value)
        }
    }
}
