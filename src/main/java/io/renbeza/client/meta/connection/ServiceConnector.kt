package io.renbeza.client.meta.connection

import android.annotation.SuppressLint
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import io.renbeza.client.meta.bridge.ServiceRouter
import io.renbeza.client.meta.logging2.Level
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.logging2.ValueFormatter
import io.renbeza.client.meta.util.AppContext
import io.renbeza.client.meta.util.Disposable
import io.renbeza.client.meta.util.MutableOccurrence
import io.renbeza.client.meta.util.Named
import io.renbeza.client.meta.util.Occurrence
import io.renbeza.client.meta.util.describeWithArgs
import io.renbeza.client.meta.util.prefixedBinaryOf
import io.renbeza.client.meta.util.runAfter
import io.renbeza.client.meta.util.runAsync
import io.renbeza.client.meta.util.runGuarded
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.Locale
import io.renbeza.client.meta.util.findCause

/**
 * Manages connecting and binding to services.
 *
 * **Connecting** prepares to create a binding. The first component that is
 * successfully connected is locked until this connector is disconnected or
 * an already bound connection is explicitly rebound.
 *
 * **Binding** is the final result of connecting to a service. Once a service
 * is bound this connector cannot bind other components until it is disconnected.
 *
 * @param C the type of bound connection
 */
class ServiceConnector<C : ServiceBinding>(

    private val options: BindRequest,
    private val delegate: ServiceConnectionCallbacks<C>

) {

    /** Thread-safe state that is managed by this connector */
    private inner class ConnectionState2 {

        var currentComponent: ComponentName? = null
            get() = synchronized(this) { field }
            private set
        var lockedComponent: ComponentName? = null
            get() = synchronized(this) { field }
            private set
        var intentCount: Int = 0
            get() = synchronized(this) { field }
            private set
        private val pendingIntents = LinkedList<Intent>()
        private val failures = LinkedHashMap<String, Any>()

        fun peekPendingIntent(): Intent? = synchronized(this) { pendingIntents.peekFirst() }

        val pendingSize: Int
            get() = synchronized(this) { pendingIntents.size }

        fun getFailures(): List<Pair<String, Throwable>> {
            return synchronized(this) {
                failures
                        .mapNotNull { e -> if (e.value is Throwable) e.key to (e.value as Throwable) else null }
            }
        }

        /**
         * Looks at the *next* intent only.
         */
        fun describeTarget(alt: (() -> String?)?): String? {
            // A leading "!" marks a current component whose reload kept no intents (intentCount
            // 0).
            return currentComponent?.let { component -> options.toClassName(component).let { if (intentCount == 0) "!$it" else it } }
                    ?: pendingIntents.peekFirst()?.let { options.toString(it) }
                    ?: alt?.invoke()
        }

        /** Sets the list of Intents to attempt to connect to with the argument of [loadIntents]. */
        fun loadIntents(arg: Any?) = setIntents(options.intents.invoke(arg))

        /** Sets the list of Intents to attempt to connect to. */
        fun setIntents(intents: List<Intent>) {
            synchronized(this) {
                pendingIntents.clear()
                failures.clear()

                // Once a component is current, only intents for that same component are kept, so a
                // reload after connecting cannot move the connector to a different service.
                val filtered2 = if (currentComponent != null) (intents.filter { intent -> intent.component == currentComponent }) else intents

                pendingIntents += filtered2

                // release the lock unless a component is current
                if (currentComponent == null) {
                    // The lock is cleared only while no component is current. After a successful
                    // locked connect, reloading keeps the lock.
                    lockedComponent = null
                }

                // intentCount records the size after filtering, not the number the provider
                // returned. With 3 intents of which 1 matches the current component, it is 1.
                intentCount = pendingIntents.size
            }
        }

        /**
         * The fallback lambda never returns null, so the non-null assertion always holds.
         */
        override fun toString(): String = describeTarget({ if (intentCount == 0) "none" else "depleted" })!!

        /**
         * Reserves this connector for a connection attempt.
         * @return whether a connection attempt can be made, and whether the pending intent is to be bound again.
         */
        fun tryReserve(reason: Any): Pair<Boolean, Boolean> {

            // A NULL-kind failure anywhere in the cause chain is the only case that may retry the
            // same intent instead of dropping it.
            val nullError = (reason as? Exception).findCause(ServiceException::class.java)?.type == ServiceException.ErrorKind.NULL

            return synchronized(this) {
                if (nullError) {
                    val pendingIntent = peekPendingIntent()

                    if (pendingIntent != null) {
                        // The extra key depends on the connector's name, so each connector marks
                        // the intent separately. The stored time is never read back except to
                        // compare it with 0.
                        val pendingIntentKey = "r:" + options.name.hashCode()

                        val sentTime = pendingIntent.getLongExtra(pendingIntentKey, 0)

                        // The first NULL failure stamps the intent and asks for a rebind of that
                        // same intent. A second NULL failure finds the stamp, falls through and
                        // drops the intent like any other failure.
                        if (sentTime == 0L) {
                            pendingIntent.putExtra(pendingIntentKey, System.currentTimeMillis())
                            return true to true
                        }
                    }
                }

                // While a component is locked, the pending intent is kept and the result is false,
                // so a failure cannot advance to another component.
                val disconnected = if (lockedComponent == null && pendingIntents.isNotEmpty()) {
                    // Failures are keyed by package name, so a later failure in the same package
                    // replaces the earlier one. Only Throwable values are returned by getFailures.
                    pendingIntents.removeFirst().component?.packageName?.let { failures[it] = reason }
                    true
                } else {
                    false
                }

                disconnected to false
            }

        }

        /**
         * Locks this state to the component of [connection] and reloads the intents for it.
         */
        fun onConnected(connection: ServiceBinding, lock: Boolean = true) {
            synchronized(this) {

                if (connection.connected) {
                    val component = connection.component

                    if (lock) {

                        // Locking happens only on the first connection. A later onConnected while
                        // locked or current is ignored.
                        if (lockedComponent == null && currentComponent == null) {
                            lockedComponent = component
                            currentComponent = component
                            // The head intent is passed as the argument to the intents provider.
                            // It is not the new list.
                            loadIntents(pendingIntents.peekFirst()) // always discard intents for other components

                            log.i(
                                    "__cee44efd58eb9a17c691c28936782e1ab32e93555b2accefd65832d2a27f89a78eb62cde65824537e03f4c1e657481b1__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                                    connection,
                                    this@ServiceConnector
                            )
                        }

                    } else if (lockedComponent == null) {

                        // Without locking, only lockedComponent is set. currentComponent stays
                        // null, so the reload below is not filtered by component.
                        lockedComponent = component
                        loadIntents(pendingIntents.peekFirst())

                        log.i(
                                "__cee44efd58eb9a17c691c28936782e1a87f116d4c2adaed697d6e4c3ecd64202__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                                connection,
                                this@ServiceConnector
                        )

                    }
                }
            }
        }

    }

    /** Manages connection resources and acknowledgements for a single [ServiceConnector]. */
    private inner class BoundConnectionHandler(private val delegate: ServiceConnectionCallbacks<C>) : ServiceConnection, Named,
            IBinder.DeathRecipient, Disposable {

        /** The name of the connector at the time this handler was created. */
        override val name: String = this@ServiceConnector.name

        /** Notifies that the bound connection has connected. */
        internal val bound = MutableOccurrence<C>()

        /** Notifies that the bound connection has disconnected. */
        val disconnected = MutableOccurrence<ComponentName>()

        /** Notifies of connection and callback error occurrence(s). */
        private val errors = MutableOccurrence<ServiceException>()

        /** Whether this binding is being unbound or is disposed. */
        private var unbinding = false

        /** The time of when this connection connected or `null` if it hasn't connected. */
        val bindTime: Long?
            get() = if (connected) bound.getTimeMillis() else null

        /** The bound connection that is valid until it disconnects/errors. */
        val connection: C?
            get() = bound.getValue()

        /** Whether this connection yielded a device and is therefore fully connected. */
        val fullyConnected: Boolean
            get() = connected && connection?.connected == true

        /** Whether the connection successfully established. */
        val connected: Boolean
            get() = bound > errors

        /** Whether the connection is unbinding and/or a better target has been successfully bound. */
        override val disposed: Boolean
            get() = unbinding || (connection?.disposed == true)

        /**
         * Marks this handler as unbinding and unlinks it from the binder of the bound connection.
         *
         * @return whether the connection was fully connected
         */
        fun unbind(): Boolean {
            // This is set before unlinking, so disposed reads true even if the unlink throws.
            unbinding = true

            val success = try {

                connection
                        ?.binder
                        ?.unlinkToDeath(this, 0) == true

            } catch (e: Exception) {
                false
            }

            if (success) {
                log.v("__8863b75fcdbf1ff81b122b60011d2adc9747a092fa0e4905bf4eab94c6c5dc81__%s", this)
            }

            // The fullyConnected result is read before the bound value is cleared.
            val wasFullyConnected = fullyConnected

            bound.clear(false)

            return wasFullyConnected
        }

        /** Manages a connection failure by reporting it as a [ServiceException]. */
        @AnyThread
        fun fail(componentName: ComponentName?, reason: String, type: ServiceException.ErrorKind = ServiceException.ErrorKind.DIED, logLevel: Int = Log.VERBOSE) {
            report(describeReason(reason, prefix = true).let { (message, _) -> ServiceException(message, componentName, type) }, logLevel)
        }

        /** Reports a connection failure to the delegate, which may reconnect or disconnect the associated [ServiceConnector]. */
        @AnyThread
        fun report(cause: ServiceException, logLevel: Int = Log.VERBOSE) {
            val component = cause.component
            val message = cause.describe(includeType = true)

            // Only the first error since the last clear is acted on. Later errors are only logged,
            // so the delegate hears of one failure per connection.
            if (errors.setIfAbsent(cause)) { // only one failure per disconnect

                runGuarded(tag = "msg") {

                    // NULL bindings go straight to reconnect, skipping the delegate's onFailure.
                    var disconnectedAsync = cause.type == ServiceException.ErrorKind.NULL

                    try {
                        log.println(logLevel.coerceAtLeast(Log.WARN), "%s %s__00a2ffb87ecee5557827eac6b7776aca264cf93f34cb73acb54f86569b108562__%s__1b98ce22e8b882a24b047a8c7358d911__%s", message, errors.millisSince(disconnecting) ?: "?", component, this)

                        if (disconnectedAsync) {
                            this@ServiceConnector.reconnect(delegate, cause)
                        } else {
                            delegate.onDisconnected(this@ServiceConnector, component, connection, cause)
                        }
                    }
                    catch (t: Exception) {

                        log.println(Log.WARN, t, "%s__c79797b7c3ea343c322623b8dcee47e6f8e0c316eebe3bcc6f4f9845821ddb51__", message)
                        // If reconnect or the delegate throws, the finally block falls back to
                        // disconnecting.
                        disconnectedAsync = false
                        Unit

                    }
                    finally {

                        if (!disconnectedAsync) {
                            val connectingComponent = connecting.getValue()?.component

                            // The disconnect is skipped when a newer connection attempt targets a
                            // different component, so a stale failure cannot tear down the new
                            // attempt.
                            if (connectingComponent == null || connectingComponent == component) {
                                this@ServiceConnector.disconnect(cause)
                            }
                        }

                    }

                }

            } else {

                log.log(logLevel, "%s__a2c356b798bbbcd041a68c6771deb08c5826a7fb4b160380b9f2e513c4bd3a81__%s__cb6a8c83df42b950f390a483dd952431__%s__8aa66d15da883ea3d1cdb08189e64d68__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                        message, errors.getValue()?.component,
                        errors,
                        component,
                        this)

            }
        }

        @MainThread
        override fun onNullBinding(componentName: ComponentName) {
            // A null binding after an earlier successful bind is logged as an error. Before any
            // bind it is only verbose.
            val (reason, logLevel) = if (bound.count > 0) {
                "__7ae9a2230481f5f886fa6f0daaf67669c2e8fbfddb01e18d18878887efce64da__" to Log.ERROR
            } else {
                "__e7d8a15ee3338efb6e7a235d4fc61d8192d71fd30dfe1ca4e6537439344578bc__" to Log.VERBOSE
            }

            fail(componentName, reason, ServiceException.ErrorKind.NULL, logLevel)
        }

        @MainThread
        override fun onBindingDied(componentName: ComponentName) {
            fail(componentName, "__ea5da72118393b0d573011693a2963e77491efbadddec4851f79dca0ef292a5e__")
        }

        @MainThread
        override fun onServiceConnected(componentName: ComponentName, service: IBinder) {

            try {

                val result = delegate.onConnected(this@ServiceConnector, componentName, service)

                // bound is updated before linkToDeath. If linking throws, the catch reports a
                // CONNECT failure on top of a recorded bind.
                bound.update(result)

                val time = bound.millisSince(disconnecting)

                log.i("__7a6a0bdfdd16539f799068e72ea6410e5fa5dc3c9353dcaf999ed0e11a503470__%d__8742bce82e39476c0e19cd9c5b8467ea__%s__8aa66d15da883ea3d1cdb08189e64d68__%s", time, if (fullyConnected) "" else "__38d9d5d6cdffbb9487822f0ec00be6d4__", this)

                // Linking happens only after the delegate has produced a connection, so binderDied
                // always has a component to report.
                service.linkToDeath(this, 0)
                log.v("__4e16451c6531323527e84debeb7681d6__%s", this)

            }
            catch (t: Exception) {

                log.println(Log.ERROR, t, "__7a6a0bdfdd16539f799068e72ea6410e588efed39902f6f93cb6d529112b0e39e793d2533f7bf069aa491c3934dd05105d809502429ee41c3dbff7d42336b953__")
                fail(componentName, "__f350b5d6a5872a48144116454c67f9d278e4039ae8a8ad382fdb95483144d735__", ServiceException.ErrorKind.CONNECT)

            }

        }

        @MainThread
        override fun onServiceDisconnected(componentName: ComponentName) {
            // The component is recorded before failing, so observers of disconnected see it even
            // when the error is deduplicated.
            disconnected.update(componentName)

            fail(componentName, "__7f003a7424bcb15c33a074434bd763d460682607a2d2fc092e691a27a3b07884__", ServiceException.ErrorKind.DISCONNECT)
        }

        @AnyThread
        override fun binderDied() {
            // The component comes from the bound connection and is null if none was produced.
            fail(connection?.component, "__cad5ea535531a258dbbc239809b293459a17478d86341812f9c76bc2c709240d__")
        }

        override fun toString(): String = describeWithArgs(this, arrayOf<Any?>(bound.getValue(), connected), errors.hasOccurred())

    }

    /** Forwards connection results of the connector's delegate to a callback. */
    private inner class ConnectCallbackListener(var callback: ((ComponentName?, C?, Exception?) -> Unit)?) : ServiceConnectionCallbacks<C> {

        @MainThread
        override fun onConnected(connector: ServiceConnector<C>, remoteName: ComponentName, service: IBinder): C {
            // The delegate used here is the connector's own, not this listener, so results flow
            // through it before the callback.
            return connector.delegate.onConnected(connector, remoteName, service).also {
                notifyCallback(remoteName, it, null)
            }
        }

        @AnyThread
        override fun onDisconnected(connector: ServiceConnector<C>, remoteName: ComponentName?, connection: C?, reason: Any): Exception {
            val (message, exception) = describeReason(reason, prefix = true)

            // If the delegate returns null, the reason's exception is used. If there is none, a
            // RemoteException is created when a connection existed, otherwise an
            // IllegalStateException.
            return (connector.delegate.onDisconnected(connector, remoteName, connection, exception ?: message)
                    ?: exception
                    ?: if (connection == null) IllegalStateException(message) else RemoteException(message)
                    )
                    .also {
                        notifyCallback(remoteName, connection, it)
                    }
        }

        private fun notifyCallback(remoteName: ComponentName?, connection: C?, exception: Exception?) {
            val notifier = this@ConnectCallbackListener.callback

            if (notifier != null) {
                notifier(remoteName, connection, exception)

                if (exception != null) {
                    // After a failure the callback is dropped, so it receives at most one error.
                    // Successes keep it for later notifications.
                    this@ConnectCallbackListener.callback = null
                }
            }
        }

    }

    /** The [BoundConnectionHandler] that manages the service connection. */
    private var connection: BoundConnectionHandler? = null

    /** This instance's log group. */
    private val log = options.log.withConverters(
        mapOf<Class<*>, ValueFormatter>(
            ComponentName::class.java to object : ValueFormatter {
                // ComponentName and Intent arguments in log messages are rendered through options,
                // not their own toString.
                override fun format(locale: Locale, levelable: Level, level: Int, tag: String, value: Any, alternate: Boolean, index: Int?): String =
                        options.toClassName(value as ComponentName)
            },
            Intent::class.java to object : ValueFormatter {
                override fun format(locale: Locale, levelable: Level, level: Int, tag: String, value: Any, alternate: Boolean, index: Int?): String =
                        options.toString(value as Intent)
            }
        )
    )

    /** The thread-safe connection state. */
    private val state = ConnectionState2()

    /** This instance's name. */
    val name = options.name.lowercase(Locale.US)

    /** An event stream that is triggered when this connector performs a connection attempt to the system. */
    private val connecting = MutableOccurrence<Intent>()

    /** An event stream that is triggered when the system has accepted a bind request of this connector. */
    private val disconnecting = MutableOccurrence<Intent>()

    /** The flags used when binding to a service. */
    private val bindFlags: Int
        get() =
            options.bindFlags or
            /**
             * BIND_AUTO_CREATE and BIND_IMPORTANT are always added to the caller's flags.
             */
            Context.BIND_AUTO_CREATE or
            Context.BIND_IMPORTANT or
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) Context.BIND_ALLOW_ACTIVITY_STARTS else 0)

    override fun toString(): String = describeWithArgs(this, arrayOf<Any?>(state, describeState()))

    /** Whether the current connection is established. */
    val connected: Boolean
        get() = connection?.connected == true

    /** Whether there is no established connection. */
    val disconnected: Boolean
        get() = !connected

    /** Returns a description of this instance as `c:` followed by the locked, connected, bound and connecting flags. */
    fun describeState(): String = prefixedBinaryOf("c:", isLocked, connected, disconnecting.hasOccurred(), connecting.hasOccurred())

    /**
     * Drops the pending intent for [reason] and attempts to bind the next intent.
     *
     * @param delegate the callbacks of the new binding
     * @param reason an [Exception] or another description of why the pending intent failed
     */
    private fun reconnect(delegate: ServiceConnectionCallbacks<C>, reason: Any = "__ba157cdc698cd5660727e576549d97b9__"): Occurrence<Intent> {

        // The failed intent is dropped (or kept for a NULL rebind) before the old binding is torn
        // down and the next one bound.
        val (reserved, rebind) = state.tryReserve(reason)

        if (reserved) {

            // The old binding must be unbound first. Otherwise bind would reuse the existing
            // handler, whose error has already been recorded.
            disconnect(reason)
            bind(delegate, rebind)

        } else {

            log.println(Log.WARN, "__50bb7e27f442aa983e3b36f3632cde6bea89d54ece3916664959253028873189__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                    reason,
                    this@ServiceConnector)

        }

        return disconnecting.snapshot()

    }

    /** Tries to connect the next intent using the given [arg] and [delegate]. */
    private fun connectNext(arg: Any? = null, delegate: ServiceConnectionCallbacks<C> = this.delegate): Occurrence<Intent> {
        // Intents are reloaded only when no bind has been accepted. Otherwise this returns the
        // existing occurrence without rebinding.
        if (disconnecting.notOccurred()) {

            state.loadIntents(arg)
            bind(delegate)

        }
        return disconnecting.snapshot()
    }

    /** Provides access to the current (possibly errored) connection. */
    fun getConnection(nullIfDisposed: Boolean = true): C? {
        return connection?.run {
            if (!nullIfDisposed || !disposed) this.connection else null
        }
    }

    /** Lowercases the first letter of [reason] unless it starts with two capital letters. */
    private fun normalize(reason: String?): String? {
        if (reason == null) {
            return null
        }

        // Reasons starting with two capitals, such as acronyms, are kept as they are. "Timeout"
        // becomes "timeout".
        if (Regex("^[A-Z][A-Z]").find(reason) != null) {
            return reason
        }

        return if (reason.isNotEmpty()) reason[0].toString().lowercase(Locale.ROOT) + reason.substring(1) else reason
    }

    private fun describeReason(reason: Any, prefix: Boolean?): Pair<String, Exception?> {
        val message = if (reason is Throwable) {
            normalize(reason.message) ?: reason.javaClass.name
        } else {
            normalize(reason.toString())!!
        }

        val targetDescription = state.describeTarget(null)

        val prefixTarget = when (prefix) {
            true -> targetDescription
            false -> name
            else -> null
        }

        // The prefix is skipped when the message already starts with the name or the target
        // description, to avoid doubling it.
        return (if (prefixTarget != null && !message.startsWith(name) && (targetDescription == null || !message.startsWith(targetDescription))) ("$prefixTarget $message") else message) to reason as? Exception
    }

    /**
     * Attempts to connect to the service with the intent calculated using [arg], or reconnects if
     * [reconnectReason] is given.
     *
     * @return the bind occurrence and the number of loaded intents
     */
    fun connect(reconnectReason: Any? = null, arg: Any? = null, @AnyThread callback: (ComponentName?, C?, Exception?) -> Unit): Pair<Occurrence<Intent>, Int> {
        if (reconnectReason == null) {
            // With no reconnect reason and a live, undisposed connection, the callback is answered
            // immediately and nothing is bound.
            getConnection()?.also { connection ->
                callback(connection.component, connection, null)

                return disconnecting to state.intentCount
            }
        }

        val listener = ConnectCallbackListener(callback)
        val disconnect = if (reconnectReason != null) reconnect(listener, reconnectReason) else connectNext(arg, listener)

        return disconnect to state.intentCount
    }

    /**
     * Attempts to connect to the service with the intent calculated using [arg].
     *
     * @return the bind occurrence and the number of loaded intents
     */
    @JvmOverloads
    fun connect(arg: Any? = null, @AnyThread callback: (ComponentName?, C?, Exception?) -> Unit): Pair<Occurrence<Intent>, Int> = connect(null, arg, callback)

    /**
     * Assigns an already bound connection to this connector.
     *
     * @param connection an already bound connection
     * @param lock whether to lock this connector to this connection
     */
    fun attach(connection: C, lock: Boolean = true) {
        state.onConnected(connection, lock)
    }

    /** Binds the pending intent, or reports a failure to [p] if there is none. */
    @SuppressLint("WrongConstant")
    private fun bind(p: ServiceConnectionCallbacks<C>, rebind: Boolean = false) {

        val intent = state.peekPendingIntent()

        if (intent != null) {
            log.i(if (rebind) "__ae2268de5d00d8a2c0ead2c05c47668da0bca27059b364849e82d4af6272217d__%s__1b98ce22e8b882a24b047a8c7358d911__%s" else "__49da0aa345ce39ea4b9fd87103f84fabfce1e53eeb92efa2d172de1411c0b9a0__%s__1b98ce22e8b882a24b047a8c7358d911__%s", intent, this)

            try {

                connecting.update(intent)

                intent.putExtra(Intent.EXTRA_REFERRER_NAME, "android-app://" + options.getApplication().packageName)

                // An existing handler is reused across retries, so its error and bound occurrences
                // carry over until disconnect clears it.
                val connection = (this.connection ?: BoundConnectionHandler(p)).also { this.connection = it }
                // bindService returning false leaves disconnecting unset, which triggers the
                // reconnect below.
                val connect = options.getApplication().bindService(intent, connection, bindFlags)

                if (connect) {

                    disconnecting.update(intent)

                    log.i(if (rebind) "__c04bfa109f7e9af252601fd0a2f731dca202357abf7e38e239ed7084b9a2cb01__%s__1b98ce22e8b882a24b047a8c7358d911__%s" else "__5d0f4179912f88167bb75631c49bd78a__%s__1b98ce22e8b882a24b047a8c7358d911__%s", this, intent)

                    // Only a first bind arms the timeout. Rebinds of the same intent rely on the
                    // timeout armed earlier.
                    if (!rebind) {
                        runAfter(options.bindTimeout) {
                            // timeout
                            if (disconnecting.match(intent) && !connected) {
                                reconnect(p, ServiceException("__b1c6d22d18b243b8a8bf37671124a0b7daa44d11e9bb828565ec6e4dbecd632f__ - ${options.bindTimeout}", intent.component, ServiceException.ErrorKind.UNUSABLE))
                            }
                        }
                    }

                } else {

                    log.println(Log.ERROR, if (rebind) "__e80a801d9e06c1fe785f1ca51b7a044e497a61e421e4b4e4ac76fd63733dd274__%s__1b98ce22e8b882a24b047a8c7358d911__%s" else "__147486b013641f17d36458dc87c7976d333e827a5ed317b11af5b57387de21c7__%s__1b98ce22e8b882a24b047a8c7358d911__%s", this@ServiceConnector, intent)
                }

            }
            catch (e: SecurityException) {

                // A SecurityException clears connecting, so a later disconnect does not try to
                // unbind a connection that was never registered.
                connecting.clear()
                log.println(Log.ERROR, e, if (rebind) "__e80a801d9e06c1fe785f1ca51b7a044e497a61e421e4b4e4ac76fd63733dd274__%s__1b98ce22e8b882a24b047a8c7358d911__%s" else "__147486b013641f17d36458dc87c7976d333e827a5ed317b11af5b57387de21c7__%s__1b98ce22e8b882a24b047a8c7358d911__%s", this, intent)

            }

            // If the bind was refused or threw, the intent is dropped and the next one is tried.
            // This recursion ends when intents run out.
            if (disconnecting.notOccurred()) {
                reconnect(p)
            }
        }
        else {

            // Reaching here means every loaded intent was tried or none were loaded.
            val boundFlagsCount = state.intentCount
            val lastComponent = state.currentComponent

            val failures = state.getFailures()

            // Only the last recorded failure is attached as the cause.
            val failureReasons = failures
                    .lastOrNull()
                    ?.second

            val lastComponentText = if (boundFlagsCount == 0) if (lastComponent == null) "__3fcda28920206b241d33fbb1bef0d312d86d7fe2f3aa8ef4c2fad118dd7b2b46__" else "__aa16c2aa3d22b8912c6d25e0a8e92c0715d1adf1a786285d0120ceeb289909f5__: ${lastComponent}" else "__b784ea8ee6576d8499eab2b75f908a8f5e0851538dd2652e9e377211a9b42601__ ($boundFlagsCount)"

            log.println(Log.WARN, "__147486b013641f17d36458dc87c7976da0cbf5fc613be371bf7272423d5cd74e__%s__8aa66d15da883ea3d1cdb08189e64d68__%s__1b98ce22e8b882a24b047a8c7358d911__%s", lastComponentText, this, failures)

            val exceptionMessage = if (boundFlagsCount == 0 && lastComponent != null) {
                describeReason("__24b75c71ffd52ac050f027a25b9ed555389f3177f458299db89a3cbb2243296e54e563220fd8fc7b1b885c0063e00969__", false).first to lastComponent
            }
            else {
                describeReason("__24b75c71ffd52ac050f027a25b9ed555b35e28b27c7866f9c1edb742dd3f206f__", false).first to null
            }

            val (message, component) = exceptionMessage

            // The failure is delivered asynchronously, so the caller of bind returns before the
            // delegate sees it.
            runAsync {

                p.onDisconnected(this@ServiceConnector, null, null, ServiceException(message, component, ServiceException.ErrorKind.UNUSABLE, failureReasons))

            }

        }
    }

    /** Disconnects the connection and predictably handles life cycle errors. */
    fun disconnect(reason: Any): Boolean {

        // An attempt that was started but not accepted still needs unbinding, because the handler
        // was registered with bindService.
        val binding = connecting.hasOccurred()
        val bound = disconnecting.hasOccurred()
        val unbinding = binding || bound

        if (unbinding) {

            val (summary, exception) = describeReason(reason, null)

            // The accepted-bind marker is cleared first, so pending timeouts for the old intent
            // stop matching.
            disconnecting.clear()

            val connection = connection

            val unbound = if (binding) {

                log.i("__b353667a636bf49eb40f687fc331172646c9b7c34545148c9ab3102a4dc7cc4e__%s__1b98ce22e8b882a24b047a8c7358d911__%s", this, connection)
                connecting.clear()

                if (connection != null) {

                    try {

                        options.getApplication().unbindService(connection)

                        true

                    } catch (error: Exception) {

                        val eventualConnection = connection.connection

                        log.println(
                                Log.ERROR,
                                error,
                                "__aca19c665008336dec4715bb7b8158dccd84bebbb4f443095062965cdde49da2__%s__ad92185bf28b08129d0f35a0dcc011bf__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                                summary,
                                eventualConnection ?: "?",
                                this@ServiceConnector
                        )

                        false

                    }

                } else false

            } else false

            // This runs whether or not unbindService succeeded, so the handler is always marked
            // disposed.
            val fullyConnected = connection != null && connection.unbind()

            if (connection != null) {

                log.i(if (fullyConnected) exception else null, "__be16b5c1884c5cf52d38af512dc0b1d2ec2a6044c01dbac6ecce061a00b45076__%s__ad92185bf28b08129d0f35a0dcc011bf__%s__1b98ce22e8b882a24b047a8c7358d911__%s", summary, connection, this)

            }

            // The handler is dropped so the next bind creates a fresh one with empty error and
            // bound state.
            this.connection = null

            // This returns true only when unbindService completed without throwing.
            return unbound
        } else {
            return false
        }
    }

    /** Disconnects with the given reason. */
    fun disconnect(reason: String): Boolean = disconnect(reason as Any)
    fun disconnect(reason: Throwable): Boolean = disconnect(reason as Any)

    /** The number of intents loaded for the latest connection attempt. */
    val boundFlagsCount: Int
        get() = state.intentCount

    /** The number of loaded intents that have not yet been attempted. */
    val bindTimeCount: Int
        get() = state.pendingSize

    /** Returns `true` if this connector is locked to a component. */
    val isLocked: Boolean
        get() = state.lockedComponent != null

    companion object {

        /** Creates a connector that binds to the service of [intent]. */
        fun <C : ServiceBinding> create(context: Context, log: Log2, intent: Intent, delegate: ServiceConnectionCallbacks<C>,
                                        bindTimeout: Long = 5000L, bindFlags: Int = 0): ServiceConnector<C> {
            // The application context is used so the connector does not hold onto an Activity.
            val appContext = ApplicationOptions(context, log)
            val options = BindRequest.createForIntent((delegate as? Named)?.name, appContext, intent, bindTimeout, bindFlags)
            return ServiceConnector(options, delegate)
        }

        /** Creates a connector that binds to the services of [intents]. */
        fun <C : ServiceBinding> fromIntents(options: AppContext, intents: List<Intent>, delegate: ServiceConnectionCallbacks<C>,
                                             bindTimeout: Long = 5000L, bindFlags: Int = 0): ServiceConnector<C> {
            val name = (delegate as? Named)?.name
            return ServiceConnector(BindRequest.createFromIntents(name, options, intents, bindTimeout, bindFlags), delegate)
        }

        /** Creates a connector that binds to the services found by [resolver]. */
        fun <C : ServiceBinding> fromResolver(resolver: ServiceRouter<Service>, delegate: ServiceConnectionCallbacks<C>,
                                              bindTimeout: Long = 5000L, bindFlags: Int = 0): ServiceConnector<C> {
            val name = (delegate as? Named)?.name
            return ServiceConnector(BindRequest.createFromResolver(name, resolver.options, resolver, bindTimeout, bindFlags), delegate)
        }

        /** An application context that uses the given log. */
        internal class ApplicationOptions(context: Context, logGroup: Log2) : AppContext {
            private val application = context.applicationContext as Application
            override val log = logGroup

            override fun getApplication(): Application = application

            override val tag: String get() = log.tag

            override val value: Int get() = log.value

            override fun getLogAtLevel(level: Int?): Log2? = log.getLogAtLevel(level)
        }

    }

}
