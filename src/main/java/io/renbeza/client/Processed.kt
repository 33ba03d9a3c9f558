package io.renbeza.client

import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.meta.CallbackStats

/**
 * A processed request with its action, state and processing details.
 *
 * @property action used to process the request.
 */
interface Processed : Output {

    /**
     * The action that has been used to process the request.
     */
    val action : Class<out Action<*>>

    /**
     * Whether the request is cancellable.
     */
    val cancellable : Boolean

    /**
     * The request identifier.
     */
    val requestId : String

    /**
     * The optional request code.
     */
    val requestCode : Long?

    /**
     * The request identifier of the related transaction, if any.
     */
    val transactionRequestId: String?

    /**
     * The instant the request completed.
     */
    val completed : Long

    /**
     * The duration of the request, if known.
     */
    val duration: Long?

    /**
     * The total duration of the request, if known.
     */
    val durationTotal: Long?

    /**
     * Callback statistics for waiting.
     **/
    val waitStats: CallbackStats

    /**
     * Callback statistics for execution.
     */
    val execStats: CallbackStats

    /**
     * Callback statistics for the response.
     */
    val respStats: CallbackStats

    /**
     * The state of the request.
     */
    val state : RequestState

    /**
     * The failure of the request, if any.
     */
    val failure : Failure?

    /**
     * The payment processor, if any.
     */
    val processor: PaymentProcessor?

    fun cancellable() : String?

    override fun immutable(): Boolean

    /**
     * Redeclared abstract, so each processed request must render itself. The inherited shorter
     * overloads still forward here.
     */
    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T?

}
