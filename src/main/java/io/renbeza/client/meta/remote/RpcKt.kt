/*
 * Builds ActionReceiver instances from a context, either from a ProcessInfo or from a module name
 * and affiliation resolved through processInfo, with process enforcement on by default.
 * invokeWithReply runs a block on a receiver and catches any throwable, logging it at error level
 * and wrapping it as an ActionException. It then replies with the result or failure through the
 * action current at the start, and may report the failure.
 */
package io.renbeza.client.meta.remote

import android.content.Context
import android.util.Log

import androidx.annotation.AnyThread

import io.renbeza.client.meta.logging2.Loggable
import io.renbeza.client.meta.util.Affiliation
import io.renbeza.client.meta.util.ProcessInfo
import io.renbeza.client.meta.util.processInfo

/** Intentionally empty. */
@PublishedApi
internal fun prepare() {}

/**
 * Creates a new configured [ActionReceiver].
 */
@JvmOverloads
fun Context.createChannel(scope: Any, process: ProcessInfo, handlerOrLooper: Any? = null, logProvider: Loggable? = null, permission: String? = null, enforceProcess: Boolean = defaultEnforceProcess): ActionReceiver {
    // The handler or looper is passed before the scope, unlike this function's parameter order.
    return ActionReceiver(this, handlerOrLooper, scope, process, logProvider, permission, enforceProcess)
}

/**
 * Default enforcement policy.
 */
val defaultEnforceProcess: Boolean = true

/**
 * Creates a new configured [ActionReceiver] for the process described by [module] and [affiliation].
 */
@JvmOverloads
inline fun Context.createModuleChannel(scope: Any, module: String, affiliation: Affiliation, handlerOrLooper: Any? = null, logProvider: Loggable? = null, permission: String? = null, enforceProcess: Boolean = defaultEnforceProcess)
        = createChannel(scope, processInfo(module, affiliation), handlerOrLooper, logProvider, permission, enforceProcess)

/**
 * Runs [block] and replies its result, or its failure, to the current action, if any.
 *
 * **Thread Safety:** in general safe.
 */
@AnyThread
inline fun <T: ActionReceiver, S> T.invokeWithReply(cancelOnFailure: Boolean = false, @AnyThread block: T.() -> S?) : S? {
    var result: S? = null
    var failure: ActionException? = null
    // Read before the block runs, so the reply targets the action current at entry.
    val action = ActionTracker.currentAction()
    try {
        result = block()
    } catch (t: Throwable) {
        val affiliation = processInfo.affiliation
        log?.apply {
            if (isEnabledAt(Log.ERROR)) logEvent(t, "__7a7711480bbddeba3aee634e53834169f08873c900661958ceafd96d74768088__%s__1b98ce22e8b882a24b047a8c7358d911__%s", this@invokeWithReply, t)?.let { write(affiliation?.toString() ?: tag, Log.ERROR, it) }
        }
        // An ActionException passes through unchanged; anything else is wrapped, keeping the
        // original as its cause.
        failure = t.takeIf { it is ActionException } as? ActionException ?: ActionException("!reply", action, cause = t)
    }
    // With no current action, or a null from consume, handled falls back to true.
    val handled = action?.consume {
        // A block that returns null without throwing leaves both values null, so null is replied.
        Holder(context, processInfo, dispatcher, log = log).reply(it, result ?: failure)
        cancelOnFailure
    } ?: true
    // Failures are reported only when handled is true; none is rethrown, so callers get null.
    if (handled) failure?.let { reportFailure(it) }
    return result
}
