/*
 * Gson type adapter that reads and writes RTRInstalmentType as its string value, such as
 * EqualInstalments.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * A GSON transformer for the [RTRInstalmentType] class.
 */
class RTRInstalmentTypeJsonTransformer : TypeAdapter<RTRInstalmentType?>() {

    override fun read(reader: JsonReader?): RTRInstalmentType? {
        if (reader == null) return null
        // An unmatched string makes first throw NoSuchElementException rather than return null.
        return reader.nextString()?.let { type ->
            RTRInstalmentType.values().first { it.value == type }
        }
    }

    override fun write(writer: JsonWriter?, value: RTRInstalmentType?) {
        if (writer == null) return
        // A null value is written as JSON null.
        writer.value(value?.value)
    }

}
