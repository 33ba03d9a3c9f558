/*
 * Holds settings for callback statistics: an optional log level, an optional set of callback ids,
 * a request limit that defaults to 3, and optional wait, exec, response and total-duration limits.
 * Two instances are equal when all seven values match, and toString prints them as a compact
 * one-line summary.
 */
package io.renbeza.client.meta

import java.util.Objects
import kotlin.jvm.JvmOverloads

@DelicateRenbezaApi
open class StatsOptions @JvmOverloads constructor(
    open val logLevel: Int? = null,
    open val callbackIds: Set<Int>? = null,
    open val requestsLimit: Int = 3,

    open val waitLimit: Long? = null,
    open val execLimit: Long? = null,
    open val respLimit: Long? = null,

    open val durationTotalLimit: Long? = null
) {

    /**
     * Because equals and hashCode are final, subclasses that override the open values still
     * compare by these seven values, and a subclass instance can equal a plain StatsOptions.
     */
    final override fun equals(other: Any?): Boolean {
        return when {
            other !is StatsOptions -> false
            this === other -> true
            else -> logLevel == other.logLevel
                    && callbackIds == other.callbackIds
                    && requestsLimit == other.requestsLimit
                    && waitLimit == other.waitLimit
                    && execLimit == other.execLimit
                    && respLimit == other.respLimit
                    && durationTotalLimit == other.durationTotalLimit
        }
    }

    final override fun hashCode(): Int {
        // callbackIds is left out of the hash; equal options still hash alike because equals
        // compares callbackIds anyway.
        return Objects.hash(logLevel, requestsLimit, waitLimit, execLimit, respLimit, durationTotalLimit)
    }

    override fun toString(): String {
        // A null or Int.MIN_VALUE log level prints as 5, so both read like the default; for
        // example, a logLevel of 2 prints as 2.
        val level = logLevel.let { if (it == null || it == Int.MIN_VALUE) null else it } ?: 5;
        return "StatsOptions[$level; $requestsLimit; $waitLimit/$execLimit/$respLimit; $$durationTotalLimit]"
    }

}
