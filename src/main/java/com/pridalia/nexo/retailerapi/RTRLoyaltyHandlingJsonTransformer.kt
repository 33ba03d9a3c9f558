/*
 * Gson adapter that maps RTRLoyaltyHandling to and from its value text, so the JSON string
 * "Allowed" reads as ALLOWED and ALLOWED writes as "Allowed".
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class RTRLoyaltyHandlingJsonTransformer : TypeAdapter<RTRLoyaltyHandling?>() {

    /**
     * A null reader yields null; text that matches no value makes first throw
     * NoSuchElementException.
     */
    override fun read(reader: JsonReader?): RTRLoyaltyHandling? {
        return  reader?.let { jsonReader ->
            return jsonReader.nextString()?.let { jsonValue ->
                RTRLoyaltyHandling.values().first { it.value == jsonValue}
            }
        }
    }

    /**
     * A null value reaches JsonWriter.value as null and is written as JSON null.
     */
    override fun write(out: JsonWriter?, value: RTRLoyaltyHandling?) {
        out?.let {writer ->
            writer.value(value?.value)
        }
    }
}
