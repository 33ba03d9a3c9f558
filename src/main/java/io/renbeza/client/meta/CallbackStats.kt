/*
 * Aggregates callback records for one request and name into count, min, max, average, sum and
 * warning figures, and it iterates the single records.
 */
package io.renbeza.client.meta

import io.renbeza.client.Output
import io.renbeza.client.OutputType

@DelicateRenbezaApi
interface CallbackStats : Iterable<CallbackStat>, Output {

    /**
     * Returns a list per callback id, whose entries may be null.
     */
    operator fun get(callbackId: Int): List<CallbackStat?>
    val avg: Double
    val count: Int
    val limit: Long
    val max: Long
    val min: Long
    val name: String
    val requestId: String
    val sum: Long
    val threads: Set<Long>
    val warn: Int
    override fun iterator(): Iterator<CallbackStat>
    override fun immutable(): Boolean
    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T?
    override fun toString(): String
}
