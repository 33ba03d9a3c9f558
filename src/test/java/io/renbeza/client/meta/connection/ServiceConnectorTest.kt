package io.renbeza.client.meta.connection

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import io.renbeza.client.meta.logging2.Logs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Binding to the payment app's service, as the client does before any request. */
@RunWith(RobolectricTestRunner::class)
class ServiceConnectorTest {

    private class Binding(override val component: ComponentName, override val binder: IBinder) : ServiceBinding {
        override val isBound = true
        override val isStarted = false
        override val connected = true
        override val disposed = false
        override val name = "binding"
    }

    private val callbacks = object : ServiceConnectionCallbacks<Binding> {
        override fun onConnected(connector: ServiceConnector<Binding>, remoteName: ComponentName, service: IBinder) = Binding(remoteName, service)

        override fun onDisconnected(connector: ServiceConnector<Binding>, remoteName: ComponentName?, connection: Binding?, reason: Any): Exception? =
                reason as? Exception
    }

    private val app: Application = RuntimeEnvironment.getApplication()

    private val server = ComponentName("io.renbeza", "io.renbeza.ServerService")

    @Test
    fun bindsTheServiceAndHandsOverItsBinder() {
        val binder = Binder()
        shadowOf(app).setComponentNameAndServiceForBindService(server, binder)
        val connector = ServiceConnector.create(app, Logs.log, Intent().setComponent(server), callbacks)

        var result: Triple<ComponentName?, Binding?, Exception?>? = null
        connector.connect { name, connection, error -> result = Triple(name, connection, error) }
        ShadowLooper.idleMainLooper()

        assertEquals(server, result!!.first)
        assertSame(binder, result!!.second!!.binder)
        assertNull(result!!.third)
        assertTrue(connector.connected)
    }
}
