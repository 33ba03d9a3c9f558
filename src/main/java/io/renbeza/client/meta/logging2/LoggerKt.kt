/*
 * Top-level constants and extension functions that give Log2, Loggable, level scales, options,
 * converter maps and arrays a Kotlin surface, with most functions forwarding their arguments
 * unchanged to a helper object such as LogMessages, LogFormatting, LogLevels or LogValues. The
 * error and warn families offer message, tag, throwable and tag-plus-throwable forms that return a
 * Log2, plus a form taking an enabled flag and a LogEvent builder; info, debug and trace have only
 * message and tag forms.
 */
package io.renbeza.client.meta.logging2

/**
 * Default tag for both LoggerFactory constructors when none is given.
 */
const val DEFAULT_TAG = "renbeza"
const val DEFAULT_LEVEL = 5
/**
 * Default for LogOptions2.separator and for TagFormatter.format, so changing it alters how tags
 * are split and the cache keys TagFormatter builds.
 */
const val TAG_SEPARATOR = "-"

fun levelValueOf(value: Any?, defaultLevel: Int): Int = LogValues.levelValueOf(value, defaultLevel)

/**
 * Both accept a null receiver and pass it on as is; they differ only in which LogBlocks function
 * receives the call.
 */
fun Log2?.logIf(level: Int, override: Boolean, source: Any?, block: (Log2) -> Any?): Log2? =
        LogBlocks.logIf(this, level, override, source, block)

fun Log2?.logIfOrNull(level: Int, override: Boolean, source: Any?, block: (Log2) -> Any?): Log2? =
        LogBlocks.logIfOrNull(this, level, override, source, block)

fun Log2.error(message: Any?, vararg args: Any?): Log2 = LogMessages.error(this, message, *args)

fun Log2.error(tag: String, message: Any?, vararg args: Any?): Log2 = LogMessages.error(this, tag, message, *args)

fun Log2.error(tag: String, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 =
        LogMessages.error(this, tag, throwable, message, *args)

fun Log2.error(throwable: Throwable?, message: Any?, vararg args: Any?): Log2 =
        LogMessages.error(this, throwable, message, *args)

/**
 * Unlike the other error forms, this returns Unit, so it ends a call chain; the warn counterpart
 * below does the same.
 */
fun Log2.error(enabled: Boolean, event: (Log2) -> LogEvent) {
    LogMessages.error(this, enabled, event)
}

fun Log2.warn(message: Any?, vararg args: Any?): Log2 = LogMessages.warn(this, message, *args)

fun Log2.warn(tag: String, message: Any?, vararg args: Any?): Log2 = LogMessages.warn(this, tag, message, *args)

fun Log2.warn(tag: String, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 =
        LogMessages.warn(this, tag, throwable, message, *args)

fun Log2.warn(throwable: Throwable?, message: Any?, vararg args: Any?): Log2 =
        LogMessages.warn(this, throwable, message, *args)

fun Log2.warn(enabled: Boolean, event: (Log2) -> LogEvent) {
    LogMessages.warn(this, enabled, event)
}

fun Log2.info(message: Any?, vararg args: Any?): Log2 = LogMessages.info(this, message, *args)

fun Log2.info(tag: String, message: Any?, vararg args: Any?): Log2 = LogMessages.info(this, tag, message, *args)

fun Log2.debug(message: Any?, vararg args: Any?): Log2 = LogMessages.debug(this, message, *args)

fun Log2.debug(tag: String, message: Any?, vararg args: Any?): Log2 = LogMessages.debug(this, tag, message, *args)

fun Log2.trace(message: Any?, vararg args: Any?): Log2 = LogMessages.trace(this, message, *args)

fun Log2.trace(tag: String, message: Any?, vararg args: Any?): Log2 = LogMessages.trace(this, tag, message, *args)

fun newConverterMap(): LinkedHashMap<Class<out Any>, ValueFormatter> = LogFormatting.newConverterMap()

fun defaultConverters(): Map<Class<out Any>, ValueFormatter> = LogFormatting.defaultConverters()

/**
 * Generic over M so the copy keeps the caller's map type; for example, a LinkedHashMap from
 * newConverterMap stays a LinkedHashMap.
 */
fun <M : Map<Class<out Any>, ValueFormatter>> M.copyConverters(): M = LogFormatting.copyConverters(this)

fun LevelScale.levelOf(level: Int): Level = LogLevels.levelOf(this, level)

/**
 * Takes a nullable level, unlike the LevelScale form above; LogLevels decides what null maps to.
 */
fun LogOptions2.levelOf(level: Int?): Level = LogLevels.levelOf(this, level)

fun isValidLevel(level: Int): Boolean = LevelChecks.isValidLevel(level)

fun Any?.safeToString(): String? = LogFormatting.safeToString(this)

/**
 * The ifEmpty forms here and below return a non-null String, while the plain forms may return
 * null.
 */
fun Any?.safeToString(ifEmpty: String): String = LogFormatting.safeToString(this, ifEmpty)

fun formatTag(baseTag: String?, tag: Any?, formatter: TagFormatter?): String = LogTags.formatTag(baseTag, tag, formatter)

fun ByteArray?.arrayToString(): String? = LogFormatting.arrayToString(this)

fun ByteArray?.arrayToString(ifEmpty: String): String = LogFormatting.arrayToString(this, ifEmpty)

fun CharArray?.arrayToString(): String? = LogFormatting.arrayToString(this)

fun CharArray?.arrayToString(ifEmpty: String): String = LogFormatting.arrayToString(this, ifEmpty)

fun IntArray?.arrayToString(): String? = LogFormatting.arrayToString(this)

fun IntArray?.arrayToString(ifEmpty: String): String = LogFormatting.arrayToString(this, ifEmpty)

fun LongArray?.arrayToString(): String? = LogFormatting.arrayToString(this)

fun LongArray?.arrayToString(ifEmpty: String): String = LogFormatting.arrayToString(this, ifEmpty)

fun Array<out Any?>?.arrayToString(): String? = LogFormatting.arrayToString(this)

fun Array<out Any?>?.arrayToString(ifEmpty: String): String = LogFormatting.arrayToString(this, ifEmpty)

fun Any?.matchesLog(log: Log2): Boolean = LogValues.matchesLog(this, log)

fun <T : Logger2> Log2.findDelegate(type: Class<T>): T? = delegate.get(type)

/**
 * expectedCount becomes the initial capacity; with the default 0.75 load factor, a map built with
 * 16 resizes once it holds more than 12 entries.
 */
fun newLinkedMap(expectedCount: Int): LinkedHashMap<String, Any?> = LinkedHashMap(expectedCount)

fun Loggable.withTag(tag: String): AbstractLogger = taggedLogger(tag)
