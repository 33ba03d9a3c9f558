/*
 * Lazily builds a Log2 through createLog, caches it in cachedLog, and rebuilds it once the cached
 * log's scope reports disposed; dispose() disposes that scope, so the next read of log creates a
 * fresh one.
 */
package io.renbeza.client.meta.logging2

import unnamed.LogAccess

abstract class AbstractLogger : Loggable {

    @Volatile
    @JvmField
    var cachedLog: Log2? = null

    abstract fun createLog(): Log2
    override val value: Int get() = log.value
    override val tag: String get() = log.tag
    final override val log: Log2 get() = cachedLog.let { if (it == null || it.scope.disposed) createLog().also { log -> cachedLog = log } else it }
    override fun getLogAtLevel(atLevel: Int?): Log2? = LogAccess.getLogIfLevelEnabled(this, atLevel)
    override fun toString(): String = cachedLog.let { if (it == null) "" else it.toString() }
    fun dispose() {
        cachedLog?.scope?.dispose()
    }
}
