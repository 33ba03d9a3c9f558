/*
 * Gives the host app one call per payment operation: each call creates a new PayAppConnection on
 * the application context and sends the matching request through it. Every operation therefore
 * runs on its own binding to the payment service. The result reaches the given listener later, not
 * as a return value. Operations without parameters send a fixed request object. PROTOCOL_VERSION
 * goes into every outgoing message.
 */
package pl.dorlavio.payapp.app2app

import android.content.Context
import pl.dorlavio.payapp.app2app.connection.PayAppConnection
import pl.dorlavio.payapp.app2app.domain.CancellationRequest
import pl.dorlavio.payapp.app2app.domain.CancellationResponse
import pl.dorlavio.payapp.app2app.domain.LastPrintoutRequest
import pl.dorlavio.payapp.app2app.domain.LastPrintoutResponse
import pl.dorlavio.payapp.app2app.domain.LastTransactionStatusRequest
import pl.dorlavio.payapp.app2app.domain.LastTransactionStatusResponse
import pl.dorlavio.payapp.app2app.domain.PreauthorizationCancellationRequest
import pl.dorlavio.payapp.app2app.domain.PreauthorizationCancellationResponse
import pl.dorlavio.payapp.app2app.domain.PreauthorizationCompletionRequest
import pl.dorlavio.payapp.app2app.domain.PreauthorizationCompletionResponse
import pl.dorlavio.payapp.app2app.domain.PreauthorizationRequest
import pl.dorlavio.payapp.app2app.domain.PreauthorizationResponse
import pl.dorlavio.payapp.app2app.domain.ReconciliationRequest
import pl.dorlavio.payapp.app2app.domain.ReconciliationResponse
import pl.dorlavio.payapp.app2app.domain.RefundRequest
import pl.dorlavio.payapp.app2app.domain.RefundResponse
import pl.dorlavio.payapp.app2app.domain.SaleRequest
import pl.dorlavio.payapp.app2app.domain.SaleResponse
import pl.dorlavio.payapp.app2app.domain.StopCurrentTransactionRequest
import pl.dorlavio.payapp.app2app.domain.TerminalIdRequest
import pl.dorlavio.payapp.app2app.domain.TerminalIdResponse

class PayAppIntegration(context: Context) {
    /**
     * The application context is kept instead of the caller's, so a binding that outlives the
     * calling activity does not keep that activity referenced.
     */
    private val applicationContext = context.applicationContext

    /**
     * Overlapping calls do not share state; each runs as an independent binding, and service
     * replies reach the listener on the main looper.
     */
    fun getLastTransactionStatus(listener: PayAppIntegrationListener<LastTransactionStatusResponse>) {
        PayAppConnection<LastTransactionStatusResponse>(applicationContext).send(LastTransactionStatusRequest, listener)
    }

    fun getTerminalId(listener: PayAppIntegrationListener<TerminalIdResponse>) {
        PayAppConnection<TerminalIdResponse>(applicationContext).send(TerminalIdRequest, listener)
    }

    fun startCancellation(
        request: CancellationRequest,
        listener: PayAppIntegrationListener<CancellationResponse>
    ) {
        // The request object is handed over unchanged; the connection converts it to a bundle only
        // once the service is connected.
        PayAppConnection<CancellationResponse>(applicationContext).send(request, listener)
    }

    fun startLastPrintout(listener: PayAppIntegrationListener<LastPrintoutResponse>) {
        PayAppConnection<LastPrintoutResponse>(applicationContext).send(LastPrintoutRequest, listener)
    }

    fun startPreauthorization(
        request: PreauthorizationRequest,
        listener: PayAppIntegrationListener<PreauthorizationResponse>
    ) {
        PayAppConnection<PreauthorizationResponse>(applicationContext).send(request, listener)
    }

    fun startPreauthorizationCancellation(
        request: PreauthorizationCancellationRequest,
        listener: PayAppIntegrationListener<PreauthorizationCancellationResponse>
    ) {
        PayAppConnection<PreauthorizationCancellationResponse>(applicationContext).send(request, listener)
    }

    fun startPreauthorizationCompletion(
        request: PreauthorizationCompletionRequest,
        listener: PayAppIntegrationListener<PreauthorizationCompletionResponse>
    ) {
        PayAppConnection<PreauthorizationCompletionResponse>(applicationContext).send(request, listener)
    }

    fun startReconciliation(listener: PayAppIntegrationListener<ReconciliationResponse>) {
        PayAppConnection<ReconciliationResponse>(applicationContext).send(ReconciliationRequest, listener)
    }

    fun startRefund(
        request: RefundRequest,
        listener: PayAppIntegrationListener<RefundResponse>
    ) {
        PayAppConnection<RefundResponse>(applicationContext).send(request, listener)
    }

    /**
     * A sale follows the same path as the other operations: bind, send on connect, then progress
     * updates followed by one success or one error.
     */
    fun startSale(request: SaleRequest, listener: PayAppIntegrationListener<SaleResponse>) {
        PayAppConnection<SaleResponse>(applicationContext).send(request, listener)
    }

    fun stopCurrentTransaction() {
        // No listener is passed, so nothing is reported to the caller; the stop reply or any
        // failure only unbinds this connection.
        PayAppConnection<Any>(applicationContext).send(StopCurrentTransactionRequest, null)
    }

    companion object {
        /**
         * Sent as a Long under the PROTOCOL_VERSION key in every request bundle by
         * PayAppConnection.buildMessage.
         */
        const val PROTOCOL_VERSION = 3L
    }
}
