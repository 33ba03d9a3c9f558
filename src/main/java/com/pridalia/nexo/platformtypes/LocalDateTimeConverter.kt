/*
 * Converts between date-time strings and LocalDateTime in the device's default zone. read accepts
 * a full ISO date-time, or else a date with only an offset, and shifts the instant to the system
 * zone. write treats its input as system-zone time and formats it in UTC using dateFormatter.
 */
package com.pridalia.nexo.platformtypes

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * One fraction digit (tenths) and an offset as +HH:MM, which is always +00:00 here because write
 * converts to UTC first.
 */
private val dateFormatter : DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.Sxxx")

class LocalDateTimeConverter  {
    companion object {
        fun read(value : String): LocalDateTime {

          val remoteZonedDateTime = try {
              ZonedDateTime.parse(value,DateTimeFormatter.ISO_DATE_TIME)

            }catch (e:Exception){
                // date with offset only: use the current time of day in that offset
                val temporalAccessor = DateTimeFormatter.ISO_OFFSET_DATE.parse(value)
                val zoneId = ZoneId.from(temporalAccessor)
                val localDate = LocalDate.from(temporalAccessor)
                ZonedDateTime.of(localDate, ZonedDateTime.now().withZoneSameInstant(zoneId).toLocalTime(), zoneId)
            }
            // The same instant is kept, so "2020-01-01T10:00:00Z" read on a UTC+2 device gives
            // 12:00.
            return remoteZonedDateTime.withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
        }

        fun write(value : LocalDateTime) : String {
            return dateFormatter.format(ZonedDateTime.of(value, ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC))
        }
    }
}
