/*
 * Lets Gson read and write RTRCharacterStyle by its wire string, so "Underlined" in JSON maps to
 * UNDERLINED and back.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRCharacterStyleJsonTransformer : TypeAdapter<RTRCharacterStyle>() {
    override fun read(reader: JsonReader?): RTRCharacterStyle? {
        if (reader == null) {
            return null
        }

        val caseValue = reader.nextString() ?: return null

        return RTRCharacterStyle.values().first { it.value == caseValue }
    }

    override fun write(out: JsonWriter?, value: RTRCharacterStyle?) {
        // A null value is passed to JsonWriter.value as null, which writes a JSON null; a null
        // writer writes nothing.
        out?.value(value?.value)
    }
}
