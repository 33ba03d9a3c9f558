/*
 * Gson adapter that writes an RTRDocumentQualifier as its wire text, so CUSTOMERRECEIPT becomes
 * "CustomerReceipt".
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRDocumentQualifierJsonTransformer: TypeAdapter<RTRDocumentQualifier?>() {
    override fun write(out: JsonWriter?, value: RTRDocumentQualifier?) {
        if (out == null) return
        out.value(value?.value)
    }

    override fun read(`in`: JsonReader?): RTRDocumentQualifier? {
        if (`in` == null) return null
        val text = `in`.nextString() ?: return null
        // Exact match only, so text outside the six values makes first throw
        // NoSuchElementException.
        return RTRDocumentQualifier.values().first { it.value == text }
    }
}
