/*
 * Builds LogCat-backed loggers. createProvider puts a new LogCatLogger, a tag from
 * Logger3.buildTag and a level into a LoggerFactory, then wraps that factory in an anonymous
 * BaseLog. createLog returns that provider's log.
 */
package io.renbeza.client.meta.filelog

import io.renbeza.client.meta.logging2.AbstractLogger
import io.renbeza.client.meta.logging2.BaseLog
import io.renbeza.client.meta.logging2.DEFAULT_LEVEL
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.logging2.LoggerFactory
import io.renbeza.client.meta.logging3.Logger3

const val defaultLevel = 7

@JvmOverloads
fun createProvider(
    level: Int = DEFAULT_LEVEL,
    baseTag: String = "renbeza",
    tag: String? = null
): AbstractLogger {
    // Each provider gets a new LogCatLogger with default options and a tag built from the
    // base tag and tag.
    val loggerFactory = LoggerFactory(
        LogCatLogger(),
        Logger3.buildTag(baseTag = baseTag, tagOverride = tag),
        level)
    // The anonymous subclass adds only a toString that names the factory, so every call gets its
    // own factory and logger.
    return object : BaseLog(loggerFactory) {
        override fun toString() = "LogCatProvider[$loggerFactory]"
    }
}

/**
 * Each call builds a new provider, so keep the result if one log is to be shared.
 */
@JvmOverloads
fun createLog(
    level: Int = DEFAULT_LEVEL,
    baseTag: String = "renbeza",
    tag: String? = null
): Log2 = createProvider(level, baseTag, tag).log
