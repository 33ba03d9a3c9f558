/*
 * Holds a scope's message formatter and filters log calls by scope state and level. logOnce and
 * markSeen record message hash codes in a concurrent set, so each message is logged once per
 * instance, and messages with equal hashes count as one. Once the scope is disposed, logOnce
 * clears the set and logs nothing, resolveLevel returns null and elevate throws.
 */
package io.renbeza.client.meta.logging3

import io.renbeza.client.meta.logging2.LogScope
import java.util.Collections
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap

internal class ScopedLogger(val scope: LogScope, logger: LoggerImpl) {

    val formatter = MessageFormatter(scope, logger.leveler())
    private val seenHashes = Collections.newSetFromMap(ConcurrentHashMap<Int, Boolean>())

    fun logOnce(message: Any?, log: () -> Unit) {
        if (scope.disposed) {
            seenHashes.clear()
            return
        }
        // A null message counts as hash 0; failures while hashing still log
        val firstTime = try {
            seenHashes.add(message.hashCode())
        } catch (t: Throwable) {
            true
        }
        if (firstTime) {
            log()
        }
    }

    /**
     * Returns true only the first time a hash is added. A null message is not recorded and returns
     * false, and a hashing failure returns true.
     */
    fun markSeen(message: Any?): Boolean {
        return message?.let {
            try {
                seenHashes.add(it.hashCode())
            } catch (t: Throwable) {
                true
            }
        } ?: false
    }

    fun resolveLevel(level: Int, leveler: LevelFilterImpl): Int? {
        return when {
            scope.disposed -> null
            else -> {
                // The clamped level is both the one tested and the one returned.
                val impliedLevel = leveler.clampLevel(level)
                return if (scope.isEnabledFor(impliedLevel, leveler)) impliedLevel else null
            }
        }
    }

    /**
     * The scope parameter is the target and this.scope is the current one. A target with the same
     * settings returns this, and a target with a lower maxPriority is rejected. Any other target
     * gets a new instance with an empty seen set.
     */
    fun elevate(scope: LogScope, logger: LoggerImpl): ScopedLogger {
        return when {
            this.scope.disposed -> throw IllegalStateException("Cannot elevate from disposed scope")
            scope.disposed -> throw IllegalStateException("Cannot elevate to disposed scope")
            isSameScope(this.scope, scope) -> this
            scope.maxPriority < this.scope.maxPriority -> throw IllegalArgumentException("Cannot elevate")
            else -> ScopedLogger(scope, logger)
        }
    }

    /**
     * Scopes match by identity or by equal maxPriority, priority and converters.
     */
    fun isSameScope(x: LogScope?, y: LogScope?) =
        if (x == null) y == null else y != null && (x === y || x.maxPriority == y.maxPriority && x.priority == y.priority && x.converters == y.converters)

    override fun equals(other: Any?) = when {
        other !is ScopedLogger -> false
        this === other -> true
        else -> isSameScope(scope, other.scope) && formatter == other.formatter
    }

    /**
     * Hashes the scope's maxPriority, priority and converters, the same fields that equals compares.
     */
    override fun hashCode() = Objects.hash(scope.maxPriority, scope.priority, scope.converters, formatter)

    override fun toString(): String {
        val scopeDescription = "${System.identityHashCode(scope)}"
        return "formatter: $formatter; scope: [" + (scope.priority?.let { priority ->
            "$scopeDescription; ${priority.toInt()}"
        } ?: scopeDescription) + "]"
    }
}
