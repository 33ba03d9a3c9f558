@file:JvmName("XmlCustomDateFormatTransformerKt")

package com.pridalia.nexo.network.converter.xml.persister

import org.threeten.bp.format.DateTimeFormatter

/**
 * The single S gives one fractional-second digit, and xxx gives an offset such as +02:00.
 */
private val dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.Sxxx")
