/*
 * Gson adapter converting RTRErrorConditionType to and from its wire text.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRErrorConditionTypeJsonTransformer: TypeAdapter<RTRErrorConditionType?>() {
    override fun write(out: JsonWriter?, value: RTRErrorConditionType?) {
        if (out == null) return
        out.value(value?.value)
    }

    override fun read(`in`: JsonReader?): RTRErrorConditionType? {
        if (`in` == null) return null
        val text = `in`.nextString() ?: return null
        // Lookup is exact, and first throws NoSuchElementException when the text matches none of
        // the seventeen values.
        return RTRErrorConditionType.values().first { it.value == text }
    }
}
