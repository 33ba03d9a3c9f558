/*
 * Read-only extension properties over CallbackStats, CallbackStat and CallbackStat.Thread; each
 * getter returns one member of its receiver, some under a new name such as threadId or statName,
 * and asList turns a CallbackStats iteration into a list.
 */
package io.renbeza.client.meta

val CallbackStat.Thread.threadId: Long
    get() = this.id

val CallbackStat.statName: String
    get() = this.name

val CallbackStats.requestId: String
    get() = this.requestId

val CallbackStat.statId: Int
    get() = this.id

val CallbackStat.Thread.threadName: String
    get() = this.name

val CallbackStats.statsName: String
    get() = this.name

val CallbackStats.count: Int
    get() = this.count

val CallbackStat.created: Long
    get() = this.created

val CallbackStat.Thread.unexpected: Boolean
    get() = this.unexpected

val CallbackStat.recorded: Long
    get() = this.recorded

val CallbackStats.min: Long
    get() = this.min

val CallbackStat.Thread.main: Boolean
    get() = this.main

val CallbackStat.time: Long
    get() = this.time

val CallbackStats.max: Long
    get() = this.max

val CallbackStats.avg: Double
    get() = this.avg

val CallbackStat.thread: CallbackStat.Thread
    get() = this.thread

val CallbackStats.sum: Long
    get() = this.sum

val CallbackStat.warn: Boolean
    get() = this.warn

/**
 * Exposes the Int member warn of CallbackStats as warnCount, whereas warn on a single CallbackStat
 * is a Boolean.
 */
val CallbackStats.warnCount: Int
    get() = this.warn

val CallbackStats.limit: Long
    get() = this.limit

/**
 * Drains a fresh iterator into a new list, a snapshot of the items present at the time of the
 * call.
 */
val CallbackStats.asList: List<CallbackStat>
    get() = this.iterator().asSequence().toList()
