package io.renbeza.client

import android.content.Context
import androidx.annotation.AnyThread
import io.renbeza.client.meta.DelicateRenbezaApi
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.dispatch.ClientRegistry
import java.util.concurrent.Callable

/**
 * Entry for acquiring and creating [Client] instances.
 */
public object Renbeza {

    /**
     * Attempts to create a [Client] instance targeting the most appropriate *White Label* App.
     *
     * @param context any suitable context, such as `this`, `applicationContext`, or `baseContext`.
     * @param targetApps the target apps to choose from.
     * @param onTargets sources or transforms the target apps to be used.
     * @param callback receives the resulting [Client].
     */
    @DelicateRenbezaApi
    @JvmStatic
    @AnyThread
    public fun clientForTarget(
        context: Context,
        targetApps : Collection<RenbezaTargetApp>,
        @HandledThread
        onTargets: RenbezaOnTargetApps,
        @HandledThread
        callback: CallerCallback<Client>
    ): Unit = ClientRegistry.discoverClient(context, targetApps, null, onTargets, callback)

    /**
     * Attempts to create a [Client] instance targeting the most appropriate *White Label* App.
     *
     * @param context any suitable context, such as `this`, `applicationContext`, or `baseContext`.
     * @param targetApp the single target app to choose from.
     * @param onTargets sources or transforms the target apps to be used.
     * @param callback receives the resulting [Client].
     */
    @DelicateRenbezaApi
    @JvmStatic
    @AnyThread
    public fun clientForTarget(
        context: Context,
        targetApp: RenbezaTargetApp,
        @HandledThread
        onTargets: RenbezaOnTargetApps,
        @HandledThread
        callback: CallerCallback<Client>
    ): Unit = clientForTarget(context, listOf(targetApp), onTargets, callback)

    /**
     * Attempts to create a [Client] instance targeting the most appropriate *White Label* App.
     *
     * @param context any suitable context, such as `this`, `applicationContext`, or `baseContext`.
     * @param label label used to filter the target apps.
     * @param onTargets sources or transforms the target apps to be used.
     * @param callback receives the resulting [Client].
     */
    @DelicateRenbezaApi
    @JvmStatic
    @AnyThread
    public fun clientForTarget(
        context: Context,
        label: String,
        @HandledThread
        onTargets: RenbezaOnTargetApps,
        @HandledThread
        callback: CallerCallback<Client>
    ): Unit = ClientRegistry.discoverClient(context, null, label, onTargets, callback)

    /**
     * Attempts to create a [Client] instance targeting the most appropriate *White Label* App.
     *
     * @param context any suitable context, such as `this`, `applicationContext`, or `baseContext`.
     * @param onTargets sources or transforms the target apps to be used.
     * @param callback receives the resulting [Client].
     */
    @DelicateRenbezaApi
    @JvmStatic
    @AnyThread
    public fun clientForTarget(
        context: Context,
        @HandledThread
        onTargets: RenbezaOnTargetApps,
        @HandledThread
        callback: CallerCallback<Client>
    ): Unit = ClientRegistry.discoverClient(context, null, null, onTargets, callback)

    /**
     * Attempts to retrieve and return a previously created [Client] session instance.
     *
     * @return acquired `Client` instance
     * @see clientOrNull
     * @see clientOrNew
     */
    @JvmStatic
    @AnyThread
    public fun client(): Client = ClientRegistry.requireSession()

    /**
     * @see clientOrNull
     */
    @Deprecated("As of 1.5.5, use clientOrNull", ReplaceWith("clientOrNull()"))
    @JvmStatic
    @AnyThread
    public fun clientIfExists(): Client? = clientOrNull()

    /**
     * Attempts to retrieve and return a previously created [Client] session instance.
     *
     * @return acquired `Client` instance or `null` if not available.
     * @see client
     * @see clientOrNew
     */
    @JvmStatic
    @AnyThread
    public fun clientOrNull(): Client? = ClientRegistry.findSession()

    /**
     * Retrieves an existing [Client] session instance if one exists.
     *
     * If not, a new `Client` instance is created and returned.
     *
     * @param clientOptionsProvider provides the options for a new [Client]
     * @return acquired or new [Client] instance
     */
    @JvmStatic
    @AnyThread
    public fun clientOrNew(clientOptionsProvider: Callable<ClientOptions>): Client {
        // Defers `call()` to the lambda overload, so the provider runs only if the registry
        // decides a new client is needed.
        return clientOrNew { clientOptionsProvider.call() }
    }

    /**
     * Retrieves an existing [Client] session instance if one exists.
     *
     * If not, a new `Client` instance is created and returned.
     *
     * @param options provides the options for a new [Client]
     * @return acquired or new [Client] instance
     */
    @AnyThread
    public fun clientOrNew(options: () -> ClientOptions): Client {
        // The options lambda is passed unevaluated, so an existing session can be returned without
        // building options.
        return ClientRegistry.getOrCreateClientLazy(options)
    }

    /**
     * Configures (or creates and configures) a [Client] instance.
     *
     * It is recommended that `Client` instances are **retained** for later use (check [clientOrNull])
     * and, if absolutely necessary, manually [disposed][ClientManager.dispose].
     *
     * @param options construction parameters for the [Client]
     * @return acquired or new [Client] instance
     */
    @DelicateRenbezaApi
    @JvmStatic
    @AnyThread
    public fun clientWithOptionsOrNew(options: ClientOptions): Client
            = ClientRegistry.getOrCreateClient(options)

    /**
     * Creates a new [Client] instance.
     *
     * @param options construction parameters for the [Client]
     * @return newly created [Client] instance
     * @see clientOrNull
     */
    @JvmStatic
    @AnyThread
    public fun newClient(options: ClientOptions): Client
        = ClientRegistry.createClient(options)

    /**
     * Disposes the [ClientManager] of the [clientOrNull] session, if any.
     *
     * @return reference to the [Renbeza] instance
     */
    @JvmStatic
    @AnyThread
    public fun disposeClient(): Renbeza = apply {
        // Does nothing when no session exists, so calling it twice or before any client is created
        // is harmless.
        clientOrNull()?.clientManager?.dispose()
    }

}
