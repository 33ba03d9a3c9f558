package io.renbeza.client.meta.dispatch

import android.os.Handler
import android.os.PersistableBundle
import io.renbeza.client.Action
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RequestHandlerOnRequestOptions
import io.renbeza.client.RequestOptions
import io.renbeza.client.RequestState
import io.renbeza.client.Requests
import io.renbeza.client.domain.IntegratorEnvironment
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.meta.bundle2.RequestSender
import io.renbeza.client.meta.logging.AppLogger
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.message.Envelope
import io.renbeza.client.meta.message.ModuleId
import io.renbeza.client.meta.message.Packet
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The base of the managers that send actions to the Renbeza app (the transaction and the config
 * manager). It turns an action into a request (the call from [resolveInfo], its options and
 * envelope), keeps the request in [requests] until it is final, hands it to its [processor] to be
 * sent, and delivers the answers to the action's callbacks on the request's handler.
 *
 * A subclass tells, per action type, what is sent ([typeOf], [createMeta], [resolveInfo],
 * [resolveType]) and may take over messages ([handleMessage]), options ([createOptions],
 * [applyLanguage], [checkOptions]) and failures ([buildFailure]).
 */
internal abstract class RequestDispatcher<A : Action<*>>(val requests: RequestView<A>) : Manager<A>, Requests by requests {

    // ----------------------------------------------------------------------------------
    // What a subclass tells
    // ----------------------------------------------------------------------------------

    /** The module of this manager's messages (10 for transactions, 20 for config). */
    abstract val code: Int

    /** The sender of this manager's requests. */
    protected abstract fun createProcessor(): RequestSender<A>

    /** The action type [action] is handled as, or null when this manager does not handle it. */
    abstract fun typeOf(action: A): Class<out A>?

    /** What this manager knows of the actions of [type]; [internal] for calls the client makes itself. */
    abstract fun createMeta(type: Class<out A>, internal: Boolean): ActionMeta<A>?

    /** The call of [action], with its arguments, as call number [operation]; null when it can't be made. */
    abstract fun resolveInfo(action: A, operation: Int): ActionInvocation<A>?

    /** The action type a message id stands for. */
    abstract fun resolveType(messageId: ModuleId?): Class<out A>?

    /** The options of a new request. */
    open fun createOptions(requestId: Envelope): RequestOptionsImpl = RequestOptionsImpl(requestId)

    /** Applies the language settings of a request bundle to [options]. */
    open fun applyLanguage(options: RequestOptionsImpl, request: PersistableBundle): RequestOptionsImpl = options

    /** A failure when [options] can't be used with [capabilities], else null. */
    open fun checkOptions(options: RequestOptionsImpl, capabilities: ClientCapabilities): FailureImpl? = null

    /** The failure to report for [reason]. */
    open fun buildFailure(reason: Any, request: Request?, result: Any?, callbackId: Int?): FailureImpl =
        FailureImpl.from(reason, request).withCallbackId(callbackId, false)

    /**
     * Takes over [message] for [request]: true when handled, false or null to leave it to
     * [onResponse]'s default handling. [callback] delivers a value to the action's callback.
     */
    open fun handleMessage(
        request: RequestImpl,
        message: Packet,
        data: Any?,
        callback: (Request, Packet?, Any?, ActionMeta.Param?, PersistableBundle?, Any?, Boolean?) -> Int?,
    ): Boolean? = null

    /** The request id of the transaction [request] refers to, if any. */
    open fun requestTag(request: RequestImpl): String? = null

    /** Wipes the secrets of [credentials] once they are sent. */
    open fun clobber(credentials: RenbezaCredentials): RenbezaCredentials = credentials

    // ----------------------------------------------------------------------------------
    // What the subclasses and requests read
    // ----------------------------------------------------------------------------------

    override val client: ClientImpl get() = requests.client

    override val log: AppLogger get() = client.log

    val logger: Log2 get() = client.log

    val environment: IntegratorEnvironment get() = client.clientOptions.integrator.environment

    /** The module of this manager's messages, as the sender registers it. */
    val module: Int get() = code

    val processor: RequestSender<A> by lazy(LazyThreadSafetyMode.PUBLICATION) { createProcessor() }

    private val metas = ConcurrentHashMap<Class<*>, ActionMeta<A>>()

    private val operations = AtomicInteger()

    /** What this manager knows of [type] (made once, then kept). */
    fun metaOf(type: Class<out A>, internal: Boolean = false): ActionMeta<A>? =
        metas[type] ?: createMeta(type, internal)?.also { metas[type] = it }

    /** What this manager knows of the type of [action]. */
    fun resolveMeta(action: A): ActionMeta<A>? = typeOf(action)?.let { metaOf(it) }

    /** What this manager knows of the action [type], if it handles it. */
    @Suppress("UNCHECKED_CAST")
    fun getActionMeta(type: Class<*>): ActionMeta<A>? = metaOf(type as Class<out A>)

    fun transactionRequestId(request: RequestImpl): String? = requestTag(request)

    /** The kept requests that [predicate] selects (see [RequestView.filterRequestStates]). */
    fun filterRequestStates(predicate: (PendingRequest<out A>, Int, Int) -> Int?) = requests.filterRequestStates(predicate)

    override fun options(request: Request): RequestOptions = request.options

    /** Takes the defaults of the client into the options of a new (not chunked) request. */
    open fun initOptions(request: RequestImpl, options: RequestOptionsImpl) {
        if (options.compatibility == null) options.compatibility = client.clientOptions.compatibility
    }

    // ----------------------------------------------------------------------------------
    // Requests
    // ----------------------------------------------------------------------------------

    /**
     * Creates the request for [action] and keeps it in [requests], then runs [onCreated] with it
     * as callback [callbackId] on the request's handler. Null when [action] can't be requested.
     */
    fun startRequest(action: A, callbackId: Int, requestCode: Long?, onCreated: (RequestImpl) -> Unit): RequestImpl? {
        val request = createRequest(action, requestCode) ?: return null
        val handler = request.handler ?: client.clientOptions.handler
        if (handler == null) onCreated(request)
        else CallbackDispatcher.post(handler, callbackId, request, 0, false) { onCreated(request) }
        return request
    }

    /** Creates the request for [action] and keeps it in [requests]; null when it can't be made. */
    fun createRequest(action: A, requestCode: Long?): RequestImpl? {
        val info = resolveInfo(action, operations.incrementAndGet()) ?: return null
        val envelope = Envelope(
            entity = client.clientOptions.integrator.id.toString(),
            messageId = info.descriptor.messageId,
            id = UUID.randomUUID(),
            identifier = "${info.descriptor.actionClass.simpleName}#${info.operation}",
            requestCode = requestCode,
            created = System.currentTimeMillis(),
            compatibility = null,
        )
        val request = RequestImpl(
            manager = this,
            requestId = envelope,
            options = createOptions(envelope),
            info = info,
            handler = client.clientOptions.handler,
            requestCode = requestCode,
            remoteName = null,
            obtained = null,
            received = null,
            waitStats = timerFor("wait", envelope),
            execStats = timerFor("exec", envelope),
            respStats = timerFor("resp", envelope),
        )
        synchronized(requests.lock.lock) { requests.store.requests[envelope.name] = request }
        return request
    }

    /** Requests [action]; [callback] gets the request before it is processed (Manager). */
    override fun requestFor(action: A, requestCode: Long?, callback: RequestHandlerOnRequest): Boolean =
        startRequest(action, CALLBACK_ON_REQUEST, requestCode) { callback.onRequest(it) } != null

    override fun requestFor(action: A, callback: RequestHandlerOnRequest): Boolean = requestFor(action, null, callback)

    /**
     * Requests [action], lets [options] adjust the request's options and processes it unless
     * [process] is false. Returns the request, or null when it can't be made.
     */
    fun requestAction(action: A, requestCode: Long?, process: Boolean?, timeout: Long, options: RequestHandlerOnRequestOptions?): Request? =
        startRequest(action, CALLBACK_ON_REQUEST, requestCode) { request ->
            options?.onRequestOptions(request, request.options)
            if (process != false) request.process()
        }?.also { schedule(it, CALLBACK_ON_FINAL, timeout) }

    /** Whether [action] can be requested: the request is made, its options set, and processed. */
    fun requestWithOptions(action: A, requestCode: Long?, options: RequestHandlerOnRequestOptions?): Boolean =
        requestAction(action, requestCode, true, 0L, options) != null

    /** Requests [action] and processes it once [onRequestOptions] has set its options. */
    fun send(action: A, requestCode: Long?, onRequestOptions: RequestHandlerOnRequestOptions?): Boolean =
        requestWithOptions(action, requestCode, onRequestOptions)

    /** Sends [request] to the Renbeza app; false when it is disposed or already final. */
    override fun process(request: Request): Boolean {
        val impl = request as? RequestImpl ?: return false
        if (impl.disposed || impl.state != RequestState.CREATED) return false
        impl.options.lockAtLeast(1)
        val capabilities = client.clientManager.capabilities as? ClientCapabilities
        val failure = capabilities?.let { checkOptions(impl.options, it) }
        if (failure != null) {
            complete(impl, null, failure)
            return false
        }
        impl.state = RequestState.PROCESSING
        return processor.send(impl)
    }

    /**
     * Runs callback [code] of [request] after [delayMillis] on its handler, unless the request is
     * final by then; the final callback (350) ends the request with a timeout failure. False when
     * nothing was scheduled.
     */
    fun schedule(request: RequestImpl, code: Int, delayMillis: Long): Boolean {
        if (delayMillis <= 0L) return false
        val handler = request.handler ?: client.clientOptions.handler ?: return false
        return handler.postDelayed({
            if (!request.disposed && request.state == RequestState.PROCESSING && code == CALLBACK_ON_FINAL) {
                complete(request, null, FailureImpl(code = 600, message = "timeout after ${delayMillis}ms: $request"))
            }
        }, delayMillis)
    }

    // ----------------------------------------------------------------------------------
    // Answers
    // ----------------------------------------------------------------------------------

    /**
     * An answer to [request] arrived: [data] read from [message], or [failure]. The subclass may
     * take the message over ([handleMessage]); otherwise it ends the request.
     */
    fun onResponse(request: RequestImpl, message: Packet, data: Any?, failure: FailureImpl?) {
        if (failure == null && handleMessage(request, message, data) { _, _, _, _, _, _, _ -> null } == true) return
        complete(request, data, failure)
    }

    /**
     * Ends [request] with [result] or [failure]: its state becomes final, it leaves [requests], and
     * the action's onSuccess or onFailure runs on the request's handler.
     */
    @Suppress("UNCHECKED_CAST")
    fun complete(request: RequestImpl, result: Any?, failure: FailureImpl?) {
        synchronized(request) {
            if (request.state == RequestState.SUCCEEDED || request.state == RequestState.FAILED) return
            request.state = if (failure == null) RequestState.SUCCEEDED else RequestState.FAILED
        }
        synchronized(requests.lock.lock) { requests.store.requests.remove(request.envelope.name) }
        val action = request.info.action as Action<Any?>
        val run = {
            if (failure == null) action.onSuccess(request, result)
            else action.onFailure(this, request, buildFailure(failure, request, result, null))
        }
        val handler: Handler? = request.handler ?: client.clientOptions.handler
        if (handler == null) run()
        else CallbackDispatcher.post(handler, if (failure == null) CALLBACK_ON_SUCCESS else CALLBACK_ON_FAILURE, request, 0, true, run)
    }

    /**
     * Delivers [data] of message [messageId] to [block] with the parameter the request's action
     * registers for that message, as callback [callbackId] on the request's handler. False (and
     * nothing runs) when [data] is null or the action registers no parameter for the message.
     */
    fun <T> dispatchMessage(request: RequestImpl, messageId: ModuleId, data: T?, callbackId: Int, block: (ActionMeta.Param, T) -> Unit): Boolean {
        if (data == null) return false
        val param = request.info.descriptor.messages.firstOrNull { it.first == messageId }?.second as? ActionMeta.Param ?: return false
        runOnHandler(request, callbackId, false) { block(param, data) }
        return true
    }

    /**
     * Makes [handler] the response handler [request] waits on (its reply is what the app gets)
     * and runs [block] as the handler's callback.
     */
    fun dispatchCallback(request: RequestImpl, handler: ResponseHandler<*>, block: () -> Unit) {
        request.obtainCallback<Any?, ResponseHandler<Any?>> { @Suppress("UNCHECKED_CAST") (handler as ResponseHandler<Any?>) }
        runOnHandler(request, handler.responseCode, false, block)
    }

    /**
     * Runs [block] as callback [callbackId] of [request] on its handler ([async]: always queued);
     * unless [repeat], not while that callback of the request is running. False when not run.
     */
    fun scheduleCallback(request: RequestImpl, callbackId: Int, async: Boolean, repeat: Boolean, block: () -> Unit): Boolean {
        if (!repeat && request.callbackCodes.contains(callbackId)) return false
        return runOnHandler(request, callbackId, async, block)
    }

    /** Runs [callback] for [request], with [handler] (if any) as the response handler it waits on. */
    fun dispatchRequest(request: RequestImpl, handler: ResponseHandler<*>? = null, callback: () -> Unit) {
        if (handler != null) request.obtainCallback<Any?, ResponseHandler<Any?>> { @Suppress("UNCHECKED_CAST") (handler as ResponseHandler<Any?>) }
        runOnHandler(request, handler?.responseCode ?: 0, false, callback)
    }

    private fun runOnHandler(request: RequestImpl, callbackId: Int, async: Boolean, block: () -> Unit): Boolean {
        val handler = request.handler ?: client.clientOptions.handler
        if (handler == null) {
            block()
            return true
        }
        return CallbackDispatcher.post(handler, callbackId, request, 0, async, block)
    }

    /**
     * Aborts [request] for the caller ([coerced]: for the client itself) with [detailedCode]: a
     * request not yet final ends with an abort failure (800). Returns whether it was aborted, and
     * the failure it ended with.
     */
    fun abort(request: RequestImpl, detailedCode: Int, message: String, coerced: Boolean): Pair<Boolean, FailureImpl?> {
        if (request.disposed || request.state.final) return false to null
        val failure = FailureImpl(code = 800, detailedCode = detailedCode, message = message)
        complete(request, null, failure)
        return true to failure
    }

    /** Logs [message] at info level. */
    fun logMessage(message: Any?) {
        logger.log(android.util.Log.INFO, message)
    }

    override fun toString(): String = "${javaClass.simpleName}[$module]"

    private companion object {
        const val CALLBACK_ON_SUCCESS = 100
        const val CALLBACK_ON_FAILURE = 110
        const val CALLBACK_ON_REQUEST = 300
        const val CALLBACK_ON_FINAL = 350
    }
}
