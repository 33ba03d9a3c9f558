/*
 * Gson adapter mapping RTRUnitOfMeasure to its wire text, so "Kilogram" reads as KILOGRAM and a
 * null value writes JSON null.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

internal class RTRUnitOfMeasureJsonTransformer: TypeAdapter<RTRUnitOfMeasure>() {
    override fun read(jsonReader: JsonReader?): RTRUnitOfMeasure? {

        var value: RTRUnitOfMeasure? = null

        jsonReader?.let {
            val interim: String? = jsonReader.nextString()

            interim?.let {
                // first throws NoSuchElementException when the text matches no constant's value,
                // such as "Metre".
                value = RTRUnitOfMeasure.values().first { it.value == interim }
            }
        }
        return  value
    }

    override fun write(jsonWriter: JsonWriter?, value: RTRUnitOfMeasure?) {
        jsonWriter?.value(value?.value)
    }
}
