package io.renbeza.client.meta.remote

import io.renbeza.client.meta.util.RemoteInterface

/**
 * Unlike ResultCallback, only a state is delivered, never a result.
 */
@RemoteInterface
interface StateCallback<S> {

    /** The state passed to the callback on timeout. */
    val initialState: S?

    /** The fallback that's supposed to be passed to the callback in case of an error. */
    val cachedState: S?

    operator fun invoke(state: S?)

}
