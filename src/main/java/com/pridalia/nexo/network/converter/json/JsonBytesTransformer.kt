/*
 * Gson adapter that maps Bytes to and from a JSON string, using the string's UTF-8 bytes directly
 * rather than hex.
 */
package com.pridalia.nexo.network.converter.json

import com.pridalia.nexo.platformtypes.Bytes
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

internal class JsonBytesTransformer : TypeAdapter<Bytes>() {
    override fun read(reader: JsonReader): Bytes = Bytes(reader.nextString().toByteArray())
    override fun write(out: JsonWriter, value: Bytes) {
        out.value(value.value.toString(Charsets.UTF_8))
    }
}
