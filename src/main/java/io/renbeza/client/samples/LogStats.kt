/*
 * Writes a multi-line summary of one request's callback statistics to the given logger, one
 * formatted line per figure.
 */
package io.renbeza.client.samples

import io.renbeza.client.Logger
import io.renbeza.client.meta.CallbackStats

class LogStats (private val logger: Logger) : (CallbackStats) -> Unit {

    fun logCallbackStats(stats: CallbackStats) {
        stats.also { s ->
            if (s.count > 0) with(logger) {
                invoke("Request %s stats: %s", s.name, s)
                invoke(" - count:   %d", s.count)
                invoke(" - sum:     %d", s.sum)
                // min, avg, max and limit are labelled as milliseconds; sum and warn print with no
                // unit.
                invoke(" - min:     %dms", s.min)
                invoke(" - avg:     %.2fms", s.avg)
                invoke(" - max:     %dms", s.max)
                invoke(" - warn:    %d", s.warn)
                invoke(" - limit:   %dms", s.limit)
                invoke(" - threads: %s", s.threads)
            }
        }
    }

    override fun invoke(stats: CallbackStats) = logCallbackStats(stats)
}
