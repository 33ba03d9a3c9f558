package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.RequestState
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.message.Envelope
import io.renbeza.client.meta.message.ModuleId
import io.renbeza.client.meta.message.getRequestIdString
import io.renbeza.client.meta.util.Disposable
import io.renbeza.client.meta.util.describeWithArgs
import java.lang.System.currentTimeMillis
import java.util.Objects
import java.util.concurrent.TimeUnit

/**
 * A request together with its state, result and statistics.
 *
 * @property requestId request envelope
 * @property transactionRequestId the given one, or else the request id of the transaction in [result]
 * @property processor the given one, or else the processor of the acquirer of the transaction in [result]
 * @property createdAt timestamp for when the pending request was created
 * @property requestCode request code
 * @property retries number of retries
 * @property state request state
 * @property duration duration of the execution
 * @property descriptor the action descriptor
 * @property result the result, a transaction or a failure
 * @property callStats callback statistics for the action
 */
internal class PendingRequest<A : Action<*>>(
    requestId: Envelope,
    transactionRequestId: String?,
    processor: PaymentProcessor?,
    requestCode: Long?,
    retries: Int?,
    state: RequestState,
    duration: Long?,
    descriptor: ActionMeta<out A>,
    result: Any? = null,
    actionStats: ActionStats,
    waitStats: CallbackStatsImpl,
    execStats: CallbackStatsImpl,
    callStats: CallbackStatsImpl) : Disposable {

    val requestId: Envelope = requestId
    val requestCode: Long? = requestCode
    val retries: Int? = retries
    val state: RequestState = state
    val duration: Long? = duration
    val descriptor: ActionMeta<out A> = descriptor
    var result: Any? = result
    val actionStats: ActionStats = actionStats
    val waitStats: CallbackStatsImpl = waitStats
    val execStats: CallbackStatsImpl = execStats
    val callStats: CallbackStatsImpl = callStats
    val name: String = requestId.name
    /**
     * Runs after result is set, so a transaction held by the result or by a failure fills a
     * missing id.
     */
    val transactionRequestId: String? = transactionRequestId ?: findTransaction()?.requestId
    /**
     * Same fallback as above, through the transaction's acquirer.
     */
    val processor: PaymentProcessor? = processor ?: findTransaction()?.acquirer?.processor
    val createdAt: Long = currentTimeMillis()

    var timeoutTask: Runnable? = null

    override var disposed: Boolean = false

    val requestMeta: ModuleId?
        get() = requestId.messageId

    val paymentResult: StatusCode?
        get() = (result as? FailureImpl)?.codes

    fun hasPayload(): Boolean = requestId.chunk != null

    /**
     * Age is truncated to the unit before comparing, so 1999 ms against 2 seconds is not older.
     */
    fun isOlderThan(maxAge: Long, unit: TimeUnit): Boolean =
        unit.convert(currentTimeMillis() - createdAt, TimeUnit.MILLISECONDS) >= maxAge

    var observer: ((Boolean?, Boolean, Boolean) -> Boolean)? = null

    fun observe(observer: (Boolean?, Boolean, Boolean) -> Boolean, resumedMonitor: ActivityTracker, deadline: Long? = null) {
        this.observer = observer
        // The timeout is posted only when the tracker took the observer; otherwise no task is left
        // to cancel.
        timeoutTask = if (resumedMonitor.addObserver(observer))
            MainDispatcher.postDelayed(
                deadline, name = "rt:$requestId") { releaseObserver(resumedMonitor, timeoutTask != null && !disposed) }
        else null
    }

    fun releaseObserver(resumedMonitor: ActivityTracker, emit: Boolean) {
        timeoutTask?.let {
            // Cleared before removal so a concurrent timeout sees null and will not emit.
            timeoutTask = null
            MainDispatcher.handler.removeCallbacksAndMessages(it)
        }
        observer?.let {
            // Cleared first so a second release does nothing.
            observer = null
            resumedMonitor.removeObserver(it, emit)
        }
    }

    fun resume(resumedMonitor: ActivityTracker, emit: Boolean = false): PendingRequest<A> {
        /* only a failure result is kept */
        disposed = true
        result = result as? FailureImpl
        releaseObserver(resumedMonitor, emit)
        return this
    }

    fun toRecord(cancellable: TimedFilter? = null): RequestRecord<A> =
        RequestRecord(requestId,
                      transactionRequestId,
                      processor,
                      requestCode,
                      retries,
                      createdAt,
                      duration,
                      state,
                      result as? FailureImpl,
                      actionStats,
                      waitStats,
                      execStats,
                      callStats,
                      cancellable)

    /** Returns the transaction of the result, either the result itself or one held by a failure result */
    fun findTransaction(): Transaction? =
        result as? Transaction ?: (result as? FailureImpl)?.get(Transaction::class.java)

    override fun equals(other: Any?): Boolean {
        if (other !is PendingRequest<*>) {
            return false
        }
        if (this === other) {
            return true
        }
        // Identity combines the envelope, its message id and the state, so a request in a new
        // state is a different element.
        return requestId == other.requestId && requestId.messageId == other.requestId.messageId &&
                state == other.state
    }

    override fun hashCode(): Int = Objects.hash(requestId, requestId.messageId, state)

    /**
     * Describes the state, request code, request id, the transaction request id (if it differs from the request id),
     * the message id, the creation time and whether an observer is set.
     */
    override fun toString(): String =
        describeWithArgs(this,
                         arrayOf(state,
                                 requestCode,
                                 requestId,
                                 transactionRequestId.takeIf { it != requestId.getRequestIdString() },
                                 null,
                                 requestId.messageId,
                                 createdAt,
                                 observer?.let { true }),
                         alert = (state.`final` && state != RequestState.SUCCEEDED) ||
                                 (state == RequestState.COMPLETED && paymentResult != null))
}
