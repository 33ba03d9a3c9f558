package io.renbeza.client.meta.connection

import android.content.ComponentName
import android.os.IBinder
import androidx.annotation.AnyThread
import androidx.annotation.MainThread

/**
 * Receives connect and disconnect events from a ServiceConnector and turns a raw binder into a
 * typed binding.
 */
interface ServiceConnectionCallbacks<out C: ServiceBinding> {

    /**
     * Called if the wrapped [Service] could not be started
     * or could not be bound to the current context.
     */
    @AnyThread
    fun onDisconnected(connector: ServiceConnector<@UnsafeVariance C>, remoteName: ComponentName?, connection: @UnsafeVariance C?, reason: Any): Exception?

    /**
     * Called when the service was started and bound if not already done.
     * @return a valid binding representing the connection
     */
    @MainThread
    fun onConnected(connector: ServiceConnector<@UnsafeVariance C>, remoteName: ComponentName, service: IBinder): C

}
