/*
 * Tracks one outstanding request until its response arrives, possibly as a series of chunks, and
 * hands each value, follow-up chunk envelope or failure to the callback. withMessage records the
 * incoming packet and must run before respond, because respond disposes the handler when no packet
 * is pending. respond checks for a repeated response, expiry, prior disposal, a disposed or
 * different request and a wrong value type, and turns any of these into a failure for the
 * callback. done, responseStamp and request are shared under synchronized(this), and finish
 * detaches the handler and logs when no response was ever delivered.
 */
package io.renbeza.client.meta.dispatch

import android.annotation.SuppressLint
import android.util.Log
import androidx.annotation.CallSuper
import io.renbeza.client.Action
import io.renbeza.client.ChunkedList
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestState
import io.renbeza.client.Tier
import io.renbeza.client.meta.message.ChunkList
import io.renbeza.client.meta.message.Envelope
import io.renbeza.client.meta.message.Packet
import io.renbeza.client.meta.util.ServerTime
import io.renbeza.client.meta.util.describeWithArgs

/**
 * Handler awaiting the response(s) to a single request, optionally delivered in chunks.
 */
internal open class ResponseHandler<T>(
        val responseType: Class<out T>,
        val responseCode: Int,
        val stateful: Boolean = false,
        val timeoutMillis: Long,
        request: Request2,
        chunk: ChunkedList.Chunk? = null,
        val callback: (ResponseHandler<T>, Request, Packet?, T?, Envelope?, Any?, Boolean) -> Int,
) : ChunkProcessor<Envelope>(251), Action.ChunkableCallback<T> {

    /**
     * Adapts a callback that has no Envelope parameter by dropping the next-chunk argument.
     */
    constructor(
            responseType: Class<out T>,
            responseCode: Int,
            stateful: Boolean = false,
            timeoutMillis: Long,
            request: Request2,
            callback: (ResponseHandler<T>, Request, Packet?, T?, Any?, Boolean) -> Int,
    ) : this(
            responseType,
            responseCode,
            stateful,
            timeoutMillis,
            request,
            callback = { handler, req, message, value, _, failure, closed ->
                callback(handler, req, message, value, failure, closed)
            }
    )

    /**
     * Set by withMessage and cleared by finish; respond passes it to the callback.
     */
    var pendingMessage: Packet? = null
    /**
     * Kept only for stateful handlers, and only from the first response, until releaseManager
     * hands it to releaseValue.
     */
    var pendingValue: T? = null

    var done = false
    /**
     * Set on the first message and refreshed on every chunked message; expiry counts from here, or
     * from createdAt before any message.
     */
    var responseTime: Long? = null

    // 0 if never responded, positive when responded, negated when a chunk response is pending
    var responseStamp = 0L

    var request: Request2? = request
    /**
     * Only stateful handlers hold the request's manager.
     */
    var manager: RequestDispatcher<*>? = if (stateful) request.manager else null

    val createdAt: Long = System.currentTimeMillis()

    final override val requestCode: Long? = request.requestCode

    /**
     * Carries the chunk when one is given as a ChunkSpan; advanceChunk replaces it as later chunks
     * arrive.
     */
    final override var requestId: Envelope = (chunk as? ChunkedRequestList.ChunkSpan)?.let { request.envelope.withChunk(it) } ?: request.envelope

    /**
     * True once the handler is done or past its expiry time.
     */
    final override val disposed: Boolean get() = synchronized(this) { done || expired() }

    final override val lastResponse: ChunkList.Chunk? get() = requestId.chunk

    /**
     * With createdAt 1000 and timeoutMillis 500 the expiry is 1500; expired is still false at
     * exactly 1500.
     */
    val expiryTime: Long get() = (responseTime ?: createdAt) + timeoutMillis

    /**
     * Throws once finish has cleared request.
     */
    val requiredRequest: Request2
        get() = request ?: throw FailureImpl(code = 330, detailedCode = 90, message = "!request").asFailureException()

    fun withMessage(message: Packet): ResponseHandler<T> {
        val requestId = requestId
        if (message.requestId != requestId) {
            throw IllegalArgumentException("${message.requestId} != $requestId", null).withClientTrace(ClientHolder.client)
        }
        // Negating a positive stamp marks a chunk response as pending, so the next respond is not
        // treated as a repeat. Negating 0 leaves 0.
        if (responseTime == null || requestId.chunk != null) {
            responseTime = System.currentTimeMillis()
            responseStamp = -responseStamp
        }
        pendingMessage = message
        return this
    }

    /**
     * Chunks are processed only while the request is in PROCESSING.
     */
    final override fun canProcess(request: Request) = request.state == RequestState.PROCESSING

    override fun fetchChunk(requestId: Envelope, current: ChunkedRequestList.ChunkSpan): Envelope? = null

    final override fun processChunk(current: ChunkedList.Chunk): Boolean {
        val request = request

        // The parent's two-argument overload yields either a message or an error for this chunk.
        val (message, error) = processChunk(request, current)

        if (error != null) {
            // Without a request nobody else can consume the error, so it is flagged here.
            if (request == null) {
                error.setFlagState(true)
            }
            // Returns false when the request has already been cleared.
            return request?.let { respondWith(it, error) } ?: false
        }
        if (request != null) {
            // If message is an Envelope, respond treats it as a request for the next chunk, not as
            // a value.
            return respond(request, message, null)
        }
        return false
    }

    /** Accepts only the chunk directly following the current one of the same request. */
    fun advanceChunk(chunkedRequestId: Envelope): Envelope {
        // If the current chunk is 2, only chunk 3 of the same id is accepted; with no current
        // chunk, only chunk 1 is accepted.
        val c = requestId
        if (chunkedRequestId.id == c.id) {
            val chunk = chunkedRequestId.chunk
            if (chunk != null && chunk.chunk == (c.chunk?.chunk ?: 0) + 1) {
                requestId = chunkedRequestId
                return chunkedRequestId
            }
        }
        throw IllegalArgumentException("$chunkedRequestId !> $c", null).withClientTrace(ClientHolder.client)
    }

    open fun releaseValue(manager: RequestDispatcher<*>, value: T) {}

    /**
     * Both fields are cleared before releaseValue runs, so a second call finds nothing to release.
     */
    fun releaseManager() {
        if (stateful) {
            val manager = manager
            val value = pendingValue
            this.manager = null
            this.pendingValue = null

            if (manager != null && value != null) {
                releaseValue(manager, value)
            }
        }
    }

    final override fun abort(request: Request, code: Int, reason: String?, onAbort: RequestHandlerOnAbort?): Boolean =
            request.abort(code, reason, onAbort)

    override fun invoke(request: Request, value: T): Boolean = respond(request, value, null)

    final override fun accept(request: Request, value: T) = invoke(request, value)

    final override fun expires(): Long = expiryTime

    final override fun responseTo(): Int = responseCode

    fun expired(now: Long = System.currentTimeMillis()): Boolean = now > expiryTime

    final override fun toString(): String =
            describeWithArgs(this, arrayOf<Any?>(requestCode, requestId, responseCode, timeoutMillis, expiryTime, responseStamp))

    /**
     * dispose keeps the manager and pending value, because finish is called with clear false.
     */
    @SuppressLint("MissingSuperCall")
    @CallSuper
    fun dispose() = finish(false)

    /**
     * detailedCode defaults to 175, and severity is fixed at 80.
     */
    fun fail(request: Request, code: Int, detailedCode: Int? = null, reason: Any, origin: Tier = Tier.REMOTE): Boolean =
            respond(request, failure = FailureImpl(
                    code = code,
                    detailedCode = detailedCode ?: 175,
                    severity = 80,
                    origin = origin,
                    message = reason.toString(),
                    error = reason as? Throwable,
            ))

    /**
     * Failures routed here get at least 80 added to a severity below 80, e.g. 30 becomes 110.
     */
    fun respondWith(request: Request, reason: Any): Boolean {
        val failure = FailureImpl.from(reason).apply {
            if (severity < 80) {
                severity += 80
            }
        }
        return respond(request, failure = failure)
    }

    /**
     * Delivers a value, a chunk request id or a failure to [callback].
     *
     * @return true if the callback returned 1.
     */
    @Suppress("UNCHECKED_CAST")
    fun respond(request: Request, response: Any? = null, failure: FailureImpl?): Boolean {
        // A request that is not a Request2 counts as mismatched while this handler still holds its
        // own request.
        val r = request as? Request2
        // an envelope continues a chunked response, anything else is the value itself
        val (value, nextChunkRequest) = when (response) {
            is Envelope -> null to response
            else -> response to null
        }

        var responded: Boolean
        // Reading and updating done and responseStamp under one lock keeps two concurrent
        // responses from both seeing a first response.
        val (wasExpired, wasClosed, wasDisposed, disposedRequest, mismatched) = synchronized(this) {
            val wasClosed = done
            responded = responseStamp > 0L
            responseStamp = responseTime ?: createdAt
            // Only a first, failure-free chunk continuation leaves the handler open.
            if (nextChunkRequest == null || responded || failure != null) {
                done = true
            }
            listOf(expired(), wasClosed, done, r != null && r.disposed, this.request !== r)
        }

        // A later response never overwrites the value from the first one.
        if (stateful && !responded) {
            pendingValue = value as T?
        }

        // Checks run in order. An explicit failure wins, and an expired handler that was already
        // closed is reported as disposed (122), not expired (123).
        val invalid = when {
            failure != null -> failure
            responded -> FailureImpl(code = 310, detailedCode = 126, severity = 180, message = "already responded: $this - $value")
            wasExpired && !wasClosed -> FailureImpl(code = 310, detailedCode = 123, severity = 80, message = "expired: $this - $value")
            wasClosed -> FailureImpl(code = 310, detailedCode = 122, severity = 180, message = "disposed: $this - $value")
            disposedRequest -> FailureImpl(code = 310, detailedCode = 124, severity = 180, message = "disposed: $r - $value")
            mismatched -> FailureImpl(code = 310, detailedCode = 120, severity = 180, message = "$r != ${this.request}")
            value != null && !responseType.isInstance(value) -> FailureImpl(code = 310, detailedCode = 108, severity = 170, message = "illegal callback type: $value")
            else -> null
        }.withCallbackId(responseCode)

        // With no failure, closed simply equals responded.
        val closed = invalid?.setFlagState(if (responded) true else null) ?: responded

        // Stats are skipped when the handler was already done before this response.
        if (!wasClosed) {
            stat(r, invalid?.asFailureException(r))
        }

        val message = pendingMessage
        // The last argument tells the callback the handler is closing or cannot continue.
        val actionFlags = callback(this, request, message, value as T?, nextChunkRequest, invalid, wasClosed || wasExpired || message == null || closed)

        // flag 2 disposes the handler, only 1 counts as handled
        if (wasDisposed || wasExpired || invalid != null || actionFlags != 0 && (actionFlags and 2) == 2 || message == null) {
            dispose()
        }

        // A callback result of 3 disposes the handler but still returns false.
        return actionFlags == 1
    }

    /**
     * Only a Request2 is recorded; resumed is null once that request is disposed.
     */
    fun stat(request: Request?, throwable: Throwable?, disposed: Boolean = false) {
        val r = request as? Request2 ?: return
        val resumed = if (!r.disposed) r.manager.client.clientManager.resumed else null
        r.respStatsValue.addRecord(CallbackRecord(responseCode, responseTime ?: createdAt, "resp", resumed, false, disposed, throwable))
    }

    fun abortWith(request: Request2, throwable: Throwable?) {
        if (!disposed) {
            stat(request, throwable)
        }
    }

    /**
     * request is taken and cleared under the lock, and the handler is detached from it outside the
     * lock.
     */
    fun finish(clear: Boolean) {
        reset()
        val pendingRequest = synchronized(this) {
            done = true
            pendingMessage = null
            request.also { request = null }
        }
        pendingRequest?.detachHandler(this)

        val stamp = responseStamp
        // A stamp of 0 means no response at all, and a negative stamp means a chunk response was
        // awaited but never delivered.
        if (stamp <= 0L && pendingRequest != null) {
            // With a stamp of -5000, the message reports the last response at 5000.
            var reason = if (stamp == 0L) "never responded" else "last response at " + ServerTime.formatter.formatMillis(-stamp)
            val chunk = lastResponse
            if (chunk != null) {
                // null means chunk processing never started, a non-negative value is its start
                // time, and a negative value is the negated failure time.
                val attempted = processChunkAttempted
                val state = when {
                    attempted == null -> "not attempted"
                    attempted >= 0L -> "started at " + ServerTime.formatter.formatMillis(attempted)
                    else -> "failed at " + ServerTime.formatter.formatMillis(-attempted)
                }
                reason = "$reason, process chunks $state: $chunk"
            }
            stat(pendingRequest, IllegalStateException(reason), true)
            pendingRequest.log.log(Log.WARN, "Callback done without awaited response, %s -> %s", reason, this)
        }

        // Only callers that pass clear release the manager and pending value.
        if (clear) {
            releaseManager()
        }
    }

}
