/*
 * Gson adapter mapping RTRCustomerOrderReq to and from its wire text rather than the constant
 * name.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRCustomerOrderReqJsonTransformer: TypeAdapter<RTRCustomerOrderReq?>() {
    override fun write(out: JsonWriter?, value: RTRCustomerOrderReq?) {
        if (out == null) return
        out.value(value?.value)
    }

    override fun read(`in`: JsonReader?): RTRCustomerOrderReq? {
        if (`in` == null) return null
        val text = `in`.nextString() ?: return null
        // Matching is exact and case-sensitive, and first throws NoSuchElementException for
        // unknown text such as "open".
        return RTRCustomerOrderReq.values().first { it.value == text }
    }
}
