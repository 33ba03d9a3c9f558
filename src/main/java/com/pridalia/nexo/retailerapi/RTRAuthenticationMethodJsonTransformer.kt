/*
 * Gson adapter that reads and writes RTRAuthenticationMethod by its value string, such as
 * OnLinePIN, instead of the enum constant name.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRAuthenticationMethodJsonTransformer : TypeAdapter<RTRAuthenticationMethod>() {
    override fun read(input: JsonReader?): RTRAuthenticationMethod? {
        val string = input?.nextString() ?: return null
        // Matching is exact and case-sensitive; an unknown string makes first throw instead of
        // returning null.
        return RTRAuthenticationMethod.values().first { it.value == string }
    }

    override fun write(output: JsonWriter?, authenticationMethod: RTRAuthenticationMethod?) {
        output?.value(authenticationMethod?.value)
    }
}
