/*
 * Lets Gson read and write RTRCharacterHeight as its wire string, so JSON carries "DoubleHeight"
 * instead of the constant name DOUBLEHEIGHT.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRCharacterHeightJsonTransformer : TypeAdapter<RTRCharacterHeight>() {
    override fun read(reader: JsonReader?): RTRCharacterHeight? {
        if (reader == null) {
            return null
        }

        val caseValue = reader.nextString() ?: return null

        // A string that matches no constant's value makes first throw NoSuchElementException.
        return RTRCharacterHeight.values().first{ it.value == caseValue }
    }

    override fun write(out: JsonWriter?, value: RTRCharacterHeight?) {
        out?.value(value?.value)
    }
}
