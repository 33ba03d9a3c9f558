/*
 * Simple XML transform that passes both directions to LocalDateTimeConverter, so XML dates share
 * the JSON adapter's string format.
 */
package com.pridalia.nexo.network.converter.xml.persister

import com.pridalia.nexo.platformtypes.LocalDateTimeConverter
import org.simpleframework.xml.transform.Transform
import org.threeten.bp.LocalDateTime

internal class XmlCustomDateFormatTransformer : Transform<LocalDateTime> {
    override fun read(value: String): LocalDateTime = LocalDateTimeConverter.read(value)
    override fun write(value: LocalDateTime): String = LocalDateTimeConverter.write(value)
}
