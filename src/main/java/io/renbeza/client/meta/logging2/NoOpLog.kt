/*
 * Discards every message and reports options that are disabled, with fixed level 0, while its
 * level range comes from the logcat levels. Its only real behavior is type lookup, which returns
 * itself, and withDelegate, which yields the delegate so that wrapping adds no extra layer.
 */
package io.renbeza.client.meta.logging2

import io.renbeza.client.meta.filelog.LogCatOptions

/**
 * A [Logger2] that logs nothing.
 *
 */
class NoOpLog constructor() : Logger2 {
    override val options: LogOptions2 = OptionsHolder()

    override fun log(scope: LogScope, tag: LogTag, message: String, throwable: Throwable?, vararg args: Any?) {
    }


    override fun <T : Logger2> get(clazz: Class<T>): T? = if (clazz.isInstance(this)) clazz.cast(this) else null

    /**
     * Logging nothing, this logger adds nothing to the delegate.
     */
    override fun withDelegate(delegate: Logger2?): Logger2 = delegate ?: this

    private class OptionsHolder : LogOptions2 {
        override val fixedLevel: Int = 0

        override val isEnabled: Boolean = false

        override val defaultLevel: Int? get() = null

        val sinkLevels: LogCatOptions.LogCatLevels = LogCatOptions.LogCatLevels

        override val levelRange: LevelScale
            get() {
                return sinkLevels
            }
    }
}
