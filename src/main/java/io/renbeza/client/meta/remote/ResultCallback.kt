package io.renbeza.client.meta.remote

import io.renbeza.client.meta.util.RemoteInterface

/**
 * R is contravariant, so a callback for a supertype can receive a subtype result.
 */
@RemoteInterface
interface ResultCallback<in R, S> {

    /** The state passed to the callback when no other state is given, e.g. on timeout. */
    val initialState: S?

    /** The fallback that's supposed to be passed to the callback in case of an error. */
    val cachedState: S?

    operator fun invoke(result: R?, state: S?)

}
