/*
 * Gson adapter reading and writing RTREntryMode by wire text instead of constant name.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTREntryModeJsonTransformer: TypeAdapter<RTREntryMode?>() {
    override fun write(out: JsonWriter?, value: RTREntryMode?) {
        if (out == null) return
        out.value(value?.value)
    }

    override fun read(`in`: JsonReader?): RTREntryMode? {
        if (`in` == null) return null
        val text = `in`.nextString() ?: return null
        // Exact, case-sensitive lookup: "Icc" or any unknown text makes first throw
        // NoSuchElementException.
        return RTREntryMode.values().first { it.value == text }
    }
}
