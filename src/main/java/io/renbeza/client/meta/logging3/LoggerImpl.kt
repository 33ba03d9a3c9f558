package io.renbeza.client.meta.logging3

import io.renbeza.client.meta.logging2.Level
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.logging2.LogEvent
import io.renbeza.client.meta.logging2.LogScope
import io.renbeza.client.meta.logging2.LogTag
import io.renbeza.client.meta.logging2.Logger
import io.renbeza.client.meta.logging2.Logger2
import io.renbeza.client.meta.logging2.ValueFormatter
import io.renbeza.client.meta.logging3.Logger2 as Logger2Handler
import java.io.Flushable

/**
 * The [Log2] of a scope: checks the level, formats the message with the scope's converters and
 * hands it with its [LogTag] record to the [delegate].
 */
internal class LoggerImpl(
        private var _scope: LogScope,
        override val baseTag: String,
        private val subTag: String?,
        level: Int,
        override val delegate: Logger2
) : Logger {

    private val tagger = Logger3(delegate.options.formatter, delegate.options.separator, 1,
            delegate.options.timestampSource, baseTag, subTag)

    private var leveler = LevelFilterImpl(delegate.options.levelRange, level)

    private var autoFlush = false

    fun leveler(): LevelFilterImpl = leveler

    override val scope: LogScope get() = _scope

    override val value: Int get() = leveler.value

    override val tag: String get() = tagger.tag

    override val log: Log2 get() = this

    override val name: String get() = leveler.name

    override val range get() = leveler.range

    override val upper: Level get() = leveler.upper

    override val lower: Level get() = leveler.lower

    override fun isBelowThreshold(level: Int): Boolean = leveler.isBelowThreshold(level)

    override fun isEnabledAt(level: Int): Boolean =
            delegate.options.isEnabled && !_scope.disposed && _scope.isEnabledFor(level, leveler)

    override fun isEnabledFor(otherLevel: Int, levelThreshold: Int?): Boolean = leveler.isEnabledFor(otherLevel, levelThreshold)

    override fun isEnabledFor(tag: LogTag, levelThreshold: Int): Boolean = leveler.isEnabledFor(tag, levelThreshold)

    override fun minOf(levelA: Int, levelB: Int): Int = leveler.minOf(levelA, levelB)

    override fun maxOf(levelA: Int, levelB: Int): Int = leveler.maxOf(levelA, levelB)

    override fun getLogAtLevel(level: Int?): Log2? = if (level != null && isEnabledAt(level)) this else null

    private fun copy(scope: LogScope = _scope, tag: String? = subTag, level: Int = value) =
            LoggerImpl(scope, baseTag, tag, level, delegate).also { it.autoFlush = autoFlush }

    override fun plus(tag: String): Log2 = copy(tag = if (subTag.isNullOrEmpty()) tag else subTag + delegate.options.separator + tag)

    override fun withLevel(value: Int?): Log2 = if (value == null || value == this.value) this else copy(level = value)

    override fun withConverters(formatters: Map<Class<*>, ValueFormatter>): Log2 = copy(scope = _scope.withConverters(formatters))

    override fun withConverter(formatter: Pair<Class<*>, ValueFormatter>): Log2 = withConverters(mapOf(formatter))

    override fun withConverter(type: Class<*>, formatter: ValueFormatter): Log2 = withConverters(mapOf(type to formatter))

    override fun tagged(tag: Any?): Log2 = if (tag == null || isTagged(tag)) this else plus(tag.toString())

    override fun isTagged(tag: Any?): Boolean = tag != null && tagger.tag.split(delegate.options.separator).contains(tag.toString())

    override fun fork(): Log2 = copy()

    override fun detach(): Log2 = copy()

    override fun setLevel(value: Int?): Log2 = apply { if (value != null) leveler = leveler.withLevel(value) as LevelFilterImpl }

    override fun setScope(value: LogScope) {
        _scope = value
    }

    override fun setAutoFlush(value: Boolean) {
        autoFlush = value
    }

    override fun flush() {
        (delegate as? Flushable)?.flush()
    }

    override fun println(x: String?) {
        emit(value, x)
    }

    override fun emit(level: Int, message: String?) {
        write(null, level, null, message ?: "", false)
    }

    // Formatting

    private fun format(message: Any?, args: Array<out Any?>, alternate: Boolean): String {
        val converters = _scope.converters
        val values = args.mapIndexed { index, arg ->
            val formatter = arg?.let { a -> converters?.entries?.firstOrNull { it.key.isInstance(a) }?.value }
            if (formatter != null) formatter.format(_scope.locale, leveler, value, tag, arg, alternate, index) else arg
        }.toTypedArray()
        val text = if (message is LogEvent) message.message else message.toString()
        val formatted = if (values.isEmpty()) text else try {
            String.format(_scope.locale, text, *values)
        } catch (e: Exception) {
            text + values.joinToString(prefix = " [", postfix = "]")
        }
        return _scope.messageFormatter?.invoke(_scope, formatted) ?: formatted
    }

    private fun write(tag: String?, level: Int, throwable: Throwable?, message: String, force: Boolean): Log2 {
        if (force || isEnabledAt(level)) {
            val record = tagger.newRecord(tag, level)
            try {
                delegate.log(_scope, record, message, throwable)
            } finally {
                record.lineNumber
            }
            if (autoFlush) flush()
        }
        return this
    }

    private fun write(tag: String?, level: Int, throwable: Throwable?, message: Any?, args: Array<out Any?>, alternate: Boolean): Log2 =
            if (isEnabledAt(level)) write(tag, level, throwable, format(message, args, alternate), true) else this

    // Messages

    override fun log(level: Int, message: Any?, vararg args: Any?): Log2 = write(null, level, null, message, args, false)

    override fun log(tag: String?, level: Int, message: Any?, vararg args: Any?): Log2 = write(tag, level, null, message, args, false)

    override fun log(level: Int, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 = write(null, level, throwable, message, args, false)

    override fun log(tag: String?, level: Int, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 = write(tag, level, throwable, message, args, false)

    override fun log(tag: String?, level: Int, message: String, process: String?, thread: String?): Log2 {
        if (isEnabledAt(level)) {
            val record = tagger.newRecord(tag, level, process, thread)
            try {
                delegate.log(_scope, record, message, null)
            } finally {
                record.lineNumber
            }
        }
        return this
    }

    override fun log(level: Int, message: LogEvent): Log2 = write(null, level, message.throwable, message, message.args, false)

    override fun log(tag: LogTag, message: LogEvent): Log2 = write(tag.full, tag.priority, message.throwable, message, message.args, false)

    override fun log(tag: String?, level: Int, message: LogEvent): Log2 = write(tag, level, message.throwable, message, message.args, false)

    override fun record(level: Int, message: Any?, vararg args: Any?): Log2 = write(null, level, null, message, args, false)

    override fun record(level: Int, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 = write(null, level, throwable, message, args, false)

    override fun record(tag: String?, level: Int, throwable: Throwable?, format: Any?, vararg args: Any?): Log2 = write(tag, level, throwable, format, args, false)

    override fun record(tag: String?, level: Int, message: Any?, vararg args: Any?): Log2 = write(tag, level, null, message, args, false)

    override fun record(level: Int, message: LogEvent): Log2 = log(level, message)

    override fun record(tag: String?, level: Int, message: LogEvent): Log2 = log(tag, level, message)

    override fun record(converters: Map<Class<*>, ValueFormatter>): Log2 = withConverters(converters)

    override fun annotate(level: Int, message: Any?, vararg args: Any?): Log2 = write(null, level, null, message, args, true)

    override fun annotate(level: Int, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 = write(null, level, throwable, message, args, true)

    override fun annotate(level: Int, message: LogEvent): Log2 = write(null, level, message.throwable, message, message.args, true)

    override fun annotate(tag: String?, level: Int, message: LogEvent): Log2 = write(tag, level, message.throwable, message, message.args, true)

    override fun annotate(tag: String?, level: Int, throwable: Throwable?, format: Any?, vararg args: Any?): Log2 = write(tag, level, throwable, format, args, true)

    override fun annotate(tag: String?, level: Int, format: Any?, vararg args: Any?): Log2 = write(tag, level, null, format, args, true)

    // Events

    private class Event(override val message: String, override val args: Array<Any?>, override val throwable: Throwable?) : LogEvent {
        override fun toString() = message
    }

    override fun recordEvent(message: Any?, vararg args: Any?): LogEvent = Event(message.toString(), arrayOf(*args), null)

    override fun recordEvent(throwable: Throwable?, message: Any?, vararg args: Any?): LogEvent = Event(message.toString(), arrayOf(*args), throwable)

    override fun event(message: Any?, vararg args: Any?): LogEvent? = if (isEnabledAt(value)) recordEvent(message, *args) else null

    override fun event(throwable: Throwable?, message: Any?, vararg args: Any?): LogEvent? = if (isEnabledAt(value)) recordEvent(throwable, message, *args) else null

    override fun toString(): String = "$tag@$name"

    companion object {
        /**
         * Where the logging library reports its own troubles, such as a failing value converter:
         * straight to logcat, one level above the given type.
         */
        val handler: Logger2Handler = object : Logger2Handler {
            override fun log(type: Int, tag: String, message: String, t: Throwable, args: Array<out Any?>?) {
                android.util.Log.println(type + 1, tag, message + "\n" + android.util.Log.getStackTraceString(t))
            }

            override fun log(type: Int, tag: LogTag, message: String, t: Throwable, args: Array<out Any?>?) {
                log(type, tag.full, message, t, args)
            }
        }
    }
}
