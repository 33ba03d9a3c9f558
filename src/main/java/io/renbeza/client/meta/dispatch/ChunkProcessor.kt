package io.renbeza.client.meta.dispatch

import android.util.Log
import androidx.annotation.CallSuper
import io.renbeza.client.Chunkable
import io.renbeza.client.ChunkedList
import io.renbeza.client.Request
import io.renbeza.client.Tier
import io.renbeza.client.meta.message.ChunkList
import io.renbeza.client.meta.message.Envelope
import io.renbeza.client.meta.util.Disposable
import kotlin.math.sign

/**
 * Abstraction to process received [ChunkedList.Chunk]s by holding internal state
 *
 * @param C Type of collection
 */
internal abstract class ChunkProcessor<C>(

    /**
     * Preferred termination status code in case any chunk could not be processed
     */
    private val invalidStateDetailedCode: Int

) : Chunkable, Disposable {


    /**
     * Last chunk processing time, negated after a failed attempt
     */
    private var lastTime: Long? = null


    /**
     * Retrieve the request id that this processor is associated with
     */
    abstract val requestId: Envelope


    /**
     * The code of the request that this processor is associated with
     */
    abstract val requestCode: Long?


    /**
     * The last chunk that this processor did process or ignore
     */
    protected abstract val lastResponse: ChunkList.Chunk?


    /**
     * Fetch the content of the [current] span for [requestId].
     */
    protected abstract fun fetchChunk(requestId: Envelope, current: ChunkedRequestList.ChunkSpan): C?


    /**
     * Assert if this request can be processed.
     */
    protected abstract fun canProcess(request: Request): Boolean


    /**
     * Called when the processing state should be reset
     */
    @CallSuper
    protected open fun reset() {
    }

    /**
     * Assign the latest chunk processing time, unless the sign of the current time stays the same.
     */
    private fun setLastTime(time: Long?) {
        val last = lastTime

        // Only a change of sign, or a first value, is stored. Consecutive successes keep the
        // earliest success time, and consecutive failures keep the earliest failure time.
        if (last == null || last.sign != time?.sign)
            lastTime = time
    }


    /**
     * Reveal whether the given [response] is allowed as subsequent processing span.
     */
    private fun isContinuation(response: ChunkList.Chunk) = lastResponse?.let { response.chunk == it.chunk && response.start == it.end } ?: (response.chunk == 0)


    /**
     * Reveal whether the given [current] chunk is allowed to be processed based on the [lastResponse].
     */

    @CallSuper
    protected open fun canAccept(current: ChunkedRequestList.ChunkSpan): Boolean {

        val last = lastResponse

        // A chunk must match the last response's chunk and start offset. Once lastTime turns
        // negative, no later chunk passes, because only an accepted chunk can make it positive
        // again.
        return last?.let { current.chunk == it.chunk && current.start == it.start } ?: (current.chunk == 0) &&

                // a negative attempt time marks a failed chunk
                (processChunkAttempted ?: 0L) >= 0L

    }


    /**
     *  Retrieve the most recent time a request chunk was processed. Its value is negated
     *  when processing a chunk failed.
     */

    override val processChunkAttempted: Long?
        get() = synchronized(this){ lastTime }


    override val chunked: Boolean
        get() = requestId.chunk != null


    /**
     * Process the given [chunk] for [request].
     *
     * @param request The currently processed request or placeholder for this input/output stream
     * @param chunk The chunk to process
     */
    fun processChunk(request: Request?, chunk: ChunkedList.Chunk): Pair<C?, FailureImpl?> {

        val chunkable = (request as? RequestImpl)

        return synchronized(this) {

            // Checks are ordered: disposal and a null request come first, so canAccept and
            // canProcess never see those cases.
            val (code: Int, reason: Int?) =  when {

                disposed == true ||
                request == null ->
                    330 to 113
                chunk !is ChunkedRequestList.ChunkSpan ->
                    320 to 1200
                !canAccept(chunk) ->
                    320 to if (this is ResponseHandler<*>) 1215 else 1210
                !canProcess(request) ->
                    310 to invalidStateDetailedCode


                // The terminating chunk is only timestamped; nothing is fetched for it.
                chunk.last -> {

                    setLastTime(System.currentTimeMillis())
                    return null to null
                }


                else -> {

                    // Exceptions are turned into a value so that the failure path below still
                    // marks the attempt and builds a failure.
                    val result: Any? = try {
                        fetchChunk(requestId, chunk)

                    } catch (throwable: Throwable) {
                        val log = chunkable?.log
                        // 6: error level
                        if (log != null && log.isEnabledAt(Log.ERROR)) {
                            log.log(Log.ERROR, throwable, "Unexpected chunkable exception: %s -> %s", throwable, chunkable)
                        }
                        throwable
                    }


                    when (result) {
                        null ->
                            310 to 114
                        is Throwable ->
                            310 to 115
                        else -> {
                            setLastTime(System.currentTimeMillis())
                            @Suppress("UNCHECKED_CAST")
                            return result as C to null
                        }
                    }
                }
            }


            // Keep the previous attempt time for the message and mark this attempt as failed

            val time = processChunkAttempted
            // The time is read before negating it so that the message shows the previous attempt.
            setLastTime(-System.currentTimeMillis())


            // Construct failure for the given chunk acceptance

            val failure = FailureImpl(
                    requestId = requestId,
                    code = code,
                    detailedCode = reason,
                    severity = 70,
                    message = "!chunk: $chunk ~= $lastResponse - $time - $this"
            )
            return@synchronized null to failure
        }
    }


    /**
     * Endorse [data] by using it as-is unless it is a [ChunkList]. A chunk list yields its items
     * when not [chunkable], else a chunked list when it continues the last response, else a failure.
     *
     * @param data                      The data to process
     * @param chunkable                 Whether the chunk list may be processed in chunks
     */
    @Suppress("UNCHECKED_CAST")
    open fun <T> prepareData(data: T, chunkable: Boolean): Pair<T, FailureImpl?> {

        if (data is ChunkList<*>) {

            if (!chunkable)
                return data.items as T to null

            if (isContinuation(data.chunk))
                return ChunkedRequestList.asChunked(this, data) as T to null

            // A chunk list that does not continue the last response is returned unchanged,
            // together with the failure.
            return data to FailureImpl(code = 470, detailedCode = 5001, origin = Tier.REMOTE, message = "${data.chunk} != $this")

        }

        return data to null
    }

}
