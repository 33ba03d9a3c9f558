package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.Processed
import io.renbeza.client.Request
import io.renbeza.client.RequestState
import io.renbeza.client.meta.message.hasRequestId
import io.renbeza.client.meta.util.LockedNamed
import io.renbeza.client.meta.util.Named
import io.renbeza.client.meta.util.describeWithArgs
import io.renbeza.client.meta.util.namedLocked
import java.util.LinkedList

/**
 * A view on the requests dispatched by a client and on their processed records, optionally
 * restricted to a single [Action] type.
 *
 * Processed and unprocessed [Request]s are available using [processed] and [requested] respectively.
 */
internal class RequestView<A : Action<*>>(
    val client: ClientImpl,
    val store: RequestStore,
    val lock: LockedNamed,
    val actionType: Class<A>?,
    private val cancellable: TimedFilter?
) : RequestCollection<A>, Named, ClearableStat {

    override var disposed = false
        private set

    override val name: String = lock.name

    /**
     * Creates a new view on all requests of a client.
     *
     * @param client the client that owns the requests
     */
    internal constructor(client: ClientImpl) : this(client, RequestStore(3), namedLocked("req", Any()), null, null)

    /**
     * Storage shared by all views created from the same view with [withTypeAndName].
     */
    class RequestStore(processedFactor: Int) {

        // With the default factor of 3 the capacity is 768.
        val capacity = 256 * processedFactor

        /**
         * The map with active (dispatched, unprocessed) requests, per their request ID.
         */
        val requests = LinkedHashMap<String, RequestImpl>(4, 1.0F)

        val records = LinkedHashMap<String, PendingRequest<*>>(32, 1.0F)

        var count = 0

        override fun toString() = describeWithArgs(this, arrayOf<Any?>(requests.size, records.size))

    }

    override val requests: List<PendingRequest<out A>>
        get() = synchronized(lock.lock) {
            val records = store.records.values
            @Suppress("UNCHECKED_CAST")
            (if (actionType == null) records.toMutableList() else records.filterTo(ArrayList()) { it.matchesRecord() })
                    as MutableList<PendingRequest<out A>>
        }

    /**
     * Walks [list] from its last element to its first, passing each element, its 1-based position
     * and the number of elements included so far to [predicate]. Bit `1` of the result includes the
     * element, bit `2` stops the walk.
     */
    fun <T> requestsPaged(list: List<T>, predicate: (T, Int, Int) -> Int): RequestCollection.RequestFilterResult<T> {
        val result = LinkedList<T>()
        var stopped = false
        var position = 1
        // The walk runs newest first because the backing maps keep insertion order.
        for (index in list.indices.reversed()) {
            val item = list[index]
            // The count passed is the number included before this element, so a predicate can cap
            // a page by returning 2 once it reaches its limit.
            val flags = predicate(item, position, result.size)
            position++
            if ((flags and 1) == 1) {
                result.add(item)
            }
            if ((flags and 2) == 2) {
                stopped = true
                break
            }
        }
        // The returned position is one past the last element visited, so a walk that stops on the
        // third element from the end reports 4, and a full walk reports list.size + 1.
        return RequestCollection.RequestFilterResult(result, position, list.size, stopped)
    }

    override fun findRequest(requestId: String): PendingRequest<out A>? {
        // 3: include the matching record and stop
        return requestsPaged(requests) { record, _, _ ->
            if (record.requestId.hasRequestId(requestId)) 3 else 0
        }.firstOrNull()
    }

    /**
     * Matches the request ID with a final record that was dispatched through this view.
     *
     * @param requestId the request ID to match a final record
     */
    override fun processed(requestId: String?): RequestRecord<out A>? {
        if (requestId == null) return null
        synchronized(lock.lock) {
            val record = store.records[requestId]
            @Suppress("UNCHECKED_CAST")
            return if (record != null && record.state.final && record.matchesRecord()) record.toRecord(cancellable) as RequestRecord<out A>? else null
        }
    }

    /**
     * Matches the request ID with an unprocessed [Request] that was dispatched through this view.
     *
     * @param requestId the request ID referenced in the unprocessed [Request]
     */
    override fun requested(requestId: String): RequestImpl? {
        synchronized(lock.lock) {
            // A request held under another action type reads as absent, not as an error.
            return store.requests[requestId]?.takeIf { it.matchesRequest() }
        }
    }

    /**
     * @return the finished [Request]s.
     */
    override fun processed(): List<Processed> {
        val records: MutableMap<String, PendingRequest<*>> = store.records
        // snapshot taken under the lock, in reverse insertion order
        val snapshot = synchronized(lock.lock) { records.values.toTypedArray() }.reversedArray()
        return snapshot.mapNotNullTo(ArrayList<Processed>(snapshot.size)) {
            if (it.state.final && it.matchesRecord()) it.toRecord(cancellable) else null
        }
    }

    /**
     * @return the unprocessed [Request]s.
     */
    override fun requested(): List<Request> {
        val requests = store.requests
        // snapshot taken under the lock, in reverse insertion order
        val snapshot = synchronized(lock.lock) { requests.values.toTypedArray() }.reversedArray()
        // With no action type every request matches, so the filter is skipped.
        return if (actionType != null) snapshot.filter { it.matchesRequest() }.toMutableList() else snapshot.toMutableList()
    }

    fun requests(predicate: (RequestImpl, Int, Int) -> Int): RequestCollection.RequestFilterResult<RequestImpl> {
        @Suppress("UNCHECKED_CAST")
        return requestsPaged(requested() as List<RequestImpl>, predicate)
    }

    override fun filterRequestStates(predicate: (PendingRequest<out A>, Int, Int) -> Int?): RequestCollection.RequestFilterResult<PendingRequest<out A>> {
        return requestsPaged(requests) { record, position, matched -> predicate(record, position, matched) ?: 0 }
    }

    override fun filterStates(predicate: (RequestStateRecord, Int, Int) -> Int?): RequestCollection.RequestFilterResult<RequestStateRecord> {
        return requestsPaged<RequestStateRecord>(requests) { record, position, matched -> predicate(record, position, matched) ?: 0 }
    }

    /**
     * Indicates whether there is any unprocessed [Request] matching this view that is in processing state.
     */
    override val processing: Boolean
        get() {
            return requested().any { it.state == RequestState.PROCESSING }
        }

    /**
     * The clear flag is ignored; the shared store is always emptied, which affects every view
     * created from it.
     */
    override fun clear(clear: Boolean) {
        disposed = true
        synchronized(lock.lock) {
            store.requests.clear()
            store.records.clear()
            store.count = 0
        }
    }

    fun <T : Action<*>> withTypeAndName(
        type: Class<T>, name: String, processedCancellable: TimedFilter? = null
    ): RequestView<T> {
        @Suppress("UNCHECKED_CAST")
        return if (type == actionType && name == this.name) this as RequestView<T> else RequestView(
            client,
            store,
            namedLocked(name, lock.lock),
            type,
            processedCancellable
        )
    }

    override fun iterator(): Iterator<Processed> {
        return processed().iterator()
    }

    override fun toString(): String {
        return describeWithArgs(this, arrayOf<Any?>(actionType?.simpleName, store))
    }

    fun PendingRequest<*>.matchesRecord(): Boolean {
        val type = actionType
        // Subtypes match, so a view on an interface type also sees records of any action that
        // implements it.
        return type == null || type.isAssignableFrom(descriptor.actionClass)
    }

    fun RequestImpl.matchesRequest(): Boolean {
        val type = actionType
        return type == null || type.isAssignableFrom(info.action.javaClass)
    }

}
