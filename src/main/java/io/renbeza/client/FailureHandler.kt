/*
 * Adapts any failure callback into a FailureHandler: Factory.of passes an existing FailureHandler
 * through unchanged and otherwise wraps the callback in an anonymous handler that forwards each
 * onFailure call with the same arguments.
 */
package io.renbeza.client

import io.renbeza.client.meta.HandledThread

import kotlin.jvm.JvmStatic

/**
 * A callback for [failed requests][Failure].
 * */
public fun interface FailureHandler : FailureHandlerOnFailure {

    @HandledThread
    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure)

    companion object Factory {
        /**
         * Returns [onFailure] itself when it already is a [FailureHandler]; otherwise wraps it.
         */
        @JvmStatic
        fun of(@HandledThread onFailure: FailureHandlerOnFailure): FailureHandler {
            // Returning the same instance keeps repeated calls from stacking one wrapper inside
            // another.
            if (onFailure is FailureHandler) {
                return onFailure
            }
            return object : FailureHandler {
                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                    onFailure.onFailure(manager, request, failure)
                }

                /**
                 * Uses the wrapper's identity hash, so two wrappers print differently.
                 */
                override fun toString() = "FailureHandler[${System.identityHashCode(this)}]"
            }
        }
    }
}
