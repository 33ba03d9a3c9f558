package io.renbeza.client.meta.dispatch

import android.app.Activity
import android.os.Handler
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Capabilities
import io.renbeza.client.Client
import io.renbeza.client.ClientHandler
import io.renbeza.client.ClientManager
import io.renbeza.client.ClientOptions
import io.renbeza.client.Logger
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.Request
import io.renbeza.client.Requests
import io.renbeza.client.domain.IntegratorEnvironment
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.meta.bundle2.AppResolver
import io.renbeza.client.meta.bundle2.ClientConnector
import io.renbeza.client.meta.message.ModuleId
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode.PUBLICATION

/**
 * The [ClientManager] of a client, created by [ClientImpl]: it follows the app's activities, holds
 * what the connect handshake tells the target app about the integrator, and reaches the Renbeza
 * target app through the [ClientConnector]. Its requests are the client's own request view.
 */
internal class RenbezaClientManager(private val handlers: RequestView<Action<*>>) : ClientManager, Requests by handlers {

    override val client: ClientImpl get() = handlers.client

    private val options: ClientOptions get() = client.clientOptions

    override val log: Logger get() = client.log

    // What the connect bundle sends about the integrator (bundle2.MessageBundles).

    val integratorId: String get() = options.integrator.id

    val merchant2: String get() = options.integrator.merchant

    /**
     * A copy, so the bundle writer can clear it after use without touching the integrator.
     */
    val secretCopy: CharArray get() = options.integrator.secret.let { secret -> CharArray(secret.size) { secret[it].toChar() } }

    val environment2: IntegratorEnvironment get() = options.integrator.environment

    val targetOrDefault: RenbezaTarget get() = options.integrator.target

    val label: String? get() = options.integrator.label

    override val descriptor: AppInfo by lazy(PUBLICATION) {
        AppInfo(options.application, options.integrator.merchant, options.integrator.id)
    }

    /**
     * Registers itself with the application when created, and is cleared on dispose.
     */
    val resumeTracker: ActivityTracker by lazy(PUBLICATION) { ActivityTracker(client) }

    val resumedState: Boolean? get() = resumeTracker.resumedState

    override val resumedActivity: Activity? get() = resumeTracker.activity

    override val resumed: Boolean get() = resumedState == true

    private val connector: ClientConnector by lazy(PUBLICATION) { ClientConnector.create(client) }

    /**
     * When the target app last answered a connect, or the targets were last resolved.
     */
    @Volatile
    private var lastUpdate: Long? = null

    /**
     * The code the manager's set-up ended with (ClientRegistry completes it once the targets are
     * resolved, whatever their outcome).
     */
    @Volatile
    var completion: Int? = null
        private set

    fun complete(code: Int) {
        completion = code
        lastUpdate = System.currentTimeMillis()
    }

    override fun sinceLastUpdate(unit: TimeUnit): Long? =
        lastUpdate?.let { unit.convert(System.currentTimeMillis() - it, TimeUnit.MILLISECONDS) }

    override fun targets(callback: CallerCallback<Set<RenbezaTargetApp>>) {
        callback.invoke(AppResolver(client).installedApps().toSet(), null)
    }

    override val quarantinedUntil: Long? get() = QuarantineState.quarantineEndTime

    override val dispatchingCallback: Int? get() = CallbackDispatcher.currentCallback()?.first

    override val mustRemainInBackground: Boolean get() = requested().any { it.mustRemainInBackground }

    /**
     * The same options keep this client; other options make a new client.
     */
    override fun withOptions(options: ClientOptions): Client =
        if (options == this.options) client else ClientRegistry.createClient(options)

    override fun connect(callback: CallerCallback<Capabilities>?) {
        connector.requestCapabilities { capabilities, failure ->
            lastUpdate = System.currentTimeMillis()
            callback?.invoke(capabilities, failure)
        }
    }

    override fun disconnect(reason: String) {
        connector.disconnectWithReason(reason)
    }

    /**
     * Disconnects for a reason the app itself gives, e.g. the system trimming its memory.
     */
    fun logDisconnect(source: String, reason: String) {
        client.log.i("Disconnecting: %s: %s", source, reason)
        disconnect("$source:$reason")
    }

    override val connected: Boolean get() = connector.isConnected()

    /**
     * The capabilities the target app gave on the current connection, null while not connected.
     */
    override val capabilities: ClientCapabilities? get() = connector.connection

    override val configured: Boolean? get() = capabilities?.let { it.terminal != null }

    override val authenticated: Boolean? get() = capabilities?.authenticated

    override val minSdkVersion: String get() = descriptor.minSdkVersion?.toString() ?: ""

    override fun timeSkew(unit: TimeUnit): Long? = client.manager?.let {
        val now = System.currentTimeMillis()
        unit.convert(it.toServerTime(now) - now, TimeUnit.MILLISECONDS)
    }

    /**
     * The client's two request managers, each knowing its own actions.
     */
    private val dispatchers: List<RequestDispatcher<*>>
        get() = listOfNotNull(client.transactionManager as? RequestDispatcher<*>, client.configManager as? RequestDispatcher<*>)

    /**
     * The action class whose message has this id, or null when neither manager knows it.
     */
    fun moduleClass(messageId: ModuleId?): Class<out Action<*>>? = dispatchers.firstNotNullOfOrNull { it.resolveType(messageId) }

    /**
     * The meta of an action type, from the manager that handles it.
     */
    fun getActionMeta(type: Class<*>): ActionMeta<*>? = dispatchers.firstNotNullOfOrNull { it.getActionMeta(type) }

    /**
     * The handler callbacks to the app run on: the client's thread.
     */
    fun callbackHandler(): Handler? = options.handler

    /**
     * Runs block with the client handler on the callback thread; false when there is no client
     * handler or the callback could not be posted.
     */
    fun dispatchCallback(clientHandler: ClientHandler?, kind: Int, block: (ClientHandler) -> Unit): Boolean {
        clientHandler ?: return false
        val handler = callbackHandler() ?: return false
        return CallbackDispatcher.post(handler, kind, null, 0, false) { block(clientHandler) }
    }

    override var disposed = false
        private set

    /**
     * Closes the connection and stops following the activities, then disposes the client, which
     * gives back the requests still pending. The app's own handlers are not closed.
     */
    override fun dispose(): List<Request> {
        disposed = true
        connector.disconnectWithReason("disposed")
        resumeTracker.clear(true)
        return client.dispose(0)
    }

    override fun toString() = "RenbezaClientManager[$integratorId; connected=$connected; disposed=$disposed]"
}
