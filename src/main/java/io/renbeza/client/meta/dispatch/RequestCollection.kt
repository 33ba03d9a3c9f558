package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.Requests

/** A request as the state filters see it. */
internal typealias RequestStateRecord = PendingRequest<*>

/**
 * An object that can count and query requests.
 */
internal interface RequestCollection<A : Action<*>> : Requests {

    /** Same as [filterRequestStates] but on the request state records rather than the pending requests */
    fun filterStates(predicate: (RequestStateRecord, Int, Int) -> Int?): RequestFilterResult<RequestStateRecord>

    /** Find a request by id; null if the given request id is not found */
    fun findRequest(requestId: String): PendingRequest<out A>?

    /** Applies [predicate] on the pending requests. Returns an instance of [RequestFilterResult] (see its documentation) */
    fun filterRequestStates(predicate: (PendingRequest<out A>, Int, Int) -> Int?): RequestFilterResult<PendingRequest<out A>>

    /** The pending requests */
    val requests: List<PendingRequest<out A>>

    /**
     * The result of a filter; iterates over the matched elements.
     *
     * @property matchedList the matched elements
     * @property filtered number of filtered elements
     * @property total total number of elements, regardless if they match
     * @property stopped if the filter was stopped
     */
    data class RequestFilterResult<T>(val matchedList: List<T>, val filtered: Int, val total: Int, val stopped: Boolean) : Iterable<T> {

        // Counts only the matched elements, not filtered or total.
        fun size(): Int = matchedList.size

        override fun iterator(): Iterator<T> = matchedList.iterator()

        /** Only the matched elements count for equality. */
        override fun equals(other: Any?): Boolean {
            if (other !is RequestFilterResult<*>) {
                return false
            }
            if (other === this) {
                return true
            }
            // Filtered, total and stopped are ignored, so two results from different filters with
            // the same matches are equal.
            return matchedList == other.matchedList
        }

        // Kept in step with equals: only the matched list is hashed.
        override fun hashCode(): Int = matchedList.hashCode()

        // Prints only the matched elements, hiding the counts.
        override fun toString(): String = matchedList.toString()
    }
}
