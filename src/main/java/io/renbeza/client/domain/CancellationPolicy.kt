package io.renbeza.client.domain

import io.renbeza.client.ClientCompatibility
import java.util.concurrent.TimeUnit

/**
 * Combines an optional interval after approval with an optional daily deadline. remainingTime
 * reports zero, never a negative value, once no time is left.
 */
interface CancellationPolicy : Policy {

    /**
     * The latest client compliance when this transaction should not be settled.
     */
    val latest: ClientCompatibility?

    /**
     * The interval after a transaction is approved during which it may still be cancelled.
     *
     * @return interval, or null if unspecified
     */
    val interval: Long?

    /**
     * Abstraction of the deadline.
     */
    interface Deadline : Comparable<Deadline> {
        // Hour and minute give the daily time, and deadlines can be ordered since they are
        // Comparable.
        val hour: Int
        val minute: Int
        override fun toString(): String
    }

    /**
     * The daily deadline where transactions should not be settled.
     */
    val deadline: Deadline?
    fun deadlineAt(): Long = deadlineAt(System.currentTimeMillis())
    /**
     * The time argument is a base time, as in remainingTime(transactionDate, time).
     */
    fun deadlineAt(time: Long): Long

    /**
     * Returns the remaining time of this transaction to be cancelled.
     *
     * @param transactionDate date of the transaction
     * @return the remaining time expressed in its units, or zero if none left.
     * @see .getInterval
     * @see .getDeadline
     */
    fun remainingTime(transactionDate: Long): Long =
        remainingTime(transactionDate, System.currentTimeMillis(), TimeUnit.MILLISECONDS)

    /**
     * Returns the remaining time of this transaction to be cancelled.
     *
     * @param transactionDate date of the transaction
     * @param time base time
     * @return the remaining time expressed in its units, or zero if none left.
     * @see .getInterval
     * @see .getDeadline
     */
    fun remainingTime(transactionDate: Long, time: Long): Long =
        remainingTime(transactionDate, time, TimeUnit.MILLISECONDS)

    /**
     * Returns the remaining time of this transaction to be cancelled.
     *
     * @param transactionDate date of the transaction
     * @param unit units to use
     * @return the remaining time expressed in its units, or zero if none left.
     * @see .getInterval
     * @see .getDeadline
     */
    fun remainingTime(transactionDate: Long, unit: TimeUnit): Long =
        remainingTime(transactionDate, System.currentTimeMillis(), unit)

    /**
     * Returns the remaining time of this transaction to be cancelled.
     *
     * @param transactionDate date of the transaction
     * @param time base time
     * @param unit units to use
     * @return the remaining time expressed in its units, or zero if none left.
     * @see .getInterval
     * @see .getDeadline
     */
    fun remainingTime(transactionDate: Long, time: Long, unit: TimeUnit): Long

    /**
     * Implementations must give value equality with matching hash codes.
     */
    override fun toString(): String
    override fun equals(other: Any?): Boolean
    override fun hashCode(): Int
}
