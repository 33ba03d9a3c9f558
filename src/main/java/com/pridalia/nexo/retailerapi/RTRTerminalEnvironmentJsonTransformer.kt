package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * Gson adapter mapping RTRTerminalEnvironment to its value string in JSON.
 */
class RTRTerminalEnvironmentJsonTransformer : TypeAdapter<RTRTerminalEnvironment>() {
    /**
     * Reads one JSON string and returns the [RTRTerminalEnvironment] whose value matches it.
     */
    @Throws(IOException::class)
    override fun read(reader: JsonReader?): RTRTerminalEnvironment? {
        return if (reader == null) {
            null
        } else {
            val jsonValue = reader.nextString()
            if (jsonValue == null) {
                null
            } else {
                // A string matching no value, such as "attended" in lower case, throws
                // NoSuchElementException.
                RTRTerminalEnvironment.values().first { it.value == jsonValue }
            }
        }
    }

    /**
     * Writes the string value of [value], or null.
     */
    @Throws(IOException::class)
    override fun write(out: JsonWriter?, value: RTRTerminalEnvironment?) {
        if (out == null) {
            return
        } else {
            // A null value produces a JSON null rather than skipping the field.
            out.value(value?.value)
        }
    }
}
