/*
 * Converts RTRReversalReason to and from JSON through Gson using its value string rather than the
 * constant name.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRReversalReasonJsonTransformer : TypeAdapter<RTRReversalReason>() {

    override fun write(out: JsonWriter?, value: RTRReversalReason?) {
        out?.value(value?.value)
    }

    override fun read(reader: JsonReader?): RTRReversalReason? {
        val textValue = reader?.nextString() ?: return null
        // Matching is exact and case-sensitive, and an unknown string throws
        // NoSuchElementException.
        return RTRReversalReason.values().first { it.value == textValue }
    }
}
