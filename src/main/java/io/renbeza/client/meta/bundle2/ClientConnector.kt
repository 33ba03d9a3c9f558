/*
 * Keeps one process-wide link to a remote client service. It binds through a ServiceConnector,
 * sends a connect message over the new ClientConnection, and treats the link as live only once the
 * reply is accepted and the capabilities match. Callers reach the link through withConnection,
 * which either hands over a live connection at once or queues the callback until a single connect
 * attempt finishes, after optional quarantine and stored-failure checks. Binding errors, bad
 * replies and disconnects all become FailureException through failureOf, which also decides
 * whether to notify the peer, close the connection and drop the binding. connectedPackage marks a
 * completed handshake, and the companion holds the single instance plus a table of
 * incoming-message receivers keyed by module id.
 */
package io.renbeza.client.meta.bundle2

import android.content.ComponentName
import android.os.IBinder
import android.os.PersistableBundle
import android.util.Log
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Capabilities
import io.renbeza.client.ClientHandler
import io.renbeza.client.ClientStickiness
import io.renbeza.client.FailureException
import io.renbeza.client.Tier
import io.renbeza.client.meta.connection.ServiceConnectionCallbacks
import io.renbeza.client.meta.connection.ServiceConnector
import io.renbeza.client.meta.connection.ServiceException
import io.renbeza.client.meta.dispatch.ClientCapabilities
import io.renbeza.client.meta.dispatch.ClientImpl
import io.renbeza.client.meta.dispatch.FailureImpl
import io.renbeza.client.meta.dispatch.QuarantineState
import io.renbeza.client.meta.dispatch.Throttle
import io.renbeza.client.meta.dispatch.hasAnyDetailedCode
import io.renbeza.client.meta.dispatch.hasCodeAndDetail
import io.renbeza.client.meta.dispatch.markBusy
import io.renbeza.client.meta.dispatch.originOf
import io.renbeza.client.meta.keys.MessageTypes
import io.renbeza.client.meta.keys.TaskExtras
import io.renbeza.client.meta.keys.extras.ExtraKeys
import io.renbeza.client.meta.message.MessageBridge
import io.renbeza.client.meta.message.Packet
import io.renbeza.client.meta.message.SequenceTag
import io.renbeza.client.meta.message.ProtocolMismatch
import io.renbeza.client.meta.message.putValue
import io.renbeza.client.meta.util.Named
import io.renbeza.client.meta.util.formatNamed
import java.util.LinkedList
import io.renbeza.client.hasFailureCode

/**
 * The constructor is private, so instances come only from the companion's create, which returns
 * the stored instance when one exists. The class also serves as the callbacks object for its own
 * ServiceConnector.
 */
internal class ClientConnector private constructor(

    val client: ClientImpl,
    private val newMessage: MessageBuilder.Factory<*>

) : ServiceConnectionCallbacks<ClientConnection>, Named {

    override val name = "client"

    /**
     * Supplies the service the connector binds to, and in onConnected maps the bound component's
     * package name to an app.
     */
    private val appResolver = AppResolver(client)

    val options get() = appResolver.service.options

    val connection: ClientCapabilities? get() = currentConnection()?.capabilities

    /**
     * Holds the string form of an accepted connect reply. A non-null value means the handshake
     * finished, and isConnected requires it together with a bound connector.
     */
    var connectedPackage: String? = null
        private set

    val log = client.log

    val coreLog get() = client.coreLog

    /**
     * This object is passed as the callbacks, so binding and unbinding arrive in onConnected and
     * onDisconnected; 15000L is passed through unchanged.
     */
    private val connector = ServiceConnector.fromResolver(appResolver.service, this, 15000L)

    /**
     * Callbacks waiting on the connect attempt in progress. Access is guarded by synchronizing on
     * the list itself, and the list is drained all at once when the attempt ends.
     */
    private val pendingCallbacks = LinkedList<(ClientConnection?, Exception?) -> Unit>()

    /**
     * Turns any exception into a FailureException and tears the link down to match. The connection
     * is always given up, either hard through closeConnection or soft through dispose, and
     * connectedPackage is cleared on every path.
     */
    fun failureOf(

        exception: Exception,
        origin: Tier?,
        busy: Boolean = false

    ): FailureException {

        // An existing FailureException is reused as is, so its failure object is the one that gets
        // marked and sent; any other exception is wrapped first.
        val (failure, failureException) =

            if (exception is FailureException) {
                Pair(exception.failure as FailureImpl, exception)
            } else {
                val failure = FailureImpl.from(exception)
                Pair(failure, failure.asFailureException())
            }

        val local = failure.origin.local
        val connection = connector.getConnection()
        // A hard close is chosen when the connection is still open, the caller passes busy, or the
        // failure arose locally. Otherwise the binding is dropped with only the message, and the
        // connection object is disposed with the failure.
        val close = connection?.isOpen == true || busy || local

        // The peer is told about failures from this side, as long as a connection object exists,
        // even if it is no longer open.
        if ((local || origin == Tier.LOCAL) && connection != null) {

            // The busy mark is added only to failures that did not already originate locally.
            if (busy && !local) {
                failure.markBusy(true)
            }

            connection.sendFrom(FailureHandler2(failure))
        }

        if (close) {
            closeConnection(connection, failureException)
            // With origin REMOTE the peer ended the link, so the binding is left alone here; LOCAL
            // or null origins also unbind the connector.
            if (origin != Tier.REMOTE) {
                connector.disconnect(failureException)
            }
        } else {
            connector.disconnect(failure.message)
            connection?.dispose(failure)
        }

        connectedPackage = null

        return failureException
    }

    /**
     * Works like failureOf but takes the origin from the failure itself; a plain exception gets
     * whatever origin FailureImpl.from assigns to it.
     */
    fun toFailure(

        exception: Exception,
        busy: Boolean = false

    ): FailureException {

        val failure = if (exception is FailureException)
            exception.failure else
            FailureImpl.from(exception)

        return failureOf(

            exception,

            failure.origin,
            busy
        )
    }

    /**
     * Runs only when asked. It looks up the quarantine entry for 310 and wraps that entry's
     * failure together with any capabilities it recorded.
     */
    private fun quarantineFailure(checkQuarantine: Boolean): FailureException?

            = if (checkQuarantine) with(QuarantineState) {
        findQuarantine(310)?.let { quarantineException(it.failure.asFailureException(), it.findCapabilities()) }
    } else {
        null
    }

    /**
     * Sends the connect handshake over a bound connection, and the reply goes to ConnectReceiver.
     * It returns null without sending when connection is null, which connect() treats as a failure
     * to retry.
     */
    private fun requestConnection(

        connection: ClientConnection?,
        retry: Boolean,
        checkProduction: Boolean,
        callback: (ClientConnection?, Exception?) -> Unit

    ): SequenceTag? {

        val data = PersistableBundle().apply {

            // Stickiness is sent only when production checks are on; otherwise NONE is sent, and
            // the same choice is made again when capabilities are created.
            putValue(ExtraKeys.core, if (checkProduction) client.clientOptions.stickiness else ClientStickiness.NONE)

            // Each peer protocol is packed as version in the high 16 bits and format in the low
            // bits. For example, version 2 with format 3 becomes 0x20003, which is 131075.
            putValue(ExtraKeys.protocols.key, connection?.peer?.protocols?.map {
                (it.version shl 16) or (it.format)
            }?.toIntArray())
        }

        if (connection != null) {
            // The reply is allowed 20000L before ConnectReceiver is called with an exception
            // instead of a packet.
            return connection.send(
                connection.newMessage(MessageTypes.connect()).setPosData(data),
                20000L,
                ConnectReceiver(retry, connection, checkProduction, callback)
            )
        }

        return null
    }

    /**
     * Called by the connector once bound. It builds the connection for the app matching the remote
     * package, and the handshake still has to follow before it counts as connected.
     */
    override fun onConnected(

        connector: ServiceConnector<ClientConnection>,
        remoteName: ComponentName,
        service: IBinder

    ) = ClientConnection(

        this,
        newMessage,
        appResolver.appFor(remoteName.packageName),
        service
    )

    /**
     * Maps an unbind to a failure code. With no connection object, the bind itself failed: 400
     * when the connector holds no bound flags (detail 74 if locked, else 72) or 410 otherwise
     * (detail 72 if unusable, else 73). With a connection, the code is 490 after a handshake or
     * 480 before one, with detail 75 and origin REMOTE.
     */
    override fun onDisconnected(

        connector: ServiceConnector<ClientConnection>,
        remoteName: ComponentName?,
        connection: ClientConnection?,
        reason: Any

    ): Exception {

        val code: Int
        val detail: Int
        val origin: Tier

        if (connection == null) {

            code = if (this.connector.boundFlagsCount == 0) {
                detail = if (this.connector.isLocked) 74 else 72
                400
            } else {
                // The 410/73 result is the case connect() retries automatically by binding again.
                detail = if ((reason as? ServiceException)?.type == ServiceException.ErrorKind.UNUSABLE) 72 else 73
                410
            }
            origin = Tier.LOCAL

        } else {
            code = if (connectedPackage != null) 490 else 480
            detail = 75
            origin = Tier.REMOTE
        }

        // This goes through createFailure and therefore failureOf, so building the report also
        // tears down the link. busy is true only while the connection is still open, which forces
        // the hard close path.
        return createFailure(

            code,
            "${(reason as? Exception)?.message ?: reason} (${client.clientOptions.integrator.target})",
            detail,
            origin,
            connection != null && connection.isOpen,
            reason as? Exception
        )
    }

    /**
     * Fails the current connection with the given codes, passing true to failWith. It does nothing
     * to the connection when no handshake has completed.
     */
    fun dispose(code: Int, detailedCode: Int, reason: String) {

        val connection = currentConnection()

        connection?.failWith(code, detailedCode, reason, true)

        connectedPackage = null
    }

    private fun closeConnection(

        connection: ClientConnection?,
        failure: FailureException

    ) {
        connection?.fail(failure)
        connectedPackage = null
    }

    fun disconnectWithReason(

        reason: String = "says goodbye"

    ) {
        val connection = currentConnection()
        // The notice is queued before unbinding so it is built while the connection still exists.
        connection?.sendFrom(ReasonHandler(reason))
        connector.disconnect(reason)

        connectedPackage = null
    }

    /**
     * Uses level 0, so neither quarantine nor a stored connection failure blocks the request.
     */
    fun requestLogs(

        logs: List<String>,
        callback: (Boolean?, Exception?) -> Unit

    ) {

        withConnection(

            0,
            LogsRequest2(callback, logs)
        )
    }

    /**
     * checkQuarantine is a level. Level 2 first checks quarantine 310; level 1 or 2 also rejects a
     * connection holding a stored failure; level 0 skips both. The return value is true when a
     * connection was handed over, a connect is already pending, or the new attempt got going.
     */
    private fun withConnection(

        checkQuarantine: Int,
        callback: (ClientConnection?, Exception?) -> Unit

    ): Boolean {

        val quarantine = quarantineFailure(checkQuarantine == 2)
        if (quarantine != null) {
            callback(null, quarantine)
            return false
        }

        val checkFailure = checkQuarantine != 0

        val connection = currentConnection()
        if (connection != null) {

            // takeFailure is called at every level, but at level 0 its result is ignored.
            val quarantined = connection.takeFailure(true)
            return if (checkFailure && quarantined != null) {
                callback(null, quarantined.asFailureException())
                false
            } else {
                callback(connection, null)
                true
            }
        }

        // Only the first waiting caller starts a connection attempt
        val startConnect = synchronized(pendingCallbacks) {
            pendingCallbacks.add(callback)
            pendingCallbacks.size > 1
        }

        // Another caller already started an attempt, so this callback just waits in the queue and
        // will be called when that attempt ends.
        if (startConnect) {
            return true
        }

        // The failure check follows the level, so level 0 connects with production checks off.
        return connect(null, checkFailure) { connected, exception ->

            val callbacks = synchronized(pendingCallbacks) {
                // The queue is copied and cleared under the lock, so callbacks run outside it, and
                // later arrivals start a fresh attempt.
                ArrayList(pendingCallbacks).also { pendingCallbacks.clear() }
            }

            if (callbacks.isNotEmpty()) {

                // Bind failures (400 or 410) are reported to the client handler once per attempt,
                // not once per waiting callback.
                if (exception.hasFailureCode(400, 410)) {

                    notifyConnect(null, exception)
                }

                for (item in callbacks) {
                    item(connected, exception)
                }
            }
        }
    }

    /**
     * Handles the reply to the connect message. An accepted reply with matching capabilities
     * attaches the connection and notifies the handler; other outcomes either retry the whole bind
     * through connect() or report a mismatch.
     */
    private inner class ConnectReceiver(

        private val retry: Boolean,
        private val target: ClientConnection,
        private val checkProduction: Boolean,
        private val callback: (ClientConnection?, Exception?) -> Unit

    ) : (MessageBridge, Packet?, Exception?) -> Unit {

        /**
         * Resends the handshake on the same connection with retry set, so a second 61/62 reply is
         * not rescheduled.
         */
        private inner class ReconnectAction(

            private val receiver: MessageBridge,
            private val target: ClientConnection,
            private val checkProduction: Boolean,
            private val callback: (ClientConnection?, Exception?) -> Unit

        ) : () -> Unit {

            override fun invoke() {

                val log = receiver.log
                if (log != null && log.isEnabledAt(Log.INFO)) {
                    val entry = log.event("Reconnecting: %s", target)
                    if (entry != null) {
                        log.log(Log.INFO, entry)
                    }
                }

                requestConnection(target, true, checkProduction, callback)
            }
        }

        override fun invoke(

            receiver: MessageBridge,

            response: Packet?,
            exception: Exception?

        ) {

            var failed = true

            if (response != null && exception == null) {

                val data = TaskExtras.resultOf(response)

                val remoteProtocol = response.sender
                // The protocol the peer answered with must be the connection's own or one of those
                // offered in the request; otherwise the peer is rebound with ProtocolMismatch as
                // the reconnect reason.
                if (remoteProtocol != target.protocol &&

                    !target.peer.protocols.contains(remoteProtocol)) {

                    receiver.log.log(

                        6, "Negotiated protocol is not supported, "
                                + "cannot connect: %s != %s: %s",

                        remoteProtocol,
                        target.peer.protocols,
                        target

                    )

                    connect(ProtocolMismatch(response), checkProduction, callback)
                    return
                }

                // Older protocols answer with text, newer ones with a flag or a code
                val legacy = remoteProtocol < negotiationProtocol()
                // Example: under a legacy protocol, false, null, "" or "  " is a denial and any
                // other text is accepted. Under newer protocols, false or 3 is a denial, while 0
                // or a string is accepted.
                val denied = if (legacy) data == false || data?.toString().isNullOrBlank()
                else data == false || (data is Number && data != 0)

                if (denied) {

                    connect(FailureImpl(

                        code = 410,
                        detailedCode = 65,
                        origin = Tier.REMOTE,
                        message = if (legacy) "connection denied" else "connection denied ($data)"

                    ), checkProduction, callback)
                    return
                }

                // The accepted reply is stored as text, so a numeric 0 reply becomes "0".
                connectedPackage = data.toString()

                val mismatch = target.createCapabilities(

                    remoteProtocol,
                    response,
                    if (checkProduction) client.clientOptions.stickiness else ClientStickiness.NONE,
                    checkProduction
                )

                // A capability mismatch is final. toFailure tears the link down and the callback
                // gets the failure, with no rebind.
                if (mismatch != null) {

                    val failure = mismatch.asFailureException()
                    toFailure(failure, false)

                    connectedPackage = null
                    callback(null, failure)
                    return
                }

                // The connection is attached to the connector only after both protocol and
                // capability checks pass.
                connector.attach(target)

                notifyConnect(target.capabilities)

                callback(target, null)
                return
            }

            // Only a first attempt whose error carries detail 61 or 62 is retried on the same
            // connection, and only after 250L.
            if (!retry && exception.hasAnyDetailedCode(

                    61,
                    62

                )) {

                val log = receiver.log

                // failed stays true when Throttle.schedule returns null, and the code then falls
                // through to a full rebind.
                failed = Throttle.schedule(

                    250L,
                    log,
                    "c",
                    ReconnectAction(receiver, target, checkProduction, callback)

                ) == null

                if (!failed && log.isEnabledAt(Log.WARN)) {
                    val entry = log.event("Attempting reconnect on remote request: %s -> %s", target, exception)
                    if (entry != null) {
                        log.log(Log.WARN, entry)
                    }
                }
            }

            if (failed) {

                // A null exception here means the request ended without a reply, and that is
                // reported as 410/66.
                connect(exception ?: FailureImpl(

                    code = 410,
                    detailedCode = 66,
                    origin = Tier.REMOTE,
                    message = "no reply"

                ), checkProduction, callback)
            }
        }
    }

    /**
     * Binds through the connector and, once bound, sends the handshake. A 410/73 bind error or a
     * missing connection (440) loops back into connect, while other bind errors go straight to the
     * callback. It returns whether the connector's occurrence has happened by the time connect
     * returns.
     */
    private fun connect(

        reconnectReason: Any?,
        checkProduction: Boolean,
        callback: (ClientConnection?, Exception?) -> Unit

    ): Boolean {

        // The reason is the connector's reconnect reason (not its intent argument): with one, the
        // failed binding is dropped and the next intent bound instead of the live one reused.
        val (occurrence, count) = connector.connect(reconnectReason, null) { _, connection, exception ->

            if (exception != null) {

                if (exception.hasCodeAndDetail(

                        410,
                        73

                    )) {

                    connect(exception, checkProduction, callback)
                    return@connect
                }

                callback(null, exception)
                return@connect
            }

            if (requestConnection(connection, false, checkProduction, callback) == null) {
                connect(FailureImpl(

                    code = 440,
                    message = "no connection"

                ), checkProduction, callback)
            }
        }

        // When the connector reports a positive count but nothing has occurred yet, the callback
        // is answered now rather than waiting for a bind.
        if (count > 0 && !occurrence.hasOccurred()) {

            var failure = reconnectReason as? FailureException

            // The reason is kept only on the first count and only if it already carries 400 or
            // 410. For example, a 410/73 reason with count 1 is passed on, but count 2 or a plain
            // exception becomes 410/60 "cannot bind".
            if (count > 1 || !failure.hasFailureCode(400, 410)) {

                failure = FailureImpl(

                    code = 410,
                    detailedCode = 60,
                    origin = reconnectReason.originOf(),
                    message = failure?.message ?: "cannot bind",
                    error = reconnectReason as? Throwable

                ).asFailureException()
            }

            callback(null, failure)
        }

        return occurrence.hasOccurred()
    }

    /**
     * true maps to level 2 (quarantine plus stored failure) and false to level 1 (stored failure
     * only).
     */
    fun useConnection(

        checkQuarantine: Boolean,
        callback: (ClientConnection?, Exception?) -> Unit

    ): Boolean = withConnection(if (checkQuarantine) 2 else 1, callback)

    /**
     * Reports the capabilities of whatever connection arrived. When a quarantine entry exists, the
     * link is torn down with its failure, the entry takes the capabilities, and its failure
     * replaces any connect error.
     */
    private inner class ConnectCallback(

        private val quarantineEntry: QuarantineState.QuarantineEntry?,
        private val callback: CallerCallback<Capabilities>

    ) : (ClientConnection?, Exception?) -> Unit {

        override fun invoke(

            connection: ClientConnection?,
            exception: Exception?

        ) {

            val capabilities = connection?.capabilities

            val failure = quarantineEntry?.let {

                // toFailure is called for its teardown effect, and its return value is not used.
                toFailure(QuarantineState.quarantineException(it.failure.asFailureException(), capabilities))

                it.propagateCapabilities(capabilities)
                it.failure
            }

            callback.invoke(capabilities, failure ?: exception?.let { FailureImpl.from(it) })
        }
    }

    /**
     * A quarantine entry for 320 that already has capabilities answers at once without connecting.
     * An entry without them still travels along to ConnectCallback.
     */
    fun requestCapabilities(callback: CallerCallback<Capabilities>) {

        val quarantine = QuarantineState.findQuarantine(320)
        val quarantined = quarantine?.findCapabilities()
        if (quarantined != null) {
            callback.invoke(quarantined, quarantine.failure)
            return
        }

        withConnection(

            1,
            ConnectCallback(quarantine, callback)
        )
    }

    /**
     * Both must hold: a handshake finished and the connector still reports a bound connection.
     */
    fun isConnected() = connectedPackage != null && connector.connected

    fun currentConnection(): ClientConnection? {
        return if (isConnected()) connector.getConnection() else null
    }

    /**
     * The failure's own origin is LOCAL only for Tier.LOCAL, and null becomes REMOTE. The
     * unnormalized origin still goes to failureOf, so a null origin unbinds the connector on a
     * hard close.
     */
    fun createFailure(

        code: Int,
        reason: String,
        detailedCode: Int = 0,
        origin: Tier?,
        busy: Boolean = false,
        cause: Throwable? = null

    ): FailureException = failureOf(FailureImpl(

        code = code,
        detailedCode = detailedCode,
        origin = if (origin == Tier.LOCAL) Tier.LOCAL else Tier.REMOTE,
        message = reason,
        error = cause

    ).asFailureException(null), origin, busy)

    /**
     * Sends onConnect to the client's handler through the client manager, and a non-null reason is
     * converted to a failure there.
     */
    fun notifyConnect(

        capabilities: ClientCapabilities?,
        reason: Any? = null

    ) {

        client.clientManager.dispatchCallback(client.clientOptions.clientHandler, 20, ConnectNotifier(client, capabilities, reason))
    }

    private inner class ConnectNotifier(

        private val client: ClientImpl,
        private val capabilities: ClientCapabilities?,
        private val reason: Any?

    ) : (ClientHandler) -> Unit {

        override fun invoke(handler: ClientHandler) {

            handler.onConnect(

                client,
                capabilities,
                reason?.let { FailureImpl.from(it) }
            )
        }
    }

    /**
     * Builds a notice carrying the plain goodbye text.
     */
    private inner class ReasonHandler(private val reason: String) : (ClientConnection) -> MessageBuilder<*> {
        override fun invoke(endpoint: ClientConnection) = endpoint.newMessage(MessageTypes.notice).setData(reason)
    }

    /**
     * Builds a notice carrying the failure, which failureOf sends before closing.
     */
    private inner class FailureHandler2(private val failure: FailureImpl) : (ClientConnection) -> MessageBuilder<*> {
        override fun invoke(endpoint: ClientConnection) = endpoint.newMessage(MessageTypes.notice).setFailure(failure)
    }

    /**
     * Adapts the log request to a connection callback. On a new enough protocol it sends the log
     * names as an array; on an older connection it answers (null, null); with neither exception
     * nor connection it answers 480/97.
     */
    private inner class LogsRequest2(

        private val callback: (Boolean?, Exception?) -> Unit,
        private val logs: List<String>

    ) : (ClientConnection?, Exception?) -> Unit {

        private inner class LogsCallback(

            private val callback: (Boolean?, Exception?) -> Unit

        ) : (Any?, FailureException?) -> Unit {

            override fun invoke(message: Any?, exception: FailureException?) {
                // Only a reply of exactly true counts as success, so any other reply value reports
                // false.
                callback(message == true, exception)
            }
        }

        override fun invoke(

            connection: ClientConnection?,
            exception: Exception?

        ) {

            when {
                exception != null -> {
                    callback(false, exception)
                }

                // The error case is tested first, so this branch sees only a connection without an
                // exception, or a null connection that fails the check.
                connection.isAtLeast(logsProtocol()) -> {
                    if (connection != null) {
                        connection.request(

                            connection.newMessage(MessageTypes.logs()).setData(logs.toTypedArray()),
                            ExtraKeys.core,
                            callback = LogsCallback(callback)
                        )
                    }
                }

                connection != null -> {
                    callback(null, null)
                }

                else -> {
                    callback(false, FailureImpl(

                        code = 480,
                        detailedCode = 97,
                        origin = Tier.LOCAL,
                        message = "no connection"

                    ).asFailureException())
                }
            }
        }
    }

    /**
     * The final flag is true when either the handshake or the binding is missing.
     */
    override fun toString(): String {

        val connected = connector.connected

        return formatNamed(this,
            "ClientConnector",

            arrayOf(
                connectedPackage,
                connector.describeState()
            ),

            connectedPackage == null || !connected
        )
    }

    companion object {

        /**
         * Maps a message module id to its handler. Key 0 holds the default logger until disposeAll
         * clears the table.
         */
        private val lookup = HashMap<Int, (MessageBridge, Packet?, Exception?) -> Unit>()

        private val lock = Any()

        /**
         * The single connector returned by create; it is reset only by disposeAll.
         */
        private var instance: ClientConnector? = null

        private val logger = IncomingLogger()

        private val logIncoming = { receiver: MessageBridge, packet: Packet?, exception: Exception? ->
            logger.logMessage(receiver, packet, exception)
        }

        init {
            lookup[0] = logIncoming
        }

        /**
         * Returns the existing instance when there is one, ignoring this call's client and
         * factory. Without a factory, a default one is built for the client.
         */
        fun create(client: ClientImpl, newMessage: MessageBuilder.Factory<*>? = null) = synchronized(lock) {

            instance ?: run {

                val factory = newMessage ?: MessageBuilder.Factory<Action<*>>(client)

                val connector = ClientConnector(client, factory)
                instance = connector

                connector
            }
        }

        fun connectedCapabilities(): ClientCapabilities? = synchronized(lock) {

            if (hasConnection()) instance?.connection else null
        }

        /**
         * True only for a handshaked, bound connection whose checkFailure reports nothing.
         */
        fun hasConnection(): Boolean = synchronized(lock) {

            instance?.currentConnection()?.let { it.checkFailure() == null } ?: false
        }

        fun disconnect(

            caller: String,
            reason: String

        ): Boolean = synchronized(lock) {

            instance?.run {

                if (log.isEnabledAt(Log.INFO)) {
                    val entry = log.event("Disconnecting: %s -> %s: %s", caller, reason, this)
                    if (entry != null) {
                        log.log(Log.INFO, entry)
                    }
                }

                // Fails the current connection with 490/71, naming the caller. It returns true
                // whenever an instance exists, even if no connection was live.
                dispose(490, 71, "$caller: $reason")
                true

            } ?: false
        }

        fun disposeAll() = synchronized(lock) {

            instance?.run {

                if (log.isEnabledAt(Log.INFO)) {
                    val entry = log.event("Disposing: %s", this)
                    if (entry != null) {
                        log.log(Log.INFO, entry)
                    }
                }
            }

            // Every receiver is removed, including the key-0 logger, and init does not run again
            // to restore it.
            lookup.clear()
            instance = null
        }

        /**
         * Logs each incoming message's id and source at debug level, when the bridge has a log.
         */
        private class IncomingLogger {

            fun logMessage(

                receiver: MessageBridge,
                message: Packet?,
                exception: Exception?

            ) {

                val log = receiver.log
                if (log != null && message != null && log.isEnabledAt(Log.DEBUG)) {

                    val kind = message.id
                    val provider = message.getValue(TaskExtras.source, ExtraKeys.core)
                    val content = log.event(exception, "Incoming core message: %s -> %s", kind, provider)

                    if (content != null) {
                        log.log(Log.DEBUG, content)
                    }
                }
            }
        }

        /**
         * Finds the handler for a message's module id and logs a warning with the full table when
         * none matches or the message is null.
         */
        fun receiverFor(message: Packet?): ((MessageBridge, Packet?, Exception?) -> Unit)? = synchronized(lock) {

            val receiver = message?.id?.module?.let { lookup[it] }

            if (receiver == null) {
                instance?.let {
                    it.log.log(Log.WARN, "No receiver for: %s -> %s -> %s", message ?: "no message", lookup, it)
                }
            }

            receiver
        }

        /**
         * Creates or reuses the singleton from the sender's client and factory, then stores the
         * receiver under the sender's id, replacing any earlier one.
         */
        fun register(

            transceiver: RequestSender<*>,
            receiver: (MessageBridge, Packet?, Exception?) -> Unit

        ) = synchronized(lock) {

            val connector = create(transceiver.client, transceiver.messageFactory)
            lookup[transceiver.id] = receiver

            connector
        }
    }
}
