package io.renbeza.client.meta.logging

import io.renbeza.client.FailureException
import io.renbeza.client.Logger
import io.renbeza.client.meta.logging2.LevelScale
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.logging2.LogEvent
import io.renbeza.client.meta.logging2.LogScope
import io.renbeza.client.meta.logging2.LogTag
import io.renbeza.client.meta.logging2.Logger2
import io.renbeza.client.meta.logging2.ValueFormatter

/**
 * Serves both the Logger and the Log2 interfaces over one Log2. Most members forward to
 * internalLogger unchanged. Tagging and forLevel(Int?) wrap the result again, so the Logger
 * methods stay available.
 */
class AppLogger(val internalLogger: Log2) : Logger, Log2 {
    override fun minOf(levelA: Int, levelB: Int): Int {
        return internalLogger.minOf(levelA, levelB)
    }

    override fun maxOf(levelA: Int, levelB: Int): Int {
        return internalLogger.maxOf(levelA, levelB)
    }

    override val value: Int get() = internalLogger.value

    /**
     * upper and lower return the neighbours of internalLogger as plain Log2, not wrapped in
     * AppLogger.
     */
    override val upper: Log2 get() = internalLogger.upper

    /**
     * Calls the Logger interface's default implementation rather than forwarding to
     * internalLogger.
     */
    override fun invoke(message: String?, vararg args: Any?): Logger {
        return super<Logger>.invoke(message, *args)
    }

    override val lower: Log2 get() = internalLogger.lower

    /**
     * Returns AppLogger rather than Log2, so a tagged logger still offers log and err.
     */
    override fun plus(tag: String): AppLogger {
        return withTag(tag)
    }

    fun forTag(tag: String): AppLogger {
        return withTag(tag)
    }

    override fun withTag(tag: String): AppLogger {
        // Each tag creates a new wrapper; this instance and its internalLogger are not replaced.
        return AppLogger(internalLogger.plus(tag))
    }

    /**
     * These forLevel, at and atMost overloads return the inner Log2 directly, so calls chained on
     * the result no longer pass through AppLogger.
     */
    override fun forLevel(level: Int, message: LogEvent): Log2 {
        return internalLogger.forLevel(level, message)
    }

    /**
     * Like the message-only invoke, this uses the Logger default implementation.
     */
    override fun invoke(throwable: Throwable, message: String?, vararg args: Any?): Logger? {
        return super<Logger>.invoke(throwable, message, *args)
    }

    override fun at(level: Int, message: LogEvent): Log2 {
        return internalLogger.at(level, message)
    }

    override fun atMost(level: Int, message: LogEvent): Log2 {
        return internalLogger.atMost(level, message)
    }

    override fun forLevel(level: Int, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.forLevel(level, message, *args)
    }

    override fun at(level: Int, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.at(level, message, *args)
    }

    override fun atMost(level: Int, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.atMost(level, message, *args)
    }

    override fun forLevel(level: Int, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.forLevel(level, throwable, message, *args)
    }

    override fun at(level: Int, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.at(level, throwable, message, *args)
    }

    override fun atMost(level: Int, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.atMost(level, throwable, message, *args)
    }

    override fun at(tag: LogTag, message: LogEvent): Log2 {
        return internalLogger.at(tag, message)
    }

    override fun atMost(level: Int?): Log2? {
        return internalLogger.atMost(level)
    }

    override fun forLevel(tag: String?, level: Int, message: LogEvent): Log2 {
        return internalLogger.forLevel(tag, level, message)
    }

    override fun at(type: Class<*>, converter: ValueFormatter): Log2 {
        return internalLogger.at(type, converter)
    }

    override fun atMost(tag: Any?): Log2 {
        return internalLogger.atMost(tag)
    }

    override fun forLevel(tag: String?, level: Int, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.forLevel(tag, level, message, *args)
    }

    override fun at(level: Int?): Log2 {
        return internalLogger.at(level)
    }

    override fun atMost(tag: String?, level: Int, message: LogEvent): Log2 {
        return internalLogger.atMost(tag, level, message)
    }

    override fun forLevel(tag: String?, level: Int, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.forLevel(tag, level, throwable, message, *args)
    }

    override fun at(tag: String?, level: Int, message: LogEvent): Log2 {
        return internalLogger.at(tag, level, message)
    }

    override fun atMost(tag: String?, level: Int, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.atMost(tag, level, message, *args)
    }

    override fun at(tag: String?, level: Int, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.at(tag, level, message, *args)
    }

    override fun atMost(tag: String?, level: Int, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.atMost(tag, level, throwable, message, *args)
    }

    override fun at(tag: String?, level: Int, message: String, process: String?, thread: String?): Log2 {
        return internalLogger.at(tag, level, message, process, thread)
    }

    override fun atMost(converters: Map<Class<*>, ValueFormatter>): Log2 {
        return internalLogger.atMost(converters)
    }

    override fun at(tag: String?, level: Int, throwable: Throwable?, message: Any?, vararg args: Any?): Log2 {
        return internalLogger.at(tag, level, throwable, message, *args)
    }

    override fun atMost(message: Any?, vararg args: Any?): LogEvent {
        return internalLogger.atMost(message, *args)
    }

    override fun at(converters: Map<Class<*>, ValueFormatter>): Log2 {
        return internalLogger.at(converters)
    }

    override fun atMost(throwable: Throwable?, message: Any?, vararg args: Any?): LogEvent {
        return internalLogger.atMost(throwable, message, *args)
    }

    override fun at(converter: Pair<Class<*>, ValueFormatter>): Log2 {
        return internalLogger.at(converter)
    }

    override fun tag(): String {
        return internalLogger.tag()
    }

    override fun at(message: Any?, vararg args: Any?): LogEvent? {
        return internalLogger.at(message, *args)
    }

    override fun isBelowThreshold(level: Int): Boolean {
        return internalLogger.isBelowThreshold(level)
    }

    override fun at(throwable: Throwable?, message: Any?, vararg args: Any?): LogEvent? {
        return internalLogger.at(throwable, message, *args)
    }

    override fun emit(level: Int, message: String?) {
        internalLogger.emit(level, message)
    }

    override fun attach(scope: LogScope) {
        internalLogger.attach(scope)
    }

    override fun flush(flush: Boolean) {
        internalLogger.flush(flush)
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

    override fun isEnabledFor(tag: Any?): Boolean {
        return internalLogger.isEnabledFor(tag)
    }

    override fun scope(): LogScope {
        return internalLogger.scope()
    }

    /**
     * Unlike the other forLevel overloads, this one wraps its result, so the returned logger keeps
     * the Logger API.
     */
    override fun forLevel(level: Int?) = AppLogger(internalLogger.forLevel(level))

    /**
     * Any throwable that is not a FailureException, null included, is written at level 6. Both
     * cases pass APP_TAG explicitly instead of this logger's own tag().
     */
    override fun err(throwable: Throwable?, message: String, vararg args: Any?): Logger {
        // Failures are logged as warnings, other errors as errors.
        internalLogger.at(LogConstants.APP_TAG, if (throwable is FailureException) 5 else 6, throwable, message, *args)
        // Returns this so calls can be chained.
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

    override val scale: LevelScale
        get() = internalLogger.scale

    override fun log(message: String, vararg args: Any?): Logger {
        // Always writes at level 4 with APP_TAG, whatever tag this logger was created with.
        internalLogger.at(LogConstants.APP_TAG, 4, message, *args)
        return this
    }

    override fun println(message: String?) {
        internalLogger.println(message)
    }

    /**
     * Uses the wrapped logger's description, so an AppLogger prints the same as its
     * internalLogger.
     */
    override fun toString(): String {
        return internalLogger.toString()
    }
}
