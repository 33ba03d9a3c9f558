/*
 * Builds a LevelFilterImpl from a scale and a level, and a LoggerImpl bound to a scope, base tag,
 * optional tag, level and the Logger2 delegate.
 */
package io.renbeza.client.meta.logging3

import io.renbeza.client.meta.logging2.Level
import io.renbeza.client.meta.logging2.LevelScale
import io.renbeza.client.meta.logging2.LogScope
import io.renbeza.client.meta.logging2.Logger
import io.renbeza.client.meta.logging2.Logger2

/**
 * Creates levelers and scoped loggers.
 */
internal class Factory {

    companion object {

        fun createLeveler(levels: LevelScale, level: Int): Level = LevelFilterImpl(levels, level)

        fun createLogger(scope: LogScope, baseTag: String, tag: String?, level: Int, delegate: Logger2): Logger {
            return LoggerImpl(scope, baseTag, tag, level, delegate)
        }
    }
}
