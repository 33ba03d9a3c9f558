package io.renbeza.client

import androidx.annotation.AnyThread

/**
 * A consumer of produced output together with its index.
 *
 * @see OutputCallback
 * @see Output.toOutput
 *
 * @param T output type of the produced values.
 */
@Deprecated("As of 1.5.1, use unified OutputCallback SAM", ReplaceWith("OutputCallback"))
fun interface OutputConsumer<T> {

    /**
     * Invoked with the produced [T]
     */
    @AnyThread
    fun accept(value : T?, index : Int)

}
