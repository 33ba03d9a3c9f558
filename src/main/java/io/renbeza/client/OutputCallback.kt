package io.renbeza.client

import androidx.annotation.AnyThread

/**
 * Callback receiving produced output together with its index.
 *
 * @see Output.toOutput
 *
 * @param T output type of the produced values.
 */
fun interface OutputCallback<T> {

    /**
     * Invoked with the produced [T]
     */
    @AnyThread
    fun invoke(value: T?, index: Int)

}
