/*
 * Gson adapter that converts RTRPoiCapability to and from its wire string rather than the enum
 * constant name.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

class RTRPoiCapabilityJsonTransformer : TypeAdapter<RTRPoiCapability>() {

    @Throws(IOException::class)
    override fun read(reader: JsonReader?): RTRPoiCapability? {

        if (reader == null) {
            return null
        }
        val input = reader.nextString() ?: return null

        // Linear search over the constants by value. Text that matches none, such as icc in lower
        // case, makes first throw NoSuchElementException instead of returning null.
        return RTRPoiCapability.values().first {
            it.value == input
        }
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter?, value: RTRPoiCapability?) {

        if (writer == null) {
            return
        }
        // The wire string is written, not the constant name; a null value passes null straight to
        // the writer.
        writer.value(value?.value)
    }
}
