/*
 * Gson adapter that maps RTRLoyaltyUnit to and from its wire text, such as "Point", instead of the
 * constant name.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

internal class RTRLoyaltyUnitJsonTransformer : TypeAdapter<RTRLoyaltyUnit>() {
    @Throws(IOException::class)
    override fun read(reader: JsonReader?): RTRLoyaltyUnit? {
        if (reader == null) {
            return null
        } else {
            // The match is exact and case-sensitive: "Monetary" gives MONETARY, but "monetary" or
            // any unknown text makes first throw.
            return reader.nextString()?.let { string ->
                RTRLoyaltyUnit.values().first { it.value == string }
            }
        }
    }

    @Throws(IOException::class)
    override fun write(out: JsonWriter?, value: RTRLoyaltyUnit?) {
        out?.value(value?.value)
    }
}
