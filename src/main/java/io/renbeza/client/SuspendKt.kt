/*
 * Turns callback-based client calls into suspend functions that return an Outcome. The central
 * helper, toOutcome, suspends the caller in a cancellable coroutine and resumes it with the first
 * outcome the callback delivers. The public wrappers on Renbeza, Client, ClientManager and Manager
 * each route through toOutcome. Some Client wrappers forward to their clientManager. The
 * deprecated boolean checks reduce a readiness outcome to true or false. The remaining helpers
 * cancel a job with an abort cause, convert thrown errors into outcomes, and build a Handler over
 * a coroutine dispatcher.
 */
package io.renbeza.client

import android.content.Context
import android.os.Handler
import androidx.annotation.CheckResult
import io.renbeza.client.meta.DelicateRenbezaApi
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.InternalRenbezaApi
import io.renbeza.client.meta.dispatch.CoroutineHandler
import io.renbeza.client.meta.dispatch.OutcomeFactory
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Default thread name used by both newHandler overloads when none is given.
 */
const val DEFAULT_COROUTINE_THREAD_NAME: String = "renbeza-coroutine-thread"

@CheckResult
@InternalRenbezaApi
@PublishedApi
internal suspend inline fun <R, reified T> R.toOutcome(crossinline block: R.(CallerCallback<T>) -> Unit): Outcome<T> {
    // If block never invokes the callback, the caller stays suspended until its coroutine is
    // cancelled.
    return suspendCancellableCoroutine { continuation ->
        block(this, object : CallerCallback<T> {
            // The callback may fire after cancellation or more than once. The isActive check below
            // drops such calls, because resuming a continuation that is already resumed would
            // throw.
            override fun invoke(value: T?, failure: Failure?) {
                // The reified T supplies the runtime class to outcomeOf, which is why toOutcome
                // and its callers must be inline or concrete.
                val outcome = outcomeOf(T::class.java, value, failure)
                // Cancellation after the outcome arrived needs no cleanup.
                if (continuation.isActive) continuation.resume(outcome) {}
            }
        })
    }
}

@CheckResult
suspend fun Renbeza.clientForTarget(context: Context, @HandledThread onTargets: RenbezaOnTargetApps): Outcome<Client> {
    return toOutcome { Renbeza.clientForTarget(context, onTargets, it) }
}

@CheckResult
suspend fun Renbeza.clientForTarget(context: Context, targetApps: Collection<RenbezaTargetApp>, @HandledThread onTargets: RenbezaOnTargetApps): Outcome<Client> {
    return toOutcome { Renbeza.clientForTarget(context, targetApps, onTargets, it) }
}

@CheckResult
suspend fun Renbeza.clientForTarget(context: Context, targetApp: RenbezaTargetApp, @HandledThread onTargets: RenbezaOnTargetApps): Outcome<Client> {
    // Wraps the single target in a one-element list and reuses the collection form of the callback
    // API.
    return toOutcome { Renbeza.clientForTarget(context, listOf(targetApp), onTargets, it) }
}

@CheckResult
suspend fun Renbeza.clientForTarget(context: Context, label: String, @HandledThread onTargets: RenbezaOnTargetApps): Outcome<Client> {
    return toOutcome { Renbeza.clientForTarget(context, label, onTargets, it) }
}

@CheckResult
suspend fun Client.connect(): Outcome<Capabilities> {
    return toOutcome { clientManager.connect(it) }
}

@CheckResult
suspend fun ClientManager.connect(): Outcome<Capabilities> {
    return toOutcome { connect(it) }
}

@CheckResult
suspend fun Client.readiness(): Outcome<Readiness> {
    return clientManager.readiness()
}

@CheckResult
suspend fun ClientManager.readiness(): Outcome<Readiness> {
    return toOutcome { this.readiness(it) }
}

@CheckResult
suspend fun Client.targets(): Outcome<Set<RenbezaTargetApp>> {
    return clientManager.targets()
}

@CheckResult
suspend fun ClientManager.targets(): Outcome<Set<RenbezaTargetApp>> {
    return toOutcome { targets(it) }
}

@Deprecated("As of 1.5.4, use readiness().result?.ready == true", ReplaceWith("readiness().result?.ready == true"), DeprecationLevel.WARNING)
@CheckResult
suspend fun Client.ready(): Boolean {
    return clientManager.ready()
}

@Deprecated("As of 1.5.4, use readiness().result?.ready == true", ReplaceWith("readiness().result?.ready == true"))
@CheckResult
suspend fun ClientManager.ready(): Boolean {
    // Yields true only when readiness succeeded with a non-null result whose ready flag is true. A
    // failed outcome yields false rather than an error.
    return readiness().result?.ready == true
}

@Deprecated("As of 1.5.4, use readiness().result?.authenticated == true", ReplaceWith("readiness().result?.authenticated == true"), DeprecationLevel.WARNING)
@CheckResult
suspend fun Client.authenticated(): Boolean {
    return clientManager.authenticated()
}

@Deprecated("As of 1.5.4, use readiness().result?.authenticated == true", ReplaceWith("readiness().result?.authenticated == true"))
@CheckResult
suspend fun ClientManager.authenticated(): Boolean {
    // Same reduction as ready, using the authenticated flag, so a failure also reads as false.
    return readiness().result?.authenticated == true
}

@CheckResult
suspend fun <A : Action<*>> Manager<A>.requestFor(action: A, requestCode: Long? = null): Outcome<Request> {
    return toOutcome { this.requestFor(action, requestCode, it) }
}

@DelicateRenbezaApi
fun Job.abort(detailedCode: Int, reason: String? = null, onAbort: RequestHandlerOnAbort? = null): Boolean {
    // Returns false without cancelling when the job has already completed or been cancelled.
    if (isActive) {
        // The AbortException carries the code, reason and onAbort handler as the job's
        // cancellation cause.
        cancel(AbortException(detailedCode, reason, onAbort = onAbort))
        return true
    }
    return false
}

@CheckResult
@InternalRenbezaApi
suspend inline fun <reified T> callCatching(crossinline call: suspend () -> T): Outcome<T> {
    return try {
        outcomeOf(T::class.java, call(), null)
    } catch (throwable: Throwable) {
        OutcomeFactory.toOutcome(throwable = throwable)
    }
}

@DelicateRenbezaApi
@CheckResult
fun CoroutineContext.newHandler(dispatcher: CoroutineDispatcher, name: String = DEFAULT_COROUTINE_THREAD_NAME, threadNaming: Boolean = true): Handler {
    return CoroutineHandler(this, dispatcher, name, threadNaming)
}

@DelicateRenbezaApi
@CheckResult
fun CoroutineScope.newHandler(dispatcher: CoroutineDispatcher, name: String = DEFAULT_COROUTINE_THREAD_NAME, threadNaming: Boolean = true): Handler {
    // Uses this scope's coroutineContext, so the handler is tied to the scope's job and elements.
    return coroutineContext.newHandler(dispatcher, name, threadNaming)
}
