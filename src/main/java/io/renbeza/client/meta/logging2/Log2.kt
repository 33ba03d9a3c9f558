/*
 * Declares the full logging surface of a log: derived logs with another tag, level or formatters;
 * several families of overloads that take a level, an optional tag string, a throwable, and either
 * a message with varargs or a LogEvent; and setters for level, scope and auto-flush. As a Printer
 * and a Flushable, it can be handed to code expecting either. The short forms at the end are the
 * only bodies here, and each routes to a log overload or to logLazy.
 */
package io.renbeza.client.meta.logging2

import android.util.Printer
import java.io.Flushable

/**
 * A [Loggable] log writing through a [Logger2] [delegate], with levelled, tagged and converted
 * logging.
 *
 */
interface Log2 : Level, Loggable, Flushable, Printer {

    abstract val scope: LogScope

    /**
     * Operator form, used as provider.log + subTag to derive a log under an extended tag.
     */
    operator fun plus(tag: String): Log2

    override fun withLevel(value: Int?): Log2

    fun withConverters(formatters: Map<Class<*>, ValueFormatter>): Log2

    fun withConverter(formatter: Pair<Class<*>, ValueFormatter>): Log2

    fun withConverter(type: Class<*>, formatter: ValueFormatter): Log2

    fun tagged(tag: Any?): Log2

    fun record(level: Int, message: Any?, vararg args: Any?): Log2

    fun annotate(level: Int, message: Any?, vararg args: Any?): Log2

    /**
     * The return type is nullable, unlike recordEvent, whose return type guarantees an event.
     */
    fun event(message: Any?, vararg args: Any?): LogEvent?

    fun recordEvent(message: Any?, vararg args: Any?): LogEvent

    fun annotate(level: Int, throwable: Throwable?, message: Any?, vararg args: Any?): Log2

    fun record(level: Int, throwable: Throwable?, message: Any?, vararg args: Any?): Log2

    fun event(throwable: Throwable?, message: Any?, vararg args: Any?): LogEvent?

    fun recordEvent(throwable: Throwable?, message: Any?, vararg args: Any?): LogEvent

    /**
     * This is Printer's single method, letting this log receive lines from any API that writes to
     * an android.util.Printer.
     */
    override fun println(x: String?)

    fun emit(level: Int, message: String?)

    fun fork(): Log2

    fun detach(): Log2

    fun log(level: Int, message: LogEvent): Log2

    fun log(tag: LogTag, message: LogEvent): Log2

    fun log(tag: String?, level: Int, message: LogEvent): Log2

    fun annotate(level: Int, message: LogEvent): Log2

    fun annotate(tag: String?, level: Int, message: LogEvent): Log2

    fun annotate(tag: String?, level: Int, throwable: Throwable?, format: Any?, vararg args: Any?): Log2

    fun annotate(tag: String?, level: Int, format: Any?, vararg args: Any?): Log2

    fun record(tag: String?, level: Int, throwable: Throwable?, format: Any?, vararg args: Any?): Log2

    fun record(converters: Map<Class<*>, ValueFormatter>): Log2

    fun log(level: Int, message: Any?, vararg args: Any?): Log2

    fun log(tag: String?, level: Int, message: Any?, vararg args: Any?): Log2

    fun log(level: Int, throwable: Throwable?, message: Any?, vararg args: Any?): Log2

    /**
     * Takes the message as a plain String plus process and thread names, with no formatting
     * arguments.
     */
    fun log(tag: String?, level: Int, message: String, process: String?, thread: String?): Log2

    fun log(tag: String?, level: Int, throwable: Throwable?, message: Any?, vararg args: Any?): Log2

    fun record(level: Int, message: LogEvent): Log2

    fun record(tag: String?, level: Int, message: LogEvent): Log2

    fun record(tag: String?, level: Int, message: Any?, vararg args: Any?): Log2

    override val value: Int

    override val tag: String

    override val log: Log2

    val delegate: Logger2

    fun setLevel(value: Int?): Log2

    fun setScope(value: LogScope)

    fun setAutoFlush(value: Boolean)

    override fun isBelowThreshold(level: Int): Boolean

    override fun isEnabledAt(level: Int): Boolean

    fun isTagged(tag: Any?): Boolean

    override fun flush()

    // Short forms, at the android.util.Log levels.

    fun v(message: Any?, vararg args: Any?): Log2 = log(android.util.Log.VERBOSE, message, *args)

    /**
     * Each short form passes an android.util.Log priority constant as the level, so level numbers
     * here follow that scale.
     */
    fun d(message: Any?, vararg args: Any?): Log2 = log(android.util.Log.DEBUG, message, *args)

    fun i(message: Any?, vararg args: Any?): Log2 = log(android.util.Log.INFO, message, *args)

    fun w(message: Any?, vararg args: Any?): Log2 = log(android.util.Log.WARN, message, *args)

    /**
     * Taking the throwable first selects the log overload with a throwable parameter, so it is not
     * passed as one of the format arguments.
     */
    fun w(throwable: Throwable?, message: Any?, vararg args: Any?): Log2 = log(android.util.Log.WARN, throwable, message, *args)

    fun e(message: Any?, vararg args: Any?): Log2 = log(android.util.Log.ERROR, message, *args)

    fun e(throwable: Throwable?, message: Any?, vararg args: Any?): Log2 = log(android.util.Log.ERROR, throwable, message, *args)

    /**
     * Same as log(level, ...), under the Printer-style name.
     */
    fun println(level: Int, message: Any?, vararg args: Any?): Log2 = log(level, message, *args)

    fun println(level: Int, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 = log(level, throwable, message, *args)

    /**
     * Logs what produce returns, an event or a message, when the condition holds and the level
     * is enabled; produce is not run otherwise.
     */
    fun trace(condition: Boolean, produce: (Log2) -> Any?): Log2 = apply { logLazy(android.util.Log.VERBOSE, condition, null, produce) }

    /**
     * DEBUG counterpart of trace, with the same lazy contract.
     */
    fun debug(condition: Boolean, produce: (Log2) -> Any?): Log2 = apply { logLazy(android.util.Log.DEBUG, condition, null, produce) }
}
