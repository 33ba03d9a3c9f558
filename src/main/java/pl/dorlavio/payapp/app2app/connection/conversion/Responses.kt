/*
 * Turns the Bundle that another application returns into typed response objects. Callers first
 * classify a bundle with the is* checks: an integration error, a progress update, a
 * stop-current-transaction reply, or a payment reply. For a payment reply, toPaymentResponse reads
 * REQUEST_TYPE and hands the bundle to the matching to*Response builder. Each builder passes every
 * mandatory key through required(), so a missing key becomes an IntegrationException naming it.
 * Optional keys become null or an empty map instead.
 */
package pl.dorlavio.payapp.app2app.connection.conversion

import android.os.Bundle
import java.text.SimpleDateFormat
import java.util.Date
import pl.dorlavio.payapp.app2app.domain.CancellationResponse
import pl.dorlavio.payapp.app2app.domain.LastPrintoutResponse
import pl.dorlavio.payapp.app2app.domain.LastTransactionStatusResponse
import pl.dorlavio.payapp.app2app.domain.PaymentResponse
import pl.dorlavio.payapp.app2app.domain.PaymentResponseResultCode
import pl.dorlavio.payapp.app2app.domain.PreauthorizationCancellationResponse
import pl.dorlavio.payapp.app2app.domain.PreauthorizationCompletionResponse
import pl.dorlavio.payapp.app2app.domain.PreauthorizationResponse
import pl.dorlavio.payapp.app2app.domain.ProgressType
import pl.dorlavio.payapp.app2app.domain.ReconciliationResponse
import pl.dorlavio.payapp.app2app.domain.ReconciliationResultCode
import pl.dorlavio.payapp.app2app.domain.RefundResponse
import pl.dorlavio.payapp.app2app.domain.SaleResponse
import pl.dorlavio.payapp.app2app.domain.TerminalIdResponse
import pl.dorlavio.payapp.app2app.exception.IntegrationException

// Format of the DATE_TIME value sent by the application
private val dateFormat = SimpleDateFormat("yyMMddHHmmss")

/**
 * The value must be a string whose start matches dateFormat, or parse throws ParseException. A
 * missing key fails in getNonNullString before parsing begins.
 */
fun Bundle.getDate(key: String): Date = dateFormat.parse(getNonNullString(key))

fun Bundle.getIntegrationError(): String = getNonNullString("INTEGRATION_ERROR")

/**
 * Bundle.getLong returns 0 for an absent key, so the containsKey check is what tells a missing
 * reference number (null) apart from a real 0.
 */
fun Bundle.getLongOrNull(key: String): Long? = this.takeIf { it.containsKey(key) }?.getLong(key)

/**
 * The cast throws when the key is absent or holds null, not an IntegrationException. The builders
 * therefore call required() first, so that an absent key is reported by name.
 */
fun Bundle.getNonNullString(key: String): String = getString(key) as String

// Additional data is sent as "key:value" pairs separated by ';'
fun Bundle.getOptionalAdditionalData(): Map<String, String> {
    // A missing ADDITIONAL_DATA key yields an empty map, never null. A ';'-separated item without
    // a ':', including an empty one, is skipped. Everything after the first ':' is kept as the
    // value, and for a repeated key toMap keeps the last pair. Example: "a:1;b:2" gives {a=1, b=2}.
    val value = getString("ADDITIONAL_DATA", null)?.split(";")
    return value?.mapNotNull { item ->
        val element = item.split(":", limit = 2)
        if (element.size < 2) null else element[0] to element[1]
    }?.toMap()
    ?: emptyMap()
}

/**
 * valueOf throws IllegalArgumentException when the string is not exactly the name of a constant.
 * The same holds for the other enum readers below.
 */
fun Bundle.getPaymentResultCode(): PaymentResponseResultCode =
        PaymentResponseResultCode.valueOf(getNonNullString("RESULT_CODE"))

fun Bundle.getProgressType(): ProgressType = ProgressType.valueOf(getNonNullString("PROGRESS_TYPE"))

fun Bundle.getReconciliationResultCode(): ReconciliationResultCode =
        ReconciliationResultCode.valueOf(getNonNullString("RESULT_CODE"))

fun Bundle.getRequestType(): RequestType = RequestType.valueOf(getNonNullString("REQUEST_TYPE"))

fun Bundle.isIntegrationError(): Boolean = containsKey("INTEGRATION_ERROR")

/**
 * A stop-current-transaction reply also carries REQUEST_TYPE, so it is excluded here.
 * toPaymentResponse rejects that type.
 */
fun Bundle.isPaymentResponse(): Boolean = !isStopCurrentTransactionResponse() && containsKey("REQUEST_TYPE")

fun Bundle.isProgressType(): Boolean = containsKey("PROGRESS_TYPE")

/**
 * The containsKey check runs first, so getRequestType is never called on a bundle without
 * REQUEST_TYPE.
 */
fun Bundle.isStopCurrentTransactionResponse(): Boolean =
    containsKey("REQUEST_TYPE") && getRequestType() == RequestType.STOP_CURRENT_TRANSACTION_REQUEST

/**
 * Returns the same bundle, so a typed getter can be chained onto the presence check. Only presence
 * is checked: a key mapped to null passes and fails later in getNonNullString.
 */
fun Bundle.required(key: String): Bundle = this.takeIf { it.containsKey(key) }
        ?: throw IntegrationException("Missing required parameter (key=$key) in response from the application")

/**
 * Arguments are evaluated in order, so the first missing mandatory key is the one reported.
 * REFERENCE_NUMBER and ADDITIONAL_DATA may be absent.
 */
fun Bundle.toCancellationResponse(): CancellationResponse = CancellationResponse(
        required("PROTOCOL_VERSION").getLong("PROTOCOL_VERSION"),
        required("RESULT_CODE").getPaymentResultCode(),
        required("DATE_TIME").getDate("DATE_TIME"),
        required("TERMINAL_ID").getNonNullString("TERMINAL_ID"),
        required("MERCHANT_ID").getNonNullString("MERCHANT_ID"),
        getLongOrNull("REFERENCE_NUMBER"),
        getOptionalAdditionalData()
)

/**
 * IS_SUCCESS goes through required() because getBoolean would silently return false for a missing
 * key.
 */
fun Bundle.toLastPrintoutResponse(): LastPrintoutResponse = LastPrintoutResponse(
        required("PROTOCOL_VERSION").getLong("PROTOCOL_VERSION"),
        required("IS_SUCCESS").getBoolean("IS_SUCCESS"),
        required("TERMINAL_ID").getNonNullString("TERMINAL_ID"),
        required("MERCHANT_ID").getNonNullString("MERCHANT_ID")
)

/**
 * Unlike the payment builders, this one treats AMOUNT and REFERENCE_NUMBER as mandatory. A missing
 * reference number is an error here, not null.
 */
fun Bundle.toLastTransactionStatusResponse(): LastTransactionStatusResponse = LastTransactionStatusResponse(
        required("PROTOCOL_VERSION").getLong("PROTOCOL_VERSION"),
        required("IS_SUCCESS").getBoolean("IS_SUCCESS"),
        required("AMOUNT").getLong("AMOUNT"),
        required("DATE_TIME").getDate("DATE_TIME"),
        required("REFERENCE_NUMBER").getLong("REFERENCE_NUMBER"),
        required("TERMINAL_ID").getNonNullString("TERMINAL_ID"),
        required("MERCHANT_ID").getNonNullString("MERCHANT_ID")
)

/**
 * The when has no else branch, so any new RequestType constant needs a branch here before this
 * compiles. A missing REQUEST_TYPE throws IntegrationException before dispatch.
 */
fun Bundle.toPaymentResponse(): PaymentResponse = when(required("REQUEST_TYPE").getRequestType()) {
    RequestType.SALE_REQUEST -> toSaleResponse()
    RequestType.REFUND_REQUEST -> toRefundResponse()
    RequestType.CANCELLATION_REQUEST -> toCancellationResponse()
    RequestType.PREAUTHORIZATION_REQUEST -> toPreauthorizationResponse()
    RequestType.PREAUTHORIZATION_COMPLETION_REQUEST -> toPreauthorizationCompletionResponse()
    RequestType.PREAUTHORIZATION_CANCELLATION_REQUEST -> toPreauthorizationCancellationResponse()
    RequestType.LAST_PRINTOUT_REQUEST -> toLastPrintoutResponse()
    RequestType.LAST_TRANSACTION_STATUS_REQUEST -> toLastTransactionStatusResponse()
    RequestType.TERMINAL_ID_REQUEST -> toTerminalIdResponse()
    // Callers are expected to route stop replies away using isPaymentResponse. If one reaches
    // here, error() throws IllegalStateException.
    RequestType.STOP_CURRENT_TRANSACTION_REQUEST -> error("should not happen")
    RequestType.RECONCILIATION_REQUEST -> toReconciliationResponse()
}

/**
 * PREAUTHORIZATION_ID is mandatory for a cancellation, whereas the preauthorization builder
 * accepts its absence.
 */
fun Bundle.toPreauthorizationCancellationResponse(): PreauthorizationCancellationResponse = PreauthorizationCancellationResponse(
        required("PROTOCOL_VERSION").getLong("PROTOCOL_VERSION"),
        required("RESULT_CODE").getPaymentResultCode(),
        required("DATE_TIME").getDate("DATE_TIME"),
        required("TERMINAL_ID").getNonNullString("TERMINAL_ID"),
        required("MERCHANT_ID").getNonNullString("MERCHANT_ID"),
        required("PREAUTHORIZATION_ID").getNonNullString("PREAUTHORIZATION_ID"),
        getLongOrNull("REFERENCE_NUMBER"),
        getOptionalAdditionalData()
)

/**
 * The same keys as toPreauthorizationCancellationResponse plus a mandatory IS_DCC, passed in that
 * constructor order.
 */
fun Bundle.toPreauthorizationCompletionResponse(): PreauthorizationCompletionResponse = PreauthorizationCompletionResponse(
        required("PROTOCOL_VERSION").getLong("PROTOCOL_VERSION"),
        required("RESULT_CODE").getPaymentResultCode(),
        required("DATE_TIME").getDate("DATE_TIME"),
        required("TERMINAL_ID").getNonNullString("TERMINAL_ID"),
        required("MERCHANT_ID").getNonNullString("MERCHANT_ID"),
        required("IS_DCC").getBoolean("IS_DCC"),
        required("PREAUTHORIZATION_ID").getNonNullString("PREAUTHORIZATION_ID"),
        getLongOrNull("REFERENCE_NUMBER"),
        getOptionalAdditionalData()
)

/**
 * PREAUTHORIZATION_ID uses a plain getString, so a missing key yields null rather than an
 * exception.
 */
fun Bundle.toPreauthorizationResponse(): PreauthorizationResponse = PreauthorizationResponse(
        required("PROTOCOL_VERSION").getLong("PROTOCOL_VERSION"),
        required("RESULT_CODE").getPaymentResultCode(),
        required("DATE_TIME").getDate("DATE_TIME"),
        required("TERMINAL_ID").getNonNullString("TERMINAL_ID"),
        required("MERCHANT_ID").getNonNullString("MERCHANT_ID"),
        required("IS_DCC").getBoolean("IS_DCC"),
        getString("PREAUTHORIZATION_ID"),
        getLongOrNull("REFERENCE_NUMBER"),
        getOptionalAdditionalData()
)

/**
 * RESULT_CODE is read as a ReconciliationResultCode, not a payment code. No DATE_TIME is read.
 */
fun Bundle.toReconciliationResponse(): ReconciliationResponse = ReconciliationResponse(
        required("PROTOCOL_VERSION").getLong("PROTOCOL_VERSION"),
        required("RESULT_CODE").getReconciliationResultCode(),
        required("TERMINAL_ID").getNonNullString("TERMINAL_ID"),
        required("MERCHANT_ID").getNonNullString("MERCHANT_ID")
)

/**
 * Reads exactly the same keys, in the same order, as toSaleResponse.
 */
fun Bundle.toRefundResponse(): RefundResponse = RefundResponse(
        required("PROTOCOL_VERSION").getLong("PROTOCOL_VERSION"),
        required("RESULT_CODE").getPaymentResultCode(),
        required("DATE_TIME").getDate("DATE_TIME"),
        required("TERMINAL_ID").getNonNullString("TERMINAL_ID"),
        required("MERCHANT_ID").getNonNullString("MERCHANT_ID"),
        required("IS_DCC").getBoolean("IS_DCC"),
        getLongOrNull("REFERENCE_NUMBER"),
        getOptionalAdditionalData()
)

/**
 * IS_DCC is mandatory. REFERENCE_NUMBER becomes null and ADDITIONAL_DATA an empty map when absent.
 */
fun Bundle.toSaleResponse(): SaleResponse = SaleResponse(
        required("PROTOCOL_VERSION").getLong("PROTOCOL_VERSION"),
        required("RESULT_CODE").getPaymentResultCode(),
        required("DATE_TIME").getDate("DATE_TIME"),
        required("TERMINAL_ID").getNonNullString("TERMINAL_ID"),
        required("MERCHANT_ID").getNonNullString("MERCHANT_ID"),
        required("IS_DCC").getBoolean("IS_DCC"),
        getLongOrNull("REFERENCE_NUMBER"),
        getOptionalAdditionalData()
)

/**
 * Only the protocol version and terminal id are read. Every other key in the bundle is ignored.
 */
fun Bundle.toTerminalIdResponse(): TerminalIdResponse = TerminalIdResponse(
        required("PROTOCOL_VERSION").getLong("PROTOCOL_VERSION"),
        required("TERMINAL_ID").getNonNullString("TERMINAL_ID"))
