/*
 * Gson adapter that writes RTRSaleCapability as its value string and reads it back by exact match.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRSaleCapabilityJsonTransformer : TypeAdapter<RTRSaleCapability>() {

    override fun write(out: JsonWriter?, value: RTRSaleCapability?) {
        out?.value(value?.value)
    }

    override fun read(reader: JsonReader?): RTRSaleCapability? {
        val textValue = reader?.nextString() ?: return null
        // An unknown string throws NoSuchElementException.
        return RTRSaleCapability.values().first { it.value == textValue }
    }
}
