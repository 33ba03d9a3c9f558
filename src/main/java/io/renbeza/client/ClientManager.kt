package io.renbeza.client

import android.app.Activity
import androidx.annotation.AnyThread
import androidx.annotation.RequiresApi
import io.renbeza.client.meta.DelicateRenbezaApi
import io.renbeza.client.meta.HandledThread
import java.util.concurrent.TimeUnit
import java.util.function.Consumer

interface ClientManager : LogProvider, Requests {

    val client: Client

    /**
     * Retrieves the available Renbeza target apps.
     *
     * @param[callback] The callback receiving the targets.
     */
    @AnyThread
    fun targets(@HandledThread callback: CallerCallback<Set<RenbezaTargetApp>>)

    val quarantinedUntil: Long?

    /**
     * Time since the last update in the given [unit], or `null` if not known.
     */
    fun sinceLastUpdate(unit: TimeUnit = TimeUnit.MILLISECONDS): Long?

    val dispatchingCallback: Int?

    val mustRemainInBackground: Boolean

    val resumedActivity: Activity?

    val resumed: Boolean

    /**
     * Returns a Client for the given options; marked delicate, so callers must opt in.
     */
    @DelicateRenbezaApi
    fun withOptions(options: ClientOptions): Client

    /**
     * Attempts to connect to the Renbeza Target App, passing the failure, if any, to [callback].
     */
    @Deprecated(
        "As of 1.5.1, use ClientManager.connect(CallerCallback)",
        ReplaceWith("connect { capabilities, failure -> }")
    )
    /**
     * Needs API 24 for java.util.function.Consumer.
     */
    @AnyThread
    @RequiresApi(24)
    fun connect(
        @HandledThread
        callback: Consumer<Failure?>) {
        // The capabilities are dropped; only the failure reaches the consumer.
        connect { failure: Failure? -> callback.accept(failure) }
    }

    /**
     * Attempts to connect to the Renbeza Target App, passing the failure, if any, to [callback].
     */
    @Deprecated(
        "As of 1.5.1, use ClientManager.connect(CallerCallback)",
        ReplaceWith("connect { capabilities, failure -> }")
    )
    @AnyThread
    fun connect(
        @HandledThread
        callback: ((Failure?) -> Unit)) {
        // Adapts to the CallerCallback form, discarding capabilities.
        connect { _, failure -> callback(failure) }
    }

    /**
     * Attempts to connect to the Renbeza Target App, passing the capabilities or the failure to [callback].
     */
    @AnyThread
    fun connect(@HandledThread callback: CallerCallback<Capabilities>? = null)

    /**
     * Disconnects from the Renbeza Target App for the given [reason].
     */
    @AnyThread
    fun disconnect(reason: String)

    /**
     * Disposes this manager, returning the pending [Request]s.
     */
    fun dispose(): List<Request>

    /**
     * True once this [manager][ClientManager] is disposed.
     */
    val disposed: Boolean

    /**
     * Time skew in the given [unit], or `null` if not known.
     */
    fun timeSkew(unit: TimeUnit = TimeUnit.MILLISECONDS): Long?

    /**
     * The minimum SDK version.
     */
    val minSdkVersion: String

    /**
     * True if a connection is established to a Renbeza Target App, false if not.
     */
    val connected: Boolean

    val descriptor: Descriptor

    /**
     * Whether the caller app is configured, or `null` if not known.
     */
    val configured: Boolean?

    val authenticated: Boolean?

    val capabilities: Capabilities?

    override val processing: Boolean
}
