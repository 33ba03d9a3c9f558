/*
 * Exposes one process-wide root log. Its tag, level and lookups forward to a log built lazily from
 * a RootLogger over a NoOpLog.
 */
package io.renbeza.client.meta.logging2

import io.renbeza.client.meta.filelog.LogCatOptions

/** The root [Loggable], backed by a [NoOpLog] until configured otherwise. */
object Logs:

    Loggable {

    override val log: Log2

        get() = _log

    override val tag: String
        get() = log.tag

    override val value: Int
        get() = log.value

    override fun getLogAtLevel(level: Int?): Log2? = log.getLogAtLevel(level)

    override fun toString(): String {
        return log.toString()
    }


    private class RootLogger(factory: LoggerFactory) :

        BaseLog(factory) {

        override fun createOptions(): LevelBinding {
            // Options are disposed as soon as they are created, so their isEnabledFor returns
            // false for any level.
            return super.createOptions().apply { dispose() }
        }
    }

    /**
     * ROOT is read only on first access, after the object has assigned it below.
     */
    private val _log by lazy(LazyThreadSafetyMode.NONE) { ROOT.log }

    private val ROOT = RootLogger(LoggerFactory(NoOpLog(), level = LogCatOptions.LogCatLevels.defaultLevel))
}
