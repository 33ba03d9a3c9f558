package io.renbeza.client.meta.dispatch

import io.renbeza.client.Outcome
import io.renbeza.client.meta.InternalRenbezaApi
import io.renbeza.client.outcomeOf

/**
 * Util class for generating failed instances.
 */
@InternalRenbezaApi
object OutcomeFactory {

    /**
     * Wraps a [Throwable] into a [Outcome] delegating to [FailureFactory].
     */
    @InternalRenbezaApi
    @PublishedApi
    @Suppress("UNCHECKED_CAST")
    internal fun <T> toOutcome(type: Class<T> = Any::class.java as Class<T>, throwable: Throwable): Outcome<T> =
        outcomeOf(type, null, FailureImpl.from(throwable))

}
