/*
 * Implements the client. It copies the caller's options and lazily builds its client, transaction
 * and config managers over one shared RequestView. It also resolves which object handles callbacks
 * for each request. Lookup starts at the action itself and falls back to the global handlers in
 * the options, unless the action is a NoHandlerAction. Disposal first gathers pending requests
 * from the transaction and config managers. It then closes the resources picked by a bit mask and
 * notifies the client handler, and ClientDisposeTask closes the rest afterwards.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.CallbackMethod
import io.renbeza.client.Client
import io.renbeza.client.ClientOptions
import io.renbeza.client.LogOptions
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.config.ConfigManager
import io.renbeza.client.meta.logging.AppLogger
import io.renbeza.client.meta.logging.ClientLogger
import io.renbeza.client.meta.logging2.LogScope
import io.renbeza.client.meta.logging2.LogTag
import io.renbeza.client.meta.logging2.Loggable
import io.renbeza.client.meta.logging2.MetadataProvider
import io.renbeza.client.meta.util.ServerTime
import io.renbeza.client.meta.util.formatNamed
import io.renbeza.client.toJson
import io.renbeza.client.transaction.TransactionManager
import java.io.Closeable
import kotlin.LazyThreadSafetyMode.PUBLICATION
import io.renbeza.client.meta.bundle.configManagerOf
import io.renbeza.client.meta.bundle3.createTransactionManager

internal class ClientImpl(clientOptions: ClientOptions) : Client, MetadataProvider {

    var sessionId: Long? = null

    var manager: ServerTime? = null

    /**
     * logOptions is rebuilt from its level, output type and dir, so the client keeps its own
     * LogOptions instance. When no handler is given, a thread handler named renbeza-thread is
     * created here.
     */
    private val options: ClientOptions =
            clientOptions.copy(
                    integrator = clientOptions.integrator,
                    logOptions = clientOptions.logOptions?.let { LogOptions(it.logLevel, it.outputType, it.dir) },
                    // If no handler given: create a default one.
                    handler = clientOptions.handler
                            ?: NamedHandlerFactory.createThreadHandler("renbeza-thread", clientOptions.threadNaming),
                    threadNaming = clientOptions.threadNaming
            )

    /**
     * PUBLICATION mode lets concurrent first reads each build a ClientLogger, but only the first
     * one built is kept.
     */
    val loggerFactory: Loggable by lazy(PUBLICATION) { ClientLogger(this) }

    /**
     * The cast runs on every read and throws ClassCastException if the logger's log is not an
     * AppLogger.
     */
    override val log: AppLogger get() = loggerFactory.log as AppLogger

    internal val coreLog: AppLogger get() = log

    /**
     * A null statsOptions passes a null level to withLevel.
     */
    internal val statLogger by lazy(PUBLICATION) {
        log
                .withTag("stat")
                .withLevel(options.statsOptions?.logLevel)
    }

    /**
     * One view is shared by all three managers, so requests from each go through the same
     * RequestView.
     */
    private val handlers = RequestView<Action<*>>(this)

    private val clientManagerLazy = lazy { RenbezaClientManager(handlers) }

    private val transactionManagerLazy = lazy {
        createTransactionManager(handlers)
    }

    private val configManagerLazy = lazy {
        configManagerOf(handlers)
    }

    override val clientOptions get() = options

    override val clientManager: RenbezaClientManager by clientManagerLazy

    override val transactionManager: TransactionManager by transactionManagerLazy

    override val configManager: ConfigManager by configManagerLazy

    /**
     * Reading this creates the client manager if it does not exist yet.
     */
    internal val disposed get() = clientManager.disposed

    override fun toString(): String {
        return with(options.integrator) {
            // The target is left out as null when it equals RenbezaTarget.ANY.
            formatNamed(this@ClientImpl, "Client", arrayOf(label, target.takeUnless { it == RenbezaTarget.ANY }), clientManager.disposed)
        }
    }

    /** What the client's managers know of the action [type], if one of them handles it. */
    fun actionMetaOf(type: Class<*>): ActionMeta<*>? =
        (transactionManager as? RequestDispatcher<*>)?.getActionMeta(type)
            ?: (configManager as? RequestDispatcher<*>)?.getActionMeta(type)

    @Suppress("UNCHECKED_CAST")
    fun <T : CallbackMethod> castCallbackMethod(type: Class<T>, method: Any?): T? {
        // The unchecked cast happens only after isInstance succeeds, so it cannot fail here. A
        // null method yields null.
        return if (type.isInstance(method)) method as T else null
    }

    fun <T : CallbackMethod> findCallbackMethod(request: Request?, type: Class<T>): T? {
        return resolveCallbackMethod(request?.action, type)
    }

    fun findRequestHandler(request: Request?): RequestHandler? {
        return resolveRequestHandler(request?.action)
    }

    /**
     * The first object that implements type wins. The order is the action, then requestHandler,
     * clientHandler, failureHandler and finally the options object. If the action does not match
     * but both clientHandler and failureHandler do, clientHandler is returned. A NoHandlerAction
     * that does not itself match yields null, so no global handler is tried.
     */
    fun <T : CallbackMethod> resolveCallbackMethod(
            action: Action<*>?, type: Class<T>): T? {
        if (action == null)
            return null
        return castCallbackMethod(type, action)
                ?: if (action is NoHandlerAction<*>) {
                    // At the discretion of the object, it may no longer honor any of the handler protocols.
                    // No support of the resolution of any "global" handlers.
                    null
                } else {
                    (castCallbackMethod(type, options.requestHandler)
                            ?: castCallbackMethod(type, options.clientHandler)
                            ?: castCallbackMethod(type, options.failureHandler)
                            ?: castCallbackMethod(type, options))
                }
    }

    /**
     * Only the action and options.requestHandler are considered here. A null action falls through
     * to requestHandler.
     */
    fun resolveRequestHandler(action: Action<*>?): RequestHandler? {
        return if (action is RequestHandler)
            action
        else if (action is NoHandlerAction<*>)
            // At the discretion of the object, it may no longer honor any of
            // the handler protocols. No support of the resolution of any
            // "global" handlers.
            null
        else
            options.requestHandler
    }

    /**
     * closeables is a bit mask. Bits 1, 2 and 5 (failure handler, request handler, integrator) are
     * closed here, and bits 0, 3 and 4 are closed later by ClientDisposeTask. For example, mask 6
     * closes only the failure and request handlers. Returns the pending requests, which may be an
     * empty list.
     */
    fun dispose(closeables: Int): List<Request> {
        // Populate list of pending requests.
        val pendingRequests: MutableList<Request> = ArrayList()
        // Pending requests are collected before anything is closed, so the client handler receives
        // them and the caller gets them back.
        pendingRequests.addAll(transactionManager.requested())
        pendingRequests.addAll(configManager.requested())

        // Close resources.
        val options = options
        closeIfMatches(closeables, 1 shl 1, options.failureHandler)
        closeIfMatches(closeables, 1 shl 2, options.requestHandler)
        closeIfMatches(closeables, 1 shl 5, options.integrator)

        if (pendingRequests.isEmpty()) {
            log.i("Disposed client: %s -> %s", this, options.integrator)
        } else {
            log.w("Disposed client with pending requests: %s -> %s: %s", this, options.integrator, pendingRequests)
        }

        notifyDispose(closeables, pendingRequests)
        return pendingRequests
    }

    private fun notifyDispose(closeables: Int, pendingList: List<Request>) {
        val task = ClientDisposeTask(options, this, closeables)
        // The task runs in finally, so the remaining resources are closed even if onDispose
        // throws. If the callback is not dispatched, the task runs directly on the calling thread.
        val dispatched = clientManager.dispatchCallback(options.clientHandler, 30) { m ->
            try {
                m.onDispose(this, pendingList)
            } finally {
                task.invoke()
            }
        }
        if (!dispatched)
            task.invoke()
    }

    fun closeIfMatches(mask: Int, closeable: Int, container: Any?) {
        // Closes only when every bit of closeable is set in mask. With mask 6, closeable 4 gives 6
        // and 4 = 4 and is closed, while closeable 1 gives 0 and is skipped. A zero mask or zero
        // bit closes nothing, and a container that is not Closeable, including null, is ignored.
        if (mask != 0 && closeable != 0 && mask and closeable == closeable) {
            val locker = (container as? Closeable)
            if (locker != null) {
                try {
                    locker.close()
                    log.d("Closed: %s -> %s", locker, this)
                } catch (e: Throwable) {
                    // Closing is best effort: failures are ignored.
                }
            }
        }
    }

    /**
     * Reading the descriptor creates the client manager if it does not exist yet.
     */
    override fun getMetadata(scope: LogScope, tag: LogTag) = mapOf(
            "client-descriptor" to clientManager.descriptor.toJson(),
            "client-environment" to options.integrator.environment.environmentType,
            "client-integrator" to options.integrator.id)
}
