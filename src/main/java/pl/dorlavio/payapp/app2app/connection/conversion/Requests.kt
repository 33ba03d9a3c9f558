/*
 * Turns each domain request into an Android Bundle. The PaymentRequest dispatcher picks the
 * type-specific converter by runtime type. Each converter starts a fresh Bundle, writes its
 * RequestType name under REQUEST_TYPE, then writes the fields that type carries using the keys
 * from Keys.kt. Nullable fields are written only when non-null, so an absent key stands for no
 * value rather than a default.
 */
package pl.dorlavio.payapp.app2app.connection.conversion

import android.os.Bundle
import pl.dorlavio.payapp.app2app.domain.CancellationRequest
import pl.dorlavio.payapp.app2app.domain.LastPrintoutRequest
import pl.dorlavio.payapp.app2app.domain.LastTransactionStatusRequest
import pl.dorlavio.payapp.app2app.domain.PaymentRequest
import pl.dorlavio.payapp.app2app.domain.PreauthorizationCancellationRequest
import pl.dorlavio.payapp.app2app.domain.PreauthorizationCompletionRequest
import pl.dorlavio.payapp.app2app.domain.PreauthorizationRequest
import pl.dorlavio.payapp.app2app.domain.ReconciliationRequest
import pl.dorlavio.payapp.app2app.domain.RefundRequest
import pl.dorlavio.payapp.app2app.domain.SaleRequest
import pl.dorlavio.payapp.app2app.domain.StopCurrentTransactionRequest
import pl.dorlavio.payapp.app2app.domain.TerminalIdRequest

/**
 * The when is an expression with no else branch, so it compiles only while it covers every
 * subtype. Inside each branch the smart cast makes toBundle() resolve to the more specific
 * extension, not back to this one.
 */
internal fun PaymentRequest.toBundle(): Bundle {
    return when (this) {
        is SaleRequest -> toBundle()
        is RefundRequest -> toBundle()
        is CancellationRequest -> toBundle()
        is PreauthorizationRequest -> toBundle()
        is PreauthorizationCompletionRequest -> toBundle()
        is PreauthorizationCancellationRequest -> toBundle()
        is StopCurrentTransactionRequest -> toBundle()
        is LastPrintoutRequest -> toBundle()
        is LastTransactionStatusRequest -> toBundle()
        is TerminalIdRequest -> toBundle()
        is ReconciliationRequest -> toBundle()
    }
}

internal fun SaleRequest.toBundle(): Bundle = Bundle().apply {
    putString(REQUEST_TYPE, RequestType.SALE_REQUEST.name)
    putLong(AMOUNT, amount)
    // Tip and cashback are skipped when null, so a sale without a tip yields a Bundle with no
    // AMOUNT_TIP key at all rather than 0.
    amountTip?.also { putLong(AMOUNT_TIP, it) }
    amountCashback?.also { putLong(AMOUNT_CASHBACK, it) }
    transactionDescription?.also { putString(TRANSACTION_DESCRIPTION, it) }
    // NO_PRINTOUT is written on every call, unlike the nullable fields above.
    putBoolean(NO_PRINTOUT, noPrintout)
}

internal fun RefundRequest.toBundle(): Bundle = Bundle().apply {
    putString(REQUEST_TYPE, RequestType.REFUND_REQUEST.name)
    putLong(AMOUNT, amount)
    transactionDescription?.also { putString(TRANSACTION_DESCRIPTION, it) }
    putBoolean(NO_PRINTOUT, noPrintout)
}

internal fun CancellationRequest.toBundle(): Bundle = Bundle().apply {
    putString(REQUEST_TYPE, RequestType.CANCELLATION_REQUEST.name)
    putLong(AMOUNT, amount)
    // Cancellation puts the reference number as a Long next to the amount and writes no
    // description.
    putLong(REFERENCE_NUMBER, referenceNumber)
    putBoolean(NO_PRINTOUT, noPrintout)
}

internal fun PreauthorizationRequest.toBundle(): Bundle = Bundle().apply {
    putString(REQUEST_TYPE, RequestType.PREAUTHORIZATION_REQUEST.name)
    putLong(AMOUNT, amount)
    transactionDescription?.also { putString(TRANSACTION_DESCRIPTION, it) }
    putBoolean(NO_PRINTOUT, noPrintout)
}

internal fun PreauthorizationCompletionRequest.toBundle(): Bundle = Bundle().apply {
    putString(REQUEST_TYPE, RequestType.PREAUTHORIZATION_COMPLETION_REQUEST.name)
    putLong(AMOUNT, amount)
    putString(PREAUTHORIZATION_ID, preauthorizationId)
    putBoolean(NO_PRINTOUT, noPrintout)
}

/**
 * Writes the same keys as the completion converter above, so only the REQUEST_TYPE value tells the
 * two apart.
 */
internal fun PreauthorizationCancellationRequest.toBundle(): Bundle = Bundle().apply {
    putString(REQUEST_TYPE, RequestType.PREAUTHORIZATION_CANCELLATION_REQUEST.name)
    putLong(AMOUNT, amount)
    putString(PREAUTHORIZATION_ID, preauthorizationId)
    putBoolean(NO_PRINTOUT, noPrintout)
}

/**
 * This converter and the three below write nothing beyond REQUEST_TYPE, so the type name alone
 * defines these requests.
 */
internal fun StopCurrentTransactionRequest.toBundle(): Bundle = Bundle().apply {
    putString(REQUEST_TYPE, RequestType.STOP_CURRENT_TRANSACTION_REQUEST.name)
}

internal fun LastPrintoutRequest.toBundle(): Bundle = Bundle().apply {
    putString(REQUEST_TYPE, RequestType.LAST_PRINTOUT_REQUEST.name)
}

internal fun LastTransactionStatusRequest.toBundle(): Bundle = Bundle().apply {
    putString(REQUEST_TYPE, RequestType.LAST_TRANSACTION_STATUS_REQUEST.name)
}

internal fun TerminalIdRequest.toBundle(): Bundle = Bundle().apply {
    putString(REQUEST_TYPE, RequestType.TERMINAL_ID_REQUEST.name)
}

internal fun ReconciliationRequest.toBundle(): Bundle = Bundle().apply {
    putString(REQUEST_TYPE, RequestType.RECONCILIATION_REQUEST.name)
}
