/*
 * Gson adapter that passes LocalDateTime values to LocalDateTimeConverter in both directions, so
 * JSON dates use the same text as the XML transform.
 */
package com.pridalia.nexo.network.converter.json

import com.pridalia.nexo.platformtypes.LocalDateTimeConverter
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import org.threeten.bp.LocalDateTime

internal class JsonCustomDateFormatTransformer : TypeAdapter<LocalDateTime>() {
    /**
     * A JSON null token makes nextString throw.
     */
    override fun read(reader: JsonReader): LocalDateTime = LocalDateTimeConverter.read(reader.nextString())

    override fun write(out: JsonWriter, value: LocalDateTime) {
        out.value(LocalDateTimeConverter.write(value))
    }
}
