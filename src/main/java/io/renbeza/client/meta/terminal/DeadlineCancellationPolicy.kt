/*
 * Describes how long a transaction stays cancellable for a processor: a fixed interval after the
 * transaction, a daily UTC cut-off time, or both. The constructor settles the effective interval.
 * deadlineAt and remainingTime turn the policy into concrete times. compareTo ranks policies by
 * compatibility first and then by which deadline comes sooner. All clock arithmetic uses UTC
 * calendars truncated to the minute.
 */
package io.renbeza.client.meta.terminal

import io.renbeza.client.ClientCompatibility
import io.renbeza.client.domain.CancellationPolicy
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.meta.dispatch.ClientHolder
import io.renbeza.client.meta.dispatch.toFailureException
import io.renbeza.client.meta.dispatch.withClientTrace
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Objects
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.sign

internal class DeadlineCancellationPolicy(

    override val processor: PaymentProcessor? = null, 
    override val latest: ClientCompatibility? = null, 
    interval: Long? = null, 
    override val deadline: DailyDeadline? = null,

    override val derived: Boolean
    
) : CancellationPolicy, Comparable<DeadlineCancellationPolicy> {

    /**
     * Maps a Boolean latest to FULL, NONE or null, and reduces deadline epoch millis to that
     * instant's UTC hour and minute; for example, 17:45:30 UTC becomes 17:45.
     */
    constructor(processor: PaymentProcessor?, latest: Boolean?, interval: Long?, deadline: Long?, derived: Boolean)
            : this(processor, latest?.let { if (it) ClientCompatibility.FULL else ClientCompatibility.NONE }, interval, fromTime(deadline), derived)
    
    /**
     * Never null when there is no daily deadline, and the non-null assertions in deadlineAt and
     * remainingTime rely on this; for example, 3600000 combined with a deadline becomes 3540000.
     */
    override val interval: Long? 
    
    init {
        // Without a daily deadline the interval defaults to 10 minutes, with one it is capped at 59 minutes
        this.interval = if (deadline == null) (interval ?: 600000L) else interval?.coerceAtMost(3540000L)
    }
    
    override fun compareTo(other: DeadlineCancellationPolicy): Int {
        
        // A null compatibility counts as -1, so it ranks below every known level.
        val compatibility = (this.latest?.ordinal ?: -1).compareTo(other.latest?.ordinal ?: -1)
        
        if (compatibility != 0) return compatibility
        
        // Both deadlines are measured from one shared instant, so clock movement between the two
        // calls cannot skew the result.
        val sameTime = System.currentTimeMillis()
        
        return (deadlineAt(sameTime) - other.deadlineAt(sameTime)).sign
        
    }
    
    /**
     * A daily deadline takes precedence, and the interval is used only when no deadline is set.
     */
    override fun deadlineAt(time: Long): Long = deadline?.nextAt(time) ?: (interval!! + time)

    override fun equals(other: Any?): Boolean {
        if (other !is DeadlineCancellationPolicy) return false
        if (this === other) return true
        return processor == other.processor && derived == other.derived && latest == other.latest && deadline == other.deadline && interval == other.interval
    }

    override fun hashCode(): Int = Objects.hash(processor, latest, deadline, interval, derived)
    
    override fun remainingTime(transactionDate: Long, time: Long, unit: TimeUnit): Long {
        
        val remaining = time - transactionDate
        
        // A current time earlier than the transaction date is signalled with Long.MIN_VALUE
        // instead of a duration.
        if (remaining < 0) return Long.MIN_VALUE
        
        val nextAt = deadline?.nextAt(transactionDate)
        val interval = interval
        
        var millisValue = if (nextAt != null) {
            // Measured from the current time truncated to the minute; for example, a deadline next
            // at 18:00 and a time of 17:40:20 give 20 minutes.
            var millis = nextAt - utcCalendar(time).timeInMillis
            // While the deadline is still ahead and falls within one interval of the transaction
            // date, the result becomes the full interval.
            if (interval != null && millis > 0 && (nextAt - transactionDate).let { (0L <= it && it <= interval) }) millis = interval
            millis
        } else interval!! - remaining
        
        return unit.convert(millisValue, TimeUnit.MILLISECONDS)
        
    }

    /**
     * Produces text such as "latest: FULL - 18:00+600000ms*", where + joins a deadline to an
     * interval and * marks a derived policy.
     */
    override fun toString(): String {
        var value = "latest: ${latest ?: "unknown"} - "
        if (deadline != null) {
            value += deadline.toString()
            if (interval != null) value += '+'
        }
        if (interval != null) value += "${interval}ms"
        if (derived) value += '*'
        return value
    }

    internal companion object DeadlineFactory {
        
        private fun fromTime(time: Long?): DailyDeadline? = time?.let { DailyDeadline(utcCalendar(it).get(Calendar.HOUR_OF_DAY), utcCalendar(it).get(Calendar.MINUTE)) }
        
        /**
         * Clearing seconds and milliseconds makes every computed time a whole minute in UTC.
         */
        private fun utcCalendar(date: Long) = GregorianCalendar().apply {
            timeZone = TimeZone.getTimeZone("UTC")
            timeInMillis = date
            clear(Calendar.SECOND)
            clear(Calendar.MILLISECOND)
        }
        
    }
    
    data class DailyDeadline(override val hour: Int, override val minute: Int) : CancellationPolicy.Deadline {

        init {
            // An out-of-range hour or minute is rejected at construction by throwing.
            if (hour < 0 || hour >= 24) throw IllegalArgumentException("!hour: $hour", null).toFailureException().withClientTrace(ClientHolder.current())
            if (minute < 0 || minute >= 60) throw IllegalArgumentException("!minute: $minute", null).toFailureException().withClientTrace(ClientHolder.current())
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DailyDeadline) return false
            if (hour != other.hour) return false
            return minute == other.minute
        }

        override fun hashCode() = 31 * hour + minute

        override fun toString() = hour.toString().padStart(2, '0') + ":" + minute.toString().padStart(2, '0')

        override fun compareTo(other: CancellationPolicy.Deadline): Int {
            val byHours = (hour - other.hour).sign
            return if (byHours != 0) byHours else (minute - other.minute).sign
        }

        /**
         * Returns the UTC millis at which [hour]:[minute] next occurs, counted from the minute of [time].
         *
         */
        fun nextAt(time: Long = System.currentTimeMillis()): Long {

            val nowCalendar = utcCalendar(time)
            val nextAt = utcCalendar(time).apply {

                // Check if next day after current time
                val plusDay = if (nowCalendar > apply { set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute) }) 1 else 0
                // Moves to the next day only when the current minute is already past today's
                // hour:minute; for example, at 14:30 a 12:00 deadline gives tomorrow at 12:00,
                // while 18:00 gives today at 18:00.
                add(Calendar.DAY_OF_MONTH, plusDay)

            }

            return nextAt.timeInMillis

        }

    }
    
}
