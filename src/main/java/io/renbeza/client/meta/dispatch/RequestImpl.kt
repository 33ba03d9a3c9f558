/*
 * Represents one dispatched action request: its envelope, invocation, timing stats, lifecycle
 * state and the response handler it currently waits on. Options are resolved lazily on first read,
 * which hands them to the manager's initOptions unless the request is chunked. Aborts go through
 * abortInternal under the instance lock: only the first attempt reaches the manager, and its
 * outcome is stored as a signed time before any held handler is told. Disposal stamps a time,
 * drops the manager, options, capabilities, abort handler and Android handler, releases the
 * response handler and freezes the three stats. The companion renders the request as strings,
 * JSON, CSV or a PersistableBundle.
 */
package io.renbeza.client.meta.dispatch

import android.content.ComponentName
import android.os.Handler
import android.os.PersistableBundle
import android.util.Log
import io.renbeza.client.Action
import io.renbeza.client.ChunkedList
import io.renbeza.client.Handled
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestOptions
import io.renbeza.client.RequestState
import io.renbeza.client.meta.logging.AppLogger
import io.renbeza.client.meta.message.Envelope
import io.renbeza.client.meta.message.Kind
import io.renbeza.client.meta.message.ChunkList
import io.renbeza.client.meta.logging2.LogScope
import io.renbeza.client.meta.logging2.LogTag
import io.renbeza.client.meta.logging2.MetadataProvider
import io.renbeza.client.meta.util.formatNamed
import io.renbeza.client.meta.util.ServerTime
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.TimeUnit
import kotlin.math.absoluteValue
import io.renbeza.client.delegate

internal class RequestImpl(
    manager: RequestDispatcher<out Action<*>>,
    requestId: Envelope,
    options: RequestOptionsImpl,
    info: ActionInvocation<out Action<*>>,
    handler: Handler?,
    requestCode: Long?,
    remoteName: ComponentName?,
    obtained: ServerTime?,
    received: ServerTime?,
    waitStats: CallbackStatsImpl,
    execStats: CallbackStatsImpl,
    respStats: CallbackStatsImpl,
) : RequestBase<RequestImpl>(250), Request, Handled, MetadataProvider, ClearableStat {

    override val envelope: Envelope = requestId

    val actionInvocation: ActionInvocation<out Action<*>> = info

    /** The call this request carries, under the names the managers read it by. */
    val info: ActionInvocation<out Action<*>> get() = actionInvocation
    val invocation: ActionInvocation<out Action<*>> get() = actionInvocation

    override var handler: Handler? = handler

    private val requestCodeValue: Long? = requestCode

    val remoteNameValue: ComponentName? = remoteName

    val obtainedValue: ServerTime? = obtained

    var receivedValue: ServerTime? = received

    val waitStatsValue: CallbackStatsImpl = waitStats

    val execStatsValue: CallbackStatsImpl = execStats

    val respStatsValue: CallbackStatsImpl = respStats

    /**
     * Taken at construction so that capabilities can fall back to it when the client manager has
     * none to offer; cleared on disposal.
     */
    private var capabilitiesCache: ClientCapabilities? = manager.client.clientManager.capabilities as? ClientCapabilities

    /**
     * Nulled by clearReferences; after that the manager getter raises a 330/91 failure, and so do
     * any members that read through it.
     */
    internal var managerRef: RequestDispatcher<out Action<*>>? = manager

    /**
     * PUBLICATION mode lets concurrent first reads each build a Date, but only one of them is
     * kept.
     */
    private val createdDate: Date by lazy(LazyThreadSafetyMode.PUBLICATION) { Date(createdTime) }

    val actionSpec: ActionMeta<out Action<*>> = info.spec()

    val callbackCodes: ConcurrentLinkedDeque<Int> = ConcurrentLinkedDeque<Int>()

    /** The codes of the callbacks of this request that are running. */
    val deque: ConcurrentLinkedDeque<Int> get() = callbackCodes

    /**
     * Falls back to the local clock when the envelope has no creation time, so age and duration
     * figures then count from construction.
     */
    val createdTime: Long = envelope.created ?: System.currentTimeMillis()

    override val log: AppLogger = manager.log

    private val idText: String = envelope.name

    private var optionsOverride: RequestOptionsImpl? = options

    /**
     * Default lazy mode runs this block once under a lock. The pending options are nulled once
     * taken, so the instance is held only here. If they were cleared before the first read (for
     * example by dispose), a 330/90 failure is raised instead. chunkAttempted is set only after a
     * successful resolution.
     */
    private val lazyOptions: RequestOptionsImpl by lazy {
        val pending = optionsOverride
            ?: FailureImpl(code = 330, detailedCode = 90, message = "!request").raiseFailureException(this)
        optionsOverride = null
        if (!chunked) {
            this.manager.initOptions(this, pending)
        }
        chunkAttempted = true
        pending
    }

    @Volatile
    override var state: RequestState = RequestState.CREATED

    @Volatile
    private var callbackHolder: ResponseHandler<*>? = null

    private var processedDate: Date? = null

    /**
     * Time of the last abort attempt; negative when the abort was not accepted.
     */
    private var abortAttemptedDate: Date? = null

    var retryCount: Int? = null

    // Set once the options have been resolved.
    var chunkAttempted = false
        private set

    // Time the request was reported as subscribed.
    private var queuedTime: ServerTime? = null

    // Time the request was reported as active.
    private var activatedTime: ServerTime? = null

    // Time the request was reported as submitted.
    var submittedTime: ServerTime? = null
        private set

    var transactionId: String? = null
        private set

    private var durationMs: Long? = null

    var obtainDurationMs: Long? = null

    var abortHandler: RequestHandlerOnAbort? = null
        private set

    /**
     * The time the request has been disposed.
     */
    @Volatile
    private var disposedTime: Long? = null

    override val created: Long
        get() = createdTime

    override val id: String
        get() = idText

    override val action: Action<*>
        get() = actionInvocation.action

    /**
     * Received server time when known, else the creation time.
     */
    override val updated: Long
        get() = receivedValue?.serverTime ?: createdTime

    override var duration: Long?
        get() = durationMs
        set(value) {
            durationMs = value
        }

    override val requestCode: Long?
        get() = requestCodeValue

    override var processed: Long?
        get() = processedDate?.time
        set(value) {
            processedDate = value?.let { Date(it) }
        }

    override val disposed: Boolean
        get() = disposedTime != null

    override val dispatchingCallback: Int?
        get() = CallbackDispatcher.callbackId

    override val mustRemainInBackground: Boolean
        get() = isOutputPending(false)

    /**
     * Read under the same lock that abortInternal and setAbortDate write under, so a reader never
     * sees a half-finished abort.
     */
    override val abortAttempted: Long?
        get() = synchronized(this) {
            abortAttemptedDate?.time
        }

    override val readOnly: Boolean
        get() = actionInvocation.descriptor.readOnly

    override val transactionRequestId: String?
        get() = manager.transactionRequestId(this)

    override val options: RequestOptionsImpl
        get() = lazyOptions

    override val manager: RequestDispatcher<out Action<*>>
        get() = managerRef
            ?: FailureImpl(code = 330, detailedCode = 91, message = "!manager").raiseFailureException(this)

    override val capabilities: ClientCapabilities
        get() {
            // Once disposed this always fails. Otherwise the current capabilities refresh the
            // cache, the cache covers a moment with none, and a 330/92 failure is raised if both
            // are absent.
            val current = if (disposed) null else ((manager.client.clientManager.capabilities as? ClientCapabilities)?.also { capabilitiesCache = it } ?: capabilitiesCache)
            return current
                ?: FailureImpl(code = 330, detailedCode = 92, message = "!capabilities").raiseFailureException(this)
        }

    /**
     * Null until disposed; created at 1000 and disposed at 1750 gives 750.
     */
    val totalDuration: Long?
        get() = disposedTime?.let {
            it - createdTime
        }

    // The envelope of the active callback, if any, else the envelope of this request.
    val currentEnvelope: Envelope
        get() = callbackHolder?.requestId ?: envelope

    /**
     * Reuses the held handler only if it has type C and is not disposed. Otherwise the factory
     * receives the disposed handler of that type, or null, and its result becomes the held
     * handler.
     */
    @Suppress("UNCHECKED_CAST")
    inline fun <T, reified C : ResponseHandler<T>> obtainCallback(factory: (C?) -> C): C {
        val current = callbackHolder as? C
        if (current != null && !current.disposed) {
            return current
        }
        return factory(current).also { callbackHolder = it }
    }

    /**
     * Unchecked: a wrong T only fails where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <R, T : Action<R>> action(): T {
        return actionInvocation.action as T
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : RequestOptions> options(): T {
        return options as T
    }

    override fun immutable(): Boolean {
        return state.final
    }

    override fun process(): Boolean {
        return manager.process(this)
    }

    override fun chunk(): ChunkList.Chunk? {
        // A held handler's envelope chunk wins over this request's own.
        return callbackHolder?.requestId?.chunk ?: envelope.chunk
    }

    override fun forChunk(requestId: Envelope, current: ChunkedRequestList.ChunkSpan): RequestImpl {
        // The first six chunks get large envelopes.
        val size = when (current.chunk) {
            in 0..5 -> Kind.LARGE
            else -> Kind.NORMAL
        }
        // The chunk request shares this request's stats objects, options, handler and server
        // times, so its records add to the parent's stats. Passing options forces the parent's
        // lazy options to resolve. Retry count, state and status times are not carried over.
        return RequestImpl(
            manager = manager,
            requestId = requestId.withChunk(current.withKind(size)),
            options = options,
            info = actionInvocation,
            handler = handler,
            requestCode = requestCodeValue,
            remoteName = remoteNameValue,
            obtained = obtainedValue,
            received = receivedValue,
            waitStats = waitStatsValue,
            execStats = execStatsValue,
            respStats = respStatsValue,
        )
    }

    override fun <T> split(data: T, chunkable: Boolean): Pair<T, FailureImpl?> {
        // When a response handler is held, it prepares the data; otherwise the base class splits
        // it.
        return callbackHolder?.prepareData(data, chunkable) ?: super.split(data, chunkable)
    }

    override fun abort(detailedCode: Int, reason: String?): Boolean = abort(detailedCode, reason, null)

    override val threadNaming: Boolean get() = manager.client.clientOptions.threadNaming

    /** Disposes the request; see [dispose]. */
    override fun clear(clear: Boolean) = dispose(clear)

    /**
     * The public path always passes a non-negative code and is never treated as coerced, whatever
     * the sign the caller gave.
     */
    override fun abort(detailedCode: Int, reason: String?, onAbort: RequestHandlerOnAbort?): Boolean {
        return abortInternal(detailedCode.absoluteValue, reason, false, onAbort)
    }

    /**
     * Only the first attempt does anything, because any recorded abort time, even a negative one,
     * makes later calls return false. With no manager the result is (false, null), so the attempt
     * is still recorded, as rejected. The held handler is told about the abort only when a manager
     * existed, with the manager's failure if one came back.
     */
    fun abortInternal(
        detailedCode: Int,
        reason: String?,
        coerced: Boolean = detailedCode <= 0,
        onAbort: RequestHandlerOnAbort? = null
    ): Boolean {
        var aborted: Boolean
        synchronized(this) {
            aborted = false
            if (abortAttempted == null) {
                abortHandler = onAbort
                val message = reason ?: "$detailedCode - request aborted: $idText"
                // The warning covers processing actions that get no abort callback, either as an
                // argument or by implementing RequestHandlerOnAbort.
                if (detailedCode >= 0) {
                    val action = actionInvocation.action
                    if (action is ProcessingAction && onAbort == null && action !is RequestHandlerOnAbort) {
                        log.log(
                            Log.WARN, "Abort %s client without action callback: %s -> (%d, %s)",
                            if (coerced) "coerced for" else "requested by", this, detailedCode, message
                        )
                    }
                }
                val currentManager = managerRef
                val result = currentManager?.abort(this, detailedCode, message, coerced) ?: Pair(false, null)
                aborted = result.first
                val failure = result.second
                // The sign stores the outcome: a rejected attempt at 1000 ms is kept as -1000, an
                // accepted one as 1000.
                setAbortDate(System.currentTimeMillis() * (if (!aborted) -1 else 1))
                if (currentManager != null) {
                    callbackHolder?.abortWith(this, failure?.asFailureException())
                }
            }
        }
        return aborted
    }

    fun setAbortDate(date: Long?) {
        synchronized(this) {
            abortAttemptedDate = date?.let {
                Date(it)
            }
        }
    }

    /**
     * Any name other than "wait" or "exec" maps to the response stats.
     */
    fun statsFor(name: String): CallbackStatsImpl {
        return when (name) {
            "wait" -> waitStatsValue
            "exec" -> execStatsValue
            else -> respStatsValue
        }
    }

    /**
     * A failure from processChunk is raised through this request before any chunk request is
     * returned.
     */
    fun chunkRequest(chunk: ChunkedList.Chunk): RequestImpl? {
        val (request, failure) = processChunk(this, chunk)
        if (failure != null) {
            failure.raiseFailureException(this)
        }
        return request
    }

    /**
     * True only for MustRemainInBackground actions on an unchunked request, and, unless
     * ignoreFinal is set, only while the state is not final.
     */
    fun isOutputPending(ignoreFinal: Boolean = false): Boolean {
        return actionInvocation.action is MustRemainInBackground<*> && !chunked && (ignoreFinal || !state.final)
    }

    /**
     * Once the state is final these status times read as null unless ignoreFinal is set.
     */
    fun subscribedAt(ignoreFinal: Boolean = false): ServerTime? {
        return if (ignoreFinal || !state.final) queuedTime else null
    }

    fun activatedAt(ignoreFinal: Boolean = false): ServerTime? {
        return if (ignoreFinal || !state.final) activatedTime else null
    }

    /**
     * convert truncates, so 1999 ms in SECONDS is 1 and a two-second limit is not yet reached.
     */
    fun isOlderThan(maxAge: Long, unit: TimeUnit): Boolean {
        return unit.convert(System.currentTimeMillis() - createdTime, TimeUnit.MILLISECONDS) >= maxAge
    }

    /**
     * Records a status update reported for this request and logs it.
     */
    fun onStatusUpdate(update: String?) {
        // The match is on the raw, case-sensitive update, while the logged text is the lowercase
        // form.
        val received = receivedValue
        // With activation support, ACTIVE is logged together with whether SUBSCRIBED has been
        // seen, e.g. "active but not subscribed".
        val activation = capabilities.descriptor.version >= Versions.activationVersion()
        var text = update?.lowercase(Locale.ROOT)
        when (update) {
            "ACTIVE" -> {
                activatedTime = received
                if (activation) {
                    val suffix = if (queuedTime == null) " but not" else " and already"
                    text = text + suffix + " " + "SUBSCRIBED".lowercase(Locale.ROOT)
                }
            }

            "SUBSCRIBED" -> {
                queuedTime = received
                val suffix = if (activatedTime == null) "but not" else "and already"
                text = text + " " + suffix + " " + "ACTIVE".lowercase(Locale.ROOT)
            }

            "SUBMITTED" -> submittedTime = received
            else -> {
                transactionId = update
                text = null
            }
        }
        val activated = activatedTime != null
        val subscribed = queuedTime != null
        // INFO once the request is fully established: with activation support this needs both
        // times, without it only activation. Otherwise DEBUG.
        var level = if (if (activation) activated && subscribed else activated) Log.INFO else Log.DEBUG
        if (text == null) {
            // Only one of the two status times is present on a request whose output is pending;
            // the manager is asked to schedule a 2000 ms follow-up (-11 when only activated, -12
            // when only subscribed), and the log is raised to WARN only if the manager accepts.
            level = log.value
        } else if (isOutputPending() && activated != subscribed &&
            manager.schedule(this, if (activated) -11 else -12, 2000L)
        ) {
            level = Log.WARN
        }
        if (log.isEnabledAt(level)) {
            // Elapsed time is the device time of the update minus createdTime, or "?" when no
            // received time is set.
            log.log(level, "Request %s in Paydesk after ~%sms: %s -> %s",
                text, received?.let { it.deviceTime - createdTime } ?: "?", this, received)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> toOutput(
        type: OutputType<T>,
        alternate: Boolean,
        index: Int?,
        logLevel: Int?,
        tag: String?
    ): T? = when (type.delegate()) {
        // JSON_OBJECT is built by rendering JSON through a recursive call and parsing the result.
        // Types not listed here render themselves.
        OutputTypes.STRING -> stringOutput(this, alternate) as T
        OutputTypes.SHORT_STRING -> shortStringOutput(this) as T
        OutputTypes.JSON -> jsonOutput(this, type as OutputType<String>, alternate) as T
        OutputTypes.JSON_OBJECT -> toOutput(
            localise(OutputTypes.JSON, type),
            alternate,
            index,
            logLevel,
            tag
        ).parseJson() as T

        OutputTypes.CSV -> csvOutput(this, type as OutputType<String>, alternate, index) as T
        OutputTypes.BUNDLE -> bundleOutput(this, type as OutputType<PersistableBundle>, alternate) as T
        else -> type.resolveOutput(this, alternate, index, logLevel, tag)
    }

    /** Stops waiting on [handler] if it is the response handler this request waits on. */
    fun detachHandler(handler: ResponseHandler<*>) {
        // Identity comparison, so an equal but different handler stays attached.
        if (callbackHolder === handler) callbackHolder = null
    }

    /**
     * A stateless or absent handler is always dropped. A stateful one is kept when another caller
     * releases, but when this request is the caller it is dropped and finished.
     */
    fun releaseCallback(caller: RequestBase<*> = this) {
        val current = callbackHolder
        if (current == null || !current.stateful) {
            callbackHolder = null
        }
        if (caller == this) {
            callbackHolder = null
            current?.finish(true)
        }
    }

    /**
     * Marks the request as disposed, clears its references and flags all stats as cleared.
     */
    override fun dispose(clear: Boolean) {
        // Only the first call sets the disposal time; repeated calls clear references and freeze
        // the stats again.
        if (disposedTime == null) {
            disposedTime = System.currentTimeMillis()
        }
        clearReferences()
        TIMER_NAMES.forEach {
            statsFor(it).freeze()
        }
    }

    /**
     * Afterwards the manager, capabilities and any still unresolved options raise failures when
     * read, and releaseCallback, with this request as the caller, finishes the held handler.
     */
    override fun clearReferences() {
        managerRef = null
        optionsOverride = null
        capabilitiesCache = null
        abortHandler = null
        handler = null
        releaseCallback()
    }

    override fun getMetadata(scope: LogScope, tag: LogTag): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>(
            "request-id" to idText,
            "request-type" to envelope.messageId,
            "request-args" to actionInvocation.args(),
            "request-state" to state
        )
        // Timings are reported only once the state is final, and only stats with warnings add
        // their own metadata.
        if (state.final) {
            map["request-time"] = durationMs
            map["request-time-total"] = totalDuration
            map["request-time-obtain"] = obtainDurationMs
            TIMER_NAMES.forEach {
                val exe = statsFor(it)
                if (exe.warn > 0) {
                    map.putAll(exe.getMetadata(scope, tag))
                }
            }
        }
        return map
    }

    /**
     * Checks the given request, not this one.
     */
    override fun succeeded(request: Request): Boolean {
        return request.state == RequestState.SUCCEEDED
    }

    override fun acceptsChunk(current: ChunkedRequestList.ChunkSpan): Boolean {
        // Once a chunk has been processed, no further chunks are accepted.
        if (processChunkAttempted != null) {
            return false
        }
        return super.acceptsChunk(current)
    }

    override fun processChunk(current: ChunkedList.Chunk): Boolean {
        val request = chunkRequest(current)
        // The chunk request is processed by its own manager; a missing chunk request counts as not
        // processed.
        return if (request != null) request.manager.process(request) else false
    }

    override fun toString(): String {
        return stringOutput(this)
    }

    companion object {

        fun create(
            manager: RequestDispatcher<out Action<*>>,
            options: RequestOptionsImpl,
            info: ActionInvocation<out Action<*>>,
            handler: Handler?,
            requestCode: Long?,
            remoteName: ComponentName?,
            obtained: ServerTime?
        ): RequestImpl {
            // The options' request key becomes the envelope, no received time is set yet, and each
            // stats timer is fetched from the manager by its name and that key.
            val requestId = options.requestKey
            return RequestImpl(
                manager, requestId, options, info, handler, requestCode, remoteName, obtained, null,
                manager.timerFor("wait", requestId),
                manager.timerFor("exec", requestId),
                manager.timerFor("resp", requestId)
            )
        }

        private fun stringOutput(request: RequestImpl, alternate: Boolean = false): String {
            if (alternate) {
                return shortStringOutput(request)
            }
            val current = request.currentEnvelope
            var alias: String? = current.displayText
            val name = current.name
            // The alias is omitted when it only repeats the name.
            if (alias == name) {
                alias = null
            }
            // Detailed output is used when the request ended in any final state other than
            // SUCCEEDED, or was never given an obtained time; only then is the transaction id
            // shown.
            val detailed = request.state.final && request.state != RequestState.SUCCEEDED ||
                request.obtainedValue == null
            return formatNamed(
                request, "Request",
                arrayOf<Any?>(
                    request.requestCode, alias, request.retryCount, name, request.created,
                    request.processed, request.duration, request.state, request.obtainedValue,
                    request.receivedValue, request.abortAttempted, request.action,
                    if (detailed) request.transactionId else null, request.callbackCodes,
                    request.activatedTime, request.queuedTime, request.submittedTime
                ),
                detailed
            )
        }

        private fun shortStringOutput(request: RequestImpl): String = formatNamed(
            request, "Request",
            arrayOf<Any?>(
                request.requestCodeValue, request.currentEnvelope.name, request.state,
                request.activatedTime, request.queuedTime, request.submittedTime
            ),
            request.state.final && request.state != RequestState.SUCCEEDED || request.obtainedValue == null
        )

        private fun jsonOutput(request: RequestImpl, type: OutputType<String>, alternate: Boolean): String =
            JsonOutput(type).addRequest(request, alternate).build() as String

        private fun csvOutput(request: RequestImpl, type: OutputType<String>, alternate: Boolean, index: Int?): String =
            CsvOutput(type, index).addRequest(request, alternate, index).build() as String

        private fun bundleOutput(
            request: RequestImpl,
            type: OutputType<PersistableBundle>,
            alternate: Boolean
        ): PersistableBundle {
            return BundleOutput(type).addRequest(request, alternate).build() as PersistableBundle
        }

        private fun <T> OutputBuilder<T>.addRequest(
            request: RequestImpl,
            alternate: Boolean,
            index: Int? = null
        ): OutputBuilder<T> {
            // Reading the manager here means that rendering a disposed request raises the 330/91
            // failure.
            val builder = append("id", request.currentEnvelope)
                .append("transactionRequestId", request.manager.transactionRequestId(request), false)
                .append("chunk", request.chunk(), false, alternate)
                .append("requestCode", request.requestCodeValue, false)
                .append("state", request.state)
                .append("action", request.actionSpec.actionClass)
                .append("created", request.createdDate, alternate = alternate)
                .append("subscribed", request.queuedTime, false, alternate)
                .append("activated", request.activatedTime, false, alternate)
                .append("submitted", request.submittedTime, false, alternate)
                .append("processed", request.processedDate, alternate = alternate)
                .append("duration", request.durationMs, false)
                .append("durationTotal", request.totalDuration, false)
                .append("durationObtain", request.obtainDurationMs)
                .append("abortAttempted", request.abortAttemptedDate, false, alternate)
            val received = request.receivedValue
            return builder
                .append("synchronizedTime", received ?: request.obtainedValue, alternate = alternate)
                .append("options", request.options, alternate = alternate)
        }
    }
}

/**
 * Adds the exec [record] of a callback of this request to its exec stats and returns the codes of
 * the callbacks still running, from which the caller takes its own.
 */
internal fun RequestImpl.recordExec(record: CallbackRecord): ConcurrentLinkedDeque<Int> {
    // The stats object may be shared with chunk requests built by forChunk, so the record counts
    // for all of them.
    execStatsValue.addRecord(record)
    return callbackCodes
}

/** The name the response handlers and mappers give [RequestImpl]. */
internal typealias Request2 = RequestImpl
