package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Gson adapter that reads and writes RTRGlobalStatus as its value string, for example BUSY as
 * "Busy".
 */
class RTRGlobalStatusJsonTransformer : TypeAdapter<RTRGlobalStatus>() {

    /**
     * This function will map the value provided by the server to the corresponding model object.
     * Throws NoSuchElementException when no model object matches.
     * @param  reader
     */
    override fun read(reader: JsonReader?): RTRGlobalStatus? {
        reader ?: return null
        val jsonString = reader.nextString() ?: return null
        // The match is exact and case-sensitive, so "busy" has no match and first throws
        // NoSuchElementException.
        return RTRGlobalStatus.values().first { it.value == jsonString }
    }

    /**
     * This function will map the model object to the corresponding value to send
     * @param  writer
     * @param  v
     */
    override fun write(writer: JsonWriter?, v: RTRGlobalStatus?) {
        writer ?: return
        // A null status is passed through to the writer as a JSON null.
        writer.value(v?.value)
    }
}
