/*
 * Gson adapter that maps RTRMenuEntryTag to and from its wire text, such as "SubMenu", instead of
 * the constant name.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

internal class RTRMenuEntryTagJsonTransformer : TypeAdapter<RTRMenuEntryTag>() {
    @Throws(IOException::class)
    override fun read(reader: JsonReader?): RTRMenuEntryTag? {
        if (reader == null) {
            return null
        } else {
            // The match is exact and case-sensitive: "NonSelectable" gives NONSELECTABLE, while
            // unknown text makes first throw.
            return reader.nextString()?.let { string ->
                RTRMenuEntryTag.values().first { it.value == string }
            }
        }
    }

    @Throws(IOException::class)
    override fun write(out: JsonWriter?, value: RTRMenuEntryTag?) {
        out?.value(value?.value)
    }
}
