package io.renbeza.client.meta.dispatch

import android.os.Handler
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Creates [Handler]s whose message callbacks are dispatched through a [CoroutineDispatcher].
 */
internal object HandlerFactory {

    /**
     * Creates and returns a new handler that dispatches its message callbacks with [dispatcher]
     * in [context].
     *
     * @param context The [CoroutineContext] the [Handler] callbacks are dispatched in.
     * @param dispatcher The [CoroutineDispatcher] that is used for [Handler] callbacks.
     * @param name The custom name of the created [Handler].
     * @param threadNaming Passed on to the created [ThreadHandler].
     * @return the newly created handler.
     */
    fun createHandler(
        context: CoroutineContext,
        dispatcher: CoroutineDispatcher,
        name: String,
        threadNaming: Boolean
    ): Handler = CoroutineHandler(context, dispatcher, name, threadNaming)

}
