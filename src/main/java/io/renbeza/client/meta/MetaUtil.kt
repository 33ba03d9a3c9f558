/*
 * Adds destructuring components to the callback statistics interfaces and a list view of a stats
 * collection, all behind the DelicateRenbezaApi opt-in. JvmMultifileClass merges these top-level
 * declarations into one MetaUtil JVM class with other files of that name.
 */
@file:JvmName("MetaUtil")
@file:JvmMultifileClass

package io.renbeza.client.meta

/**
 * The three string keys also carry the error-level internal marker, so code outside the library
 * cannot use them without opting in.
 */
@InternalRenbezaApi
@DelicateRenbezaApi
const val CALLBACK_STATS_EXEC = "exec"

@InternalRenbezaApi
@DelicateRenbezaApi
const val CALLBACK_STATS_WAIT = "wait"

@InternalRenbezaApi
@DelicateRenbezaApi
const val CALLBACK_STATS_RESP = "resp"

/**
 * The order is name, requestId, count, min, max, avg, sum, warn, limit, so val (n, r, c) = stats
 * takes the first three.
 */
@DelicateRenbezaApi
operator fun CallbackStats.component1(): String = name

@DelicateRenbezaApi
operator fun CallbackStats.component2(): String = requestId

@DelicateRenbezaApi
operator fun CallbackStats.component3(): Int = count

@DelicateRenbezaApi
operator fun CallbackStats.component4(): Long = min

@DelicateRenbezaApi
operator fun CallbackStats.component5(): Long = max

@DelicateRenbezaApi
operator fun CallbackStats.component6(): Double = avg

@DelicateRenbezaApi
operator fun CallbackStats.component7(): Long = sum

@DelicateRenbezaApi
operator fun CallbackStats.component8(): Int = warn

@DelicateRenbezaApi
operator fun CallbackStats.component9(): Long = limit

/**
 * This order differs from the declaration order in CallbackStat, because id comes after name.
 */
@DelicateRenbezaApi
operator fun CallbackStat.component1(): String = name

@DelicateRenbezaApi
operator fun CallbackStat.component2(): Int = id

@DelicateRenbezaApi
operator fun CallbackStat.component3(): Long = created

@DelicateRenbezaApi
operator fun CallbackStat.component4(): Long = recorded

@DelicateRenbezaApi
operator fun CallbackStat.component5(): Long = time

@DelicateRenbezaApi
operator fun CallbackStat.component6(): CallbackStat.Thread = thread

@DelicateRenbezaApi
operator fun CallbackStat.component7(): Boolean = warn

/**
 * main comes fourth here, after unexpected, which reverses their declaration order.
 */
@DelicateRenbezaApi
operator fun CallbackStat.Thread.component1(): Long = id

@DelicateRenbezaApi
operator fun CallbackStat.Thread.component2(): String = name

@DelicateRenbezaApi
operator fun CallbackStat.Thread.component3(): Boolean = unexpected

@DelicateRenbezaApi
operator fun CallbackStat.Thread.component4(): Boolean = main

/**
 * Each read copies the iteration into a new List through toList.
 */
@DelicateRenbezaApi
@InternalRenbezaApi
val CallbackStats.stats: List<CallbackStat>
    get() = toList()
