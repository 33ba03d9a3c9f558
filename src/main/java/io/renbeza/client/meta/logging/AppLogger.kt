/*
 * Adapts a Log2 so it can also be used as a Logger, implementing both interfaces over the single
 * wrapped internalLogger. Most Log2 members pass their arguments through unchanged and return
 * whatever Log2 or LogEvent the inner logger returns, so chains built from them continue on the
 * inner logger rather than on this wrapper. Only withTag, its aliases plus and forTag, and
 * withLevel wrap their result in a new AppLogger. The Logger-side calls log and err record under
 * LogConstants.APP_TAG and return this, and both invoke operators route through them.
 */
package io.renbeza.client.meta.logging

import android.util.Log
import io.renbeza.client.FailureException
import io.renbeza.client.Logger
import io.renbeza.client.meta.logging2.Level
import io.renbeza.client.meta.logging2.LevelScale
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.logging2.LogEvent
import io.renbeza.client.meta.logging2.LogScope
import io.renbeza.client.meta.logging2.LogTag
import io.renbeza.client.meta.logging2.Logger2
import io.renbeza.client.meta.logging2.ValueFormatter

/**
 * The wrapper keeps no state besides internalLogger, so configuration calls such as setLevel,
 * setScope or setAutoFlush act on that inner logger, and any other AppLogger built around the same
 * instance shares their effect.
 */
class AppLogger(val internalLogger: Log2) : Logger, Log2 {
    override fun minOf(levelA: Int, levelB: Int): Int {
        return internalLogger.minOf(levelA, levelB)
    }

    override fun maxOf(levelA: Int, levelB: Int): Int {
        return internalLogger.maxOf(levelA, levelB)
    }

    override val value: Int get() = internalLogger.value

    override val upper: Level get() = internalLogger.upper

    /**
     * Writes through log, at level 4 with APP_TAG.
     */
    override fun invoke(message: String, vararg args: Any): Logger {
        // The spread operator passes each element of args as a separate vararg; without it, the
        // whole array would be handed on as a single argument.
        return log(message, *args)
    }

    override val lower: Level get() = internalLogger.lower

    /**
     * Operator form, so logger + "name" yields a new AppLogger; this wrapper itself is left
     * unchanged and keeps its own reference.
     */
    override fun plus(tag: String): AppLogger {
        return withTag(tag)
    }

    /**
     * Non-operator alias of withTag with the same result.
     */
    fun forTag(tag: String): AppLogger {
        return withTag(tag)
    }

    override fun withTag(tag: String): AppLogger {
        // Tagging goes through internalLogger.plus and the result is rewrapped, so the tagged
        // logger still offers the Logger methods and records under APP_TAG.
        return AppLogger(internalLogger.plus(tag))
    }

    /**
     * This overload and the Log2 forwarders that follow return the inner logger's result, not
     * this, so a chain such as setLevel(...).log(...) leaves the AppLogger behind.
     */
    override fun log(level: Int, message: LogEvent): Log2 {
        return internalLogger.log(level, message)
    }

    /**
     * Writes through err, like the message-only invoke writes through log.
     */
    override fun invoke(throwable: Throwable?, message: String, vararg args: Any): Logger {
        // err always returns this, so the Logger returned here is this wrapper.
        return err(throwable, message, *args)
    }

    override fun record(level: Int, message: LogEvent): Log2 {
        return internalLogger.record(level, message)
    }

    override fun annotate(level: Int, message: LogEvent): Log2 {
        return internalLogger.annotate(level, message)
    }

    override fun log(level: Int, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.log(level, message, *args)
    }

    override fun record(level: Int, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.record(level, message, *args)
    }

    override fun annotate(level: Int, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.annotate(level, message, *args)
    }

    override fun log(level: Int, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.log(level, throwable, message, *args)
    }

    override fun record(level: Int, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.record(level, throwable, message, *args)
    }

    override fun annotate(level: Int, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.annotate(level, throwable, message, *args)
    }

    override fun log(tag: LogTag, message: LogEvent): Log2 {
        return internalLogger.log(tag, message)
    }

    /**
     * A null level and a null result both pass straight through; this wrapper substitutes no
     * default.
     */
    override fun getLogAtLevel(level: Int?): Log2? {
        return internalLogger.getLogAtLevel(level)
    }

    override fun log(tag: String?, level: Int, message: LogEvent): Log2 {
        return internalLogger.log(tag, level, message)
    }

    override fun withConverter(type: Class<*>, converter: ValueFormatter): Log2 {
        return internalLogger.withConverter(type, converter)
    }

    override fun tagged(tag: Any?): Log2 {
        return internalLogger.tagged(tag)
    }

    override fun log(tag: String?, level: Int, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.log(tag, level, message, *args)
    }

    /**
     * Unlike withLevel below, the result is not rewrapped as an AppLogger.
     */
    override fun setLevel(level: Int?): Log2 {
        return internalLogger.setLevel(level)
    }

    override fun annotate(tag: String?, level: Int, message: LogEvent): Log2 {
        return internalLogger.annotate(tag, level, message)
    }

    override fun log(tag: String?, level: Int, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.log(tag, level, throwable, message, *args)
    }

    override fun record(tag: String?, level: Int, message: LogEvent): Log2 {
        return internalLogger.record(tag, level, message)
    }

    override fun annotate(tag: String?, level: Int, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.annotate(tag, level, message, *args)
    }

    override fun record(tag: String?, level: Int, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.record(tag, level, message, *args)
    }

    override fun annotate(tag: String?, level: Int, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.annotate(tag, level, throwable, message, *args)
    }

    override fun log(tag: String?, level: Int, message: String, process: String?, thread: String?): Log2 {
        return internalLogger.log(tag, level, message, process, thread)
    }

    override fun record(converters: Map<Class<*>, ValueFormatter>): Log2 {
        return internalLogger.record(converters)
    }

    override fun record(tag: String?, level: Int, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.record(tag, level, throwable, message, *args)
    }

    override fun recordEvent(message: Any?, vararg args: Any?): LogEvent {
        return internalLogger.recordEvent(message, *args)
    }

    override fun withConverters(converters: Map<Class<*>, ValueFormatter>): Log2 {
        return internalLogger.withConverters(converters)
    }

    override fun recordEvent(throwable: Throwable?, message: Any?, vararg args: Any?): LogEvent {
        return internalLogger.recordEvent(throwable, message, *args)
    }

    override fun withConverter(converter: Pair<Class<*>, ValueFormatter>): Log2 {
        return internalLogger.withConverter(converter)
    }

    override val tag: String
        get() = internalLogger.tag

    /**
     * The nullable value from internalLogger is returned as is.
     */
    override fun event(message: Any?, vararg args: Any?): LogEvent? {
        return internalLogger.event(message, *args)
    }

    override fun isBelowThreshold(level: Int): Boolean {
        return internalLogger.isBelowThreshold(level)
    }

    override fun event(throwable: Throwable?, message: Any?, vararg args: Any?): LogEvent? {
        return internalLogger.event(throwable, message, *args)
    }

    override fun emit(level: Int, message: String?) {
        internalLogger.emit(level, message)
    }

    override fun setScope(scope: LogScope) {
        internalLogger.setScope(scope)
    }

    override fun setAutoFlush(flush: Boolean) {
        internalLogger.setAutoFlush(flush)
    }

    override fun isEnabledAt(level: Int): Boolean {
        return internalLogger.isEnabledAt(level)
    }

    override fun isEnabledFor(level: Int, max: Int?): Boolean {
        return internalLogger.isEnabledFor(level, max)
    }

    override fun isEnabledFor(tag: LogTag, level: Int): Boolean {
        return internalLogger.isEnabledFor(tag, level)
    }

    override fun isTagged(tag: Any?): Boolean {
        return internalLogger.isTagged(tag)
    }

    override val scope: LogScope
        get() = internalLogger.scope

    /**
     * fork and detach hand back the inner logger's Log2 unwrapped, so the returned logger lacks
     * this class's Logger methods unless wrapped again.
     */
    override fun fork(): Log2 {
        return internalLogger.fork()
    }

    override fun detach(): Log2 {
        return internalLogger.detach()
    }

    /**
     * The return type is inferred as AppLogger, so a level-adjusted logger keeps log and err.
     */
    override fun withLevel(level: Int?) = AppLogger(internalLogger.withLevel(level))

    /**
     * Example: a FailureException is recorded at 5, the value of Log.WARN, while an IOException or
     * a null throwable fails the is-check and is recorded at 6, the value of Log.ERROR.
     */
    override fun err(throwable: Throwable?, message: String, vararg args: Any): Logger {
        // Failures are logged as warnings, other errors as errors.
        internalLogger.record(LogConstants.APP_TAG, if (throwable is FailureException) 5 else 6, throwable, message, *args)
        // Returning this keeps Logger chains on the wrapper and discards whatever record returned.
        return this
    }

    override fun flush() {
        internalLogger.flush()
    }

    override val delegate: Logger2
        get() = internalLogger.delegate

    override val log: Log2
        get() = internalLogger.log

    override val name: String
        get() = internalLogger.name

    override val range: LevelScale
        get() = internalLogger.range

    override fun log(message: String, vararg args: Any): Logger {
        // Unlike err, the level here is the named constant Log.INFO and no throwable is passed, so
        // the record overload without a throwable is used.
        internalLogger.record(LogConstants.APP_TAG, Log.INFO, message, *args)
        return this
    }

    /**
     * The string is forwarded raw; this wrapper adds no APP_TAG or level.
     */
    override fun println(x: String?) {
        internalLogger.println(x)
    }

    /**
     * Output is the inner logger's description, so it does not reveal the AppLogger wrapper.
     */
    override fun toString(): String {
        return internalLogger.toString()
    }
}
