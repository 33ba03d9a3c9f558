package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * Gson adapter mapping RTRServiceProfile to its value string in JSON.
 */
class RTRServiceProfileJsonTransformer : TypeAdapter<RTRServiceProfile>() {
    /**
     * Reads one JSON string and returns the [RTRServiceProfile] whose value matches it.
     */
    @Throws(IOException::class)
    override fun read(reader: JsonReader?): RTRServiceProfile? {
        return if (reader == null) {
            null
        } else {
            val jsonValue = reader.nextString()
            if (jsonValue == null) {
                null
            } else {
                // An unknown string throws NoSuchElementException here, unlike the XML
                // transformer, which returns null.
                RTRServiceProfile.values().first { it.value == jsonValue }
            }
        }
    }

    /**
     * Writes the string value of [value], or null.
     */
    @Throws(IOException::class)
    override fun write(out: JsonWriter?, value: RTRServiceProfile?) {
        if (out == null) {
            return
        } else {
            // A null profile is written as a JSON null.
            out.value(value?.value)
        }
    }
}
