package io.renbeza.client

import androidx.annotation.AnyThread
import androidx.annotation.CheckResult
import io.renbeza.client.meta.DelicateRenbezaApi
import io.renbeza.client.meta.HandledThread
import kotlin.DeprecationLevel
import kotlin.ReplaceWith

/**
 * Generic request action.
 *
 * An action is a request whose result is later notified using a callback.
 *
 * @param R The result of the action.
 */
public interface Action<R> : FailureHandler {

    /**
     * Redeclared only to carry the HandledThread marker; the contract comes from FailureHandler.
     */
    @HandledThread
    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure)

    /**
     * Called once the request completes with a result, on the thread HandledThread designates.
     */
    @HandledThread
    public fun onSuccess(request: Request, result: R)

    /**
     * Callback method that awaits its response.
     */
    public interface AwaitingCallbackMethod : CallbackMethod

    /**
     * Marker for actions used from caller contexts.
     */
    public interface Caller

    /**
     * Generic callback for [Action] clients.
     *
     * @see Action
     */
    public interface Callback<T> {

        /**
         * Acceptance verdict.
         */
        @AnyThread public operator fun invoke(request: Request, value: T): Boolean

        /**
         * Acceptance verdict. Renamed for clarity.
         *
         * @see invoke
         */
        @AnyThread @Deprecated("As of 1.4.4, use Action.Callback.invoke", ReplaceWith("invoke"), DeprecationLevel.ERROR)
        public fun accept(request: Request, value: T): Boolean = invoke(request, value)

        /**
         * Requests immediate abortion of the underlying request.
         *
         * @return Whether this abort succeeded.
         */
        @AnyThread @CheckResult @DelicateRenbezaApi
        public fun abort(request: Request, detailedCode: Int, reason: String?): Boolean =
                abort(request, detailedCode, reason, null)

        /**
         * Requests immediate abortion of the underlying request, with an additional [onAbort] callback.
         *
         * @return Whether this abort succeeded.
         */
        @AnyThread @CheckResult @DelicateRenbezaApi
        public fun abort(request: Request, detailedCode: Int, reason: String?, onAbort: RequestHandlerOnAbort?): Boolean

        /**
         * The response expiry time, in milliseconds.
         */
        public fun expires(): Long

        /**
         * The command code this callback responds to.
         */
        public fun responseTo(): Int

    }

    /**
     * Callback which also processes chunks.
     */
    public interface ChunkableCallback<T> : Callback<T>, Chunkable {
        /**
         * Redeclared so that chunk processing, like the other callback methods, may be invoked
         * from any thread.
         */
        @AnyThread
        override fun processChunk(current: ChunkedList.Chunk): Boolean
    }

}
