/*
 * A read-only view of one service connection, as returned by
 * ServiceConnectionCallbacks.onConnected: the component it reaches, the IBinder it received, and
 * its bound, started, connected and disposed state.
 */
package io.renbeza.client.meta.connection

import android.content.ComponentName
import android.os.IBinder
import io.renbeza.client.meta.util.Disposable
import io.renbeza.client.meta.util.Named

interface ServiceBinding : Named, Disposable {

    val component: ComponentName

    val isBound: Boolean

    val isStarted: Boolean

    val binder: IBinder

    val connected: Boolean

    override val disposed: Boolean

    override val name: String

}
