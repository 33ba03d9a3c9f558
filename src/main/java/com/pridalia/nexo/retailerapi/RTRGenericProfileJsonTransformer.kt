package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Gson adapter that reads and writes RTRGenericProfile as its value string, for example STANDARD
 * as "Standard".
 */
class RTRGenericProfileJsonTransformer : TypeAdapter<RTRGenericProfile>() {

    /**
     * This function will map the value provided by the server to the corresponding model object.
     * Throws NoSuchElementException when no model object matches.
     * @param  reader
     */
    override fun read(reader: JsonReader?): RTRGenericProfile? {
        reader ?: return null
        val jsonString = reader.nextString() ?: return null
        // The match is exact and case-sensitive, so "standard" has no match and first throws
        // NoSuchElementException.
        return RTRGenericProfile.values().first { it.value == jsonString }
    }

    /**
     * This function will map the model object to the corresponding value to send
     * @param  writer
     * @param  v
     */
    override fun write(writer: JsonWriter?, v: RTRGenericProfile?) {
        writer ?: return
        // A null profile is passed through to the writer as a JSON null.
        writer.value(v?.value)
    }
}
