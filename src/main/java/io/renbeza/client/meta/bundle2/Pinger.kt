/*
 * Sends periodic keep-alive pings on a client connection while no quarantine session exists, and
 * fails the connection when it stays idle or a ping reply carries an error. restart posts a first
 * ping after a delay set by the stickiness level. Each reply that comes back while the connection
 * is not open schedules the next ping one count higher, after the normal interval. currentPing,
 * cancelTask and disposed are changed under the monitor, and a Ping acts only while it is still
 * the current one.
 */
package io.renbeza.client.meta.bundle2

import android.util.Log.WARN
import io.renbeza.client.ClientStickiness
import io.renbeza.client.meta.dispatch.ClearableStat
import io.renbeza.client.meta.keys.LevelSet
import io.renbeza.client.meta.keys.Modules
import io.renbeza.client.meta.message.MessageBridge
import io.renbeza.client.meta.util.Named
import io.renbeza.client.meta.util.formatNamed
import io.renbeza.client.meta.util.named
import io.renbeza.client.meta.util.synchronize
import unnamed.Rescheduler
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.MINUTES

class Pinger(
        private val connection: ClientConnection,
        private val bridge: MessageBridge,
        private val interval: Long = 20000, // ms
        private val timeout: Long = 5000, // ms
        private val maxIdle: Int = 4 // pings before the connection is failed as idle
) : ClearableStat {


    override var disposed = false; private set
    private val monitor: Named = named(connection.name)

    /**
     * Compared by identity in Ping.isCurrent, so replacing or nulling it makes any earlier Ping,
     * or its late reply, do nothing.
     */
    private var currentPing: Ping? = null
    private var cancelTask: Runnable? = null

    private val log get() = bridge.log


    override fun toString() = formatNamed("Pinger", connection.connector.connectedPackage, stickinessTimeout(), interval, currentPing, maxIdle)


    fun restart() {
        synchronized(monitor) {
            // cancelTask is not nulled here; it is overwritten only if a new ping is scheduled.
            cancelTask?.apply { bridge.cancelTask(this) }
            val delay = stickinessTimeout()
            // A null delay (stickiness NONE) or an existing quarantine session leaves no ping
            // pending.
            if(delay != null && hasNoSession()) {
                schedulePing(0, delay)
            }
        }
    }

    /**
     * Gives the first-ping delay in milliseconds, for example LOW gives 9 * 60 * 1000 = 540000 ms.
     */
    private fun stickinessTimeout(): Long? {
        return when (connection.stickiness2) {
            ClientStickiness.NONE    -> null
            ClientStickiness.LOW     -> 9 * 60 * 1000L
            ClientStickiness.MEDIUM  -> 59 * 60 * 1000L
            ClientStickiness.HIGH    -> 179 * 60 * 1000L
            ClientStickiness.MAXIMUM -> 419 * 60 * 1000L
        }
    }

    private fun hasNoSession() = connection.connector.client.clientManager.quarantineSession == null

    private fun schedulePing(count: Int, interval: Long = this.interval) {
        // The connection's last activity is captured now and shown in the idle failure message.
        val ping = Ping(count, connection.lastActivity(), connection.targetName)
        val task = bridge.postDelayed(interval, "P$count=>") {
            ping.runPing()
        }
        // If posting fails, currentPing keeps its old value and the pinger is handed to
        // Rescheduler.
        if (task != null) {
            cancelTask = task
            currentPing = ping
        } else {
            Rescheduler.reschedule(this)
        }
    }

    override fun clear(clear: Boolean) {
        synchronized(monitor) {
            disposed = true
            cancelTask?.apply { bridge.cancelTask(this); cancelTask = null }
            currentPing = null
        }
    }

    private inner class Ping(val count: Int, val timestamp: Long, val id: String?) {

        private fun isCurrent() = !disposed && !connection.disposed && currentPing === this && hasNoSession()

        fun runPing() {
            synchronize(monitor) {
                if (!isCurrent()) return@synchronize
                val id = connection.targetName
                when {
                    this@Ping.id != null && this@Ping.id != id -> log.write(WARN, "Ignoring ping with different id: %s != %s -> %s", id, this@Ping.id, this)
                    // With maxIdle 4, pings 0 to 3 are sent, and the ping with count 4 fails the
                    // connection without sending.
                    count >= maxIdle                           -> connection.fail(490, 70, "connection idle for ${MINUTES.convert(System.currentTimeMillis() - timestamp, MILLISECONDS)}m: ${id ?: "no id"}", false)
                    // A request is sent only when there is an id and the connection is not open;
                    // any other case falls to restart.
                    id != null && connection.isOpen.not()      -> connection.request(LevelSet.instance.pingRequest(), Modules.acquirerStoreKeys, true, timeout) { id2, ex ->
                        synchronize(monitor) {
                            when {
                                // An open connection counts as busy, so the pinger restarts from
                                // count 0.
                                connection.isOpen                  -> {
                                    log?.write("Ignoring ping reply, connection is busy: %s -> %s", id2 ?: ex, this)
                                    restart()
                                }
                                isCurrent().not()                  -> {}
                                id != id2                          -> log.write(WARN, "Ignoring ping response with different id: %s != %s -> %s", id, id2, this)
                                // An error while not connected falls through to the next case and
                                // schedules the next ping.
                                ex != null && connection.connected -> connection.fail(490, 80, "connection invalid: $id - $ex", false)
                                else                               -> schedulePing(count + 1)
                            }
                        }
                    }
                    else                                       -> restart()
                }
            }
        }

        override fun toString() = formatNamed("Ping", count, timestamp, id)
    }
}
