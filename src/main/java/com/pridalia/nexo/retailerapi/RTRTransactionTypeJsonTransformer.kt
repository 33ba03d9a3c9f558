/*
 * Gson adapter that reads and writes RTRTransactionType as its wire string rather than the
 * constant name, so "ReverseDebit" maps to REVERSEDEBIT.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

internal class RTRTransactionTypeJsonTransformer: TypeAdapter<RTRTransactionType>() {
    override fun read(jsonReader: JsonReader?): RTRTransactionType? {

        var value: RTRTransactionType? = null

        jsonReader?.let {
            val interim: String? = jsonReader.nextString()

            interim?.let {
                // first throws NoSuchElementException for a string matching no constant, such as
                // "Refund".
                value = RTRTransactionType.values().first { it.value == interim }
            }
        }
        return  value
    }

    override fun write(jsonWriter: JsonWriter?, value: RTRTransactionType?) {
        jsonWriter?.value(value?.value)
    }
}
