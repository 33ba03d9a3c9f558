package io.renbeza.client.meta.logging2

import android.util.Log
import io.renbeza.client.meta.logging3.LevelFilterImpl
import io.renbeza.client.meta.logging3.Logger3

/**
 * Level values by name and number.
 */
internal object LogValues {

    fun levelValueOf(value: Any?, defaultLevel: Int): Int = when (value) {
        is Int -> value
        is Level -> value.value
        is String -> value.trim().toIntOrNull() ?: when (value.trim().lowercase()) {
            "error" -> Log.ERROR
            "warn" -> Log.WARN
            "info" -> Log.INFO
            "debug" -> Log.DEBUG
            "verbose", "trace" -> Log.VERBOSE
            else -> defaultLevel
        }
        else -> defaultLevel
    }

    /**
     * True when value is the log itself, a loggable writing to it, or a tag it carries.
     */
    fun matchesLog(value: Any?, log: Log2): Boolean = when (value) {
        null -> false
        is Log2 -> value === log
        is Loggable -> value.log === log
        else -> log.isTagged(value)
    }
}

/**
 * Runs a block that produces the message, only when the log takes the level.
 */
internal object LogBlocks {

    fun logIf(log: Log2?, level: Int, override: Boolean, source: Any?, block: (Log2) -> Any?): Log2? {
        logIfOrNull(log, level, override, source, block)
        return log
    }

    fun logIfOrNull(log: Log2?, level: Int, override: Boolean, source: Any?, block: (Log2) -> Any?): Log2? {
        if (log == null || !(override || log.isEnabledAt(level))) return null
        when (val message = block(log)) {
            null, Unit -> {}
            is LogEvent -> log.log(level, message)
            else -> log.log(source?.toString(), level, message)
        }
        return log
    }
}

/**
 * The level-named calls of [Log2].
 */
internal object LogMessages {

    fun error(log: Log2, message: Any?, vararg args: Any?): Log2 = log.log(Log.ERROR, message, *args)
    fun error(log: Log2, tag: String, message: Any?, vararg args: Any?): Log2 = log.log(tag, Log.ERROR, message, *args)
    fun error(log: Log2, tag: String, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 = log.log(tag, Log.ERROR, throwable, message, *args)
    fun error(log: Log2, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 = log.log(Log.ERROR, throwable, message, *args)
    fun error(log: Log2, enabled: Boolean, event: (Log2) -> LogEvent) = logEvent(log, Log.ERROR, enabled, event)

    fun warn(log: Log2, message: Any?, vararg args: Any?): Log2 = log.log(Log.WARN, message, *args)
    fun warn(log: Log2, tag: String, message: Any?, vararg args: Any?): Log2 = log.log(tag, Log.WARN, message, *args)
    fun warn(log: Log2, tag: String, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 = log.log(tag, Log.WARN, throwable, message, *args)
    fun warn(log: Log2, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 = log.log(Log.WARN, throwable, message, *args)
    fun warn(log: Log2, enabled: Boolean, event: (Log2) -> LogEvent) = logEvent(log, Log.WARN, enabled, event)

    fun info(log: Log2, message: Any?, vararg args: Any?): Log2 = log.log(Log.INFO, message, *args)
    fun info(log: Log2, tag: String, message: Any?, vararg args: Any?): Log2 = log.log(tag, Log.INFO, message, *args)

    fun debug(log: Log2, message: Any?, vararg args: Any?): Log2 = log.log(Log.DEBUG, message, *args)
    fun debug(log: Log2, tag: String, message: Any?, vararg args: Any?): Log2 = log.log(tag, Log.DEBUG, message, *args)

    fun trace(log: Log2, message: Any?, vararg args: Any?): Log2 = log.log(Log.VERBOSE, message, *args)
    fun trace(log: Log2, tag: String, message: Any?, vararg args: Any?): Log2 = log.log(tag, Log.VERBOSE, message, *args)

    private fun logEvent(log: Log2, level: Int, enabled: Boolean, event: (Log2) -> LogEvent) {
        if (enabled && log.isEnabledAt(level)) log.log(level, event(log))
    }
}

/**
 * Value converters and the null- and failure-safe string forms used in messages.
 */
internal object LogFormatting {

    fun newConverterMap(): LinkedHashMap<Class<out Any>, ValueFormatter> = LinkedHashMap()

    fun defaultConverters(): Map<Class<out Any>, ValueFormatter> = newConverterMap().registerFormatters()

    @Suppress("UNCHECKED_CAST")
    fun <M : Map<Class<out Any>, ValueFormatter>> copyConverters(map: M): M = LinkedHashMap(map) as M

    fun safeToString(value: Any?): String? = try {
        value?.toString()
    } catch (t: Throwable) {
        "<${value?.javaClass?.name}: $t>"
    }

    fun safeToString(value: Any?, ifEmpty: String): String = safeToString(value).takeUnless { it.isNullOrEmpty() } ?: ifEmpty

    fun arrayToString(array: ByteArray?): String? = array?.contentToString()
    fun arrayToString(array: ByteArray?, ifEmpty: String): String = orIfEmpty(array?.size, arrayToString(array), ifEmpty)
    fun arrayToString(array: CharArray?): String? = array?.contentToString()
    fun arrayToString(array: CharArray?, ifEmpty: String): String = orIfEmpty(array?.size, arrayToString(array), ifEmpty)
    fun arrayToString(array: IntArray?): String? = array?.contentToString()
    fun arrayToString(array: IntArray?, ifEmpty: String): String = orIfEmpty(array?.size, arrayToString(array), ifEmpty)
    fun arrayToString(array: LongArray?): String? = array?.contentToString()
    fun arrayToString(array: LongArray?, ifEmpty: String): String = orIfEmpty(array?.size, arrayToString(array), ifEmpty)
    fun arrayToString(array: Array<out Any?>?): String? = array?.contentToString()
    fun arrayToString(array: Array<out Any?>?, ifEmpty: String): String = orIfEmpty(array?.size, arrayToString(array), ifEmpty)

    private fun orIfEmpty(size: Int?, text: String?, ifEmpty: String) = if (size == null || size == 0 || text == null) ifEmpty else text
}

internal object LogLevels {

    fun levelOf(scale: LevelScale, level: Int): Level = LevelFilterImpl(scale, level)

    fun levelOf(options: LogOptions2, level: Int?): Level =
            levelOf(options.levelRange, level ?: options.defaultLevel ?: options.minLevel)
}

internal object LevelChecks {

    fun isValidLevel(level: Int): Boolean = level in Log.VERBOSE..Log.ASSERT
}

internal object LogTags {

    fun formatTag(baseTag: String?, tag: Any?, formatter: TagFormatter?): String =
            Logger3.buildTag(formatter, TAG_SEPARATOR, baseTag, tag?.toString())
}
