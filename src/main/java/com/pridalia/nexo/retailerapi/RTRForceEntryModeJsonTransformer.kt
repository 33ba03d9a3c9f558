/*
 * Gson adapter writing RTRForceEntryMode as its wire text and reading it back by exact match.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRForceEntryModeJsonTransformer: TypeAdapter<RTRForceEntryMode?>() {
    override fun write(out: JsonWriter?, value: RTRForceEntryMode?) {
        if (out == null) return
        out.value(value?.value)
    }

    override fun read(`in`: JsonReader?): RTRForceEntryMode? {
        if (`in` == null) return null
        val text = `in`.nextString() ?: return null
        // Text such as "Mobile", valid for RTREntryMode but absent here, makes first throw
        // NoSuchElementException.
        return RTRForceEntryMode.values().first { it.value == text }
    }
}
