/*
 * Lets Gson read and write RTRCharacterWidth as its wire string, so "SingleWidth" in JSON maps to
 * SINGLEWIDTH.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRCharacterWidthJsonTransformer : TypeAdapter<RTRCharacterWidth>() {
    override fun read(reader: JsonReader?): RTRCharacterWidth? {
        if (reader == null) {
            return null
        }

        val caseValue = reader.nextString() ?: return null

        // An unknown string such as "TripleWidth" matches no constant, so first throws
        // NoSuchElementException.
        return RTRCharacterWidth.values().first{ it.value == caseValue }
    }

    override fun write(out: JsonWriter?, value: RTRCharacterWidth?) {
        out?.value(value?.value)
    }
}
