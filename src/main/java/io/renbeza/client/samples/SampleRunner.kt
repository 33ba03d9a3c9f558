/*
 * Runs queued suites of sample lambdas one at a time, posting each step onto its own handler. add
 * appends titled suites and counts their samples. run resets results, creates the handler and
 * client options, then calls scheduleNext, which posts runNext. runNext takes the next sample,
 * refilling from suites, and passes it a rising index and the previous produced value;
 * SampleClientHandler.onFinal or a null result continues the chain. When nothing is left, finish
 * logs every request, clears the shared state and may dispose the client.
 */
package io.renbeza.client.samples

import android.content.Context
import android.os.Handler
import android.util.Log
import androidx.annotation.AnyThread
import io.renbeza.client.Client
import io.renbeza.client.ClientOptions
import io.renbeza.client.Handled
import io.renbeza.client.LogOptions
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.RequestState
import io.renbeza.client.Renbeza
import io.renbeza.client.domain.Integrator
import io.renbeza.client.newHandler
import java.io.Closeable
import java.util.LinkedHashMap
import java.util.LinkedList
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object SampleRunner : Handled {

    /**
     * Only FIRST and ALL change behaviour here: FIRST disposes the default client in run when no
     * samples were added, and ALL disposes the used client in finish.
     */
    enum class DisposeClient {
        NEVER, FIRST, EXISTING, ALL
    }

    @JvmStatic
    @AnyThread
    @JvmOverloads
    fun add(title: String = "samples", vararg sample: (Client, Long, Any?) -> Boolean?): SampleRunner {
        return add(sample.toList(), title)
    }

    @JvmStatic
    @AnyThread
    @JvmOverloads
    fun add(samples: List<(Client, Long, Any?) -> Boolean?>, title: String = "samples"): SampleRunner {

        // Created lazily because finish nulls suites, so the next add after a run starts a fresh
        // queue.
        if (suites == null) {
            suites = LinkedList()
        }

        // Copied into a mutable list because runNext removes samples from it as they run.
        suites?.add(title to ArrayList(samples))

        // total is only ever increased, finish included, so it counts every sample added across
        // runs.
        total += samples.size

        return this

    }

    @AnyThread
    @JvmOverloads
    fun run(context: Context, integrator: Integrator, disposeClient: DisposeClient? = null, outputType: OutputType<*> = OutputTypes.JSON): Client {
        // Recreated on each run; finish sets it back to null.
        results = LinkedHashMap()
        handler = newHandler("sample-runner", true)
        // newOptions calls ensureHandler, so the worker handler exists before any client is
        // created.
        clientOptions = newOptions(context, integrator, outputType)
        if (disposeClient != null) {
            disposeMode = disposeClient
        }
        when (disposeMode) {
            DisposeClient.NEVER -> {
            }
            DisposeClient.FIRST -> {
                // total is zero only when nothing was added, and in that case the default client
                // is disposed before scheduling.
                if (total == 0) {
                    Renbeza.disposeClient()
                }
            }
            DisposeClient.EXISTING -> {
            }
            DisposeClient.ALL -> {
            }
        }
        // Passing null makes scheduleNext build a client from clientOptions, and that client is
        // returned.
        return scheduleNext(null, null)
    }

    var clientOptions: ClientOptions? = null

    var suites: MutableList<Pair<String, MutableList<(Client, Long, Any?) -> Boolean?>>>? = null

    var pendingSamples: MutableList<(Client, Long, Any?) -> Boolean?>? = null

    /**
     * Keys are request codes or sample indexes; values are a RequestState, a Failure or an
     * Exception.
     */
    var results: MutableMap<Long, Any?>? = null

    override var handler: Handler? = null

    var total = 0
        private set

    var index = 0L

    val defaultHandler = SampleClientHandler()

    var disposeMode: DisposeClient = DisposeClient.FIRST

    /**
     * Reuses workerHandler while its looper thread is alive; otherwise creates and stores a new
     * one.
     */
    fun ensureHandler(): Handler {
        var handler = workerHandler
        val thread = handler?.looper?.thread
        if (thread != null && thread.isAlive) {
            return handler!!
        }
        handler = newHandler()
        workerHandler = handler
        return handler
    }

    fun createClient(): Client {
        val client = Renbeza.clientWithOptionsOrNew(clientOptions)
        client.log("SampleRunner - created new client: %s", client)
        return client

    }

    fun newOptions(context: Context, integrator: Integrator, outputType: OutputType<*>): ClientOptions {
        return object : ClientOptions(context, integrator) {
            override val logOptions = LogOptions(Log.VERBOSE, outputType)
            override val clientHandler = defaultHandler
            override val requestHandler = defaultHandler
            override val failureHandler = defaultHandler
            override val handler = ensureHandler()
        }
    }

    fun scheduleNext(client: Client?, produced: Any?): Client {
        val nextClient: Client = client ?: createClient()
        // When handler is null, as after finish, nothing is posted, but a client is still returned
        // and is created if none was given.
        handler?.post {
            runNext(nextClient, produced)
        }
        return nextClient
    }

    fun runNext(client: Client, produced: Any?) {
        // An exhausted suite is replaced by the next one, and the taken suite is removed from
        // suites.
        var next: ((Client, Long, Any?) -> Boolean?)? = pendingSamples?.removeFirstOrNull()
        if (next == null) {
            suites?.removeFirstOrNull()?.let {
                val (title, samples) = it
                pendingSamples = samples
                client.log("SampleRunner - running samples: '%s': %s", title, client)
                next = samples.removeFirstOrNull()
            }
        }
        // Incremented also on the call that finds no sample and is never reset: with two samples,
        // the calls get 1, 2 and 3, and finish logs 3-1 = 2.
        val index = ++this.index
        if (next == null) {
            finish(client, produced)
        } else {
            client.log("SampleRunner - running sample: %d", index)
            try {
                val result = next?.invoke(client, index, produced)
                // A null result means the sample started no request, so the runner schedules the
                // next one itself with no produced value; a non-null result leaves continuation to
                // onFinal.
                if (result == null) {
                    client.log("SampleRunner - skipped sample: %s", index)
                    scheduleNext(client, null)
                }
            } catch (e: Exception) {
                client.log(e, "SampleRunner - exception: %s = %s", index, e)
                // The exception is stored under the sample index, and the chain advances only if
                // that index had no result yet.
                if (results?.get(index) == null) {
                    results?.put(index, e)
                    scheduleNext(client, e)
                }
            }
        }
    }

    fun finish(client: Client, produced: Any?) {
        client.log("SampleRunner - samples completed: %s -> %d: %s", client, index-1, produced)
        // Failures are looked up by request code in results, which must happen before results is
        // cleared below.
        client.clientManager.forEach { request ->
            if (request.state == RequestState.SUCCEEDED) {
                client.log("SampleRunner - processed sample: %s = %s", request.requestCode ?: "no code", request)
            } else {
                val failure = request.requestCode?.toLong()?.let { code -> results?.get(code) }
                client.log.err(null, "SampleRunner - processed sample: %s = %s: %s", request.requestCode ?: "no code", request, failure
                        ?: "failure")
            }
        }
        (handler as? Closeable)?.close()
        // With handler null, later scheduleNext calls post nothing until run is called again.
        handler = null
        results = null
        pendingSamples = null
        suites = null
        // disposeMode survives finish, so a mode passed to run stays in effect for later runs.
        if (disposeMode == DisposeClient.ALL) {
            client.clientManager.dispose()
            client.log("SampleRunner - disposed used client: %s", client)
        }
    }

    override fun toString(): String {
        return "SampleRunner[$index/$total]"
    }

    var workerHandler: Handler? = null

}
