package com.pridalia.nexo.retailernetwork.factory

import com.pridalia.nexo.domain.Currency
import com.pridalia.nexo.domain.Money
import com.pridalia.nexo.domain.retailer.RetailerRequestId
import com.pridalia.nexo.retailerapi.RTRAbortRequest
import com.pridalia.nexo.retailerapi.RTRAmount
import com.pridalia.nexo.retailerapi.RTRAmountsResp
import com.pridalia.nexo.retailerapi.RTRCardAcquisitionReference
import com.pridalia.nexo.retailerapi.RTRCardAcquisitionRequest
import com.pridalia.nexo.retailerapi.RTRCurrencyConversion
import com.pridalia.nexo.retailerapi.RTRDocumentQualifierTransformer
import com.pridalia.nexo.retailerapi.RTRLoginRequest
import com.pridalia.nexo.retailerapi.RTRLoyaltyHandling
import com.pridalia.nexo.retailerapi.RTRMessageCategory
import com.pridalia.nexo.retailerapi.RTRMessageHeader
import com.pridalia.nexo.retailerapi.RTROutputContent
import com.pridalia.nexo.retailerapi.RTROutputFormatTransformer
import com.pridalia.nexo.retailerapi.RTROutputText
import com.pridalia.nexo.retailerapi.RTRPOITransactionID
import com.pridalia.nexo.retailerapi.RTRPaymentAcquirerData
import com.pridalia.nexo.retailerapi.RTRPaymentReceipt
import com.pridalia.nexo.retailerapi.RTRPaymentRequest
import com.pridalia.nexo.retailerapi.RTRPaymentTransaction
import com.pridalia.nexo.retailerapi.RTRReconciliationRequest
import com.pridalia.nexo.retailerapi.RTRReversalRequest
import com.pridalia.nexo.retailerapi.RTRSaleItem
import com.pridalia.nexo.retailerapi.RTRSaleTransactionID
import com.pridalia.nexo.retailernetwork.model.common.RetailerAbortRequest
import com.pridalia.nexo.retailernetwork.model.common.RetailerMessageInfo
import com.pridalia.nexo.retailernetwork.model.common.RetailerSaleId
import com.pridalia.nexo.retailernetwork.model.common.cancellation.RetailerPaymentCancellationRequest
import com.pridalia.nexo.retailernetwork.model.common.login.RetailerLoginRequest
import com.pridalia.nexo.retailernetwork.model.common.payment.PaymentLoyaltyHandling
import com.pridalia.nexo.retailernetwork.model.common.payment.RetailerAcquirerData
import com.pridalia.nexo.retailernetwork.model.common.payment.RetailerCurrencyConversion
import com.pridalia.nexo.retailernetwork.model.common.payment.RetailerPaymentRequest
import com.pridalia.nexo.retailernetwork.model.common.payment.RetailerPaymentType
import com.pridalia.nexo.retailernetwork.model.common.payment.RetailerSaleItem
import com.pridalia.nexo.retailernetwork.model.common.payment.card.RetailerCardAcquisitionRequest
import com.pridalia.nexo.retailernetwork.model.common.payment.receipt.RetailerPaymentReceipt
import com.pridalia.nexo.retailernetwork.model.common.payment.receipt.RetailerReceiptOutputContent
import com.pridalia.nexo.retailernetwork.model.common.payment.receipt.RetailerReceiptOutputText
import com.pridalia.nexo.retailernetwork.model.common.payment.transaction.RetailerTransactionData
import com.pridalia.nexo.retailernetwork.model.common.payment.transaction.RetailerTransactionId
import com.pridalia.nexo.retailernetwork.model.common.reconciliation.RetailerReconciliationRequest
import com.pridalia.nexo.retailernetwork.model.common.reconciliation.RetailerReconciliationType

import java.math.BigDecimal

import org.threeten.bp.format.DateTimeFormatter

@JvmField
val dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.Sxxx")!!

/**
 * Converts each receipt with RetailerPaymentReceipt.toApiModel, so an empty list gives an empty
 * list.
 */
fun List<RetailerPaymentReceipt>.currencyToApiModel(): List<RTRPaymentReceipt> {
    return map { it.toApiModel() }
}

// API model to Domain Model
fun RTRLoginRequest.toDomain() =
    RetailerLoginRequest(certificationCode = saleSoftware.certificationCode)

/**
 * Every amount takes the terminal's currency, not one from the request. Missing sale items become
 * an empty list, and a missing or unrecognised payment type falls back to NORMAL. The sale
 * transaction ID must be present. isTokenRequested is true whenever any token type is given,
 * whatever its value.
 */
fun RTRPaymentRequest.toDomain(
    requestId: RetailerRequestId,
    terminalCurrency: Currency
): RetailerPaymentRequest {
    return RetailerPaymentRequest(
        requestId = requestId,
        transactionData = paymentTransaction.toDomain(terminalCurrency),
        saleItems = paymentTransaction.saleItem?.toDomain() ?: emptyList(),
        paymentType = RetailerPaymentType.Creator.fromValue(this.paymentData?.paymentType?.value)
            ?: RetailerPaymentType.NORMAL,
        loyaltyHandling = paymentTransaction.transactionConditions?.loyaltyHandling?.toDomain(),
        saleTransactionId = saleData.saleTransactionID!!.toDomain(),
        cardAcquisitionReference = paymentData?.cardAcquisitionReference?.toDomain(),
        saleReferenceId = saleData.saleReferenceID,
        isTokenRequested = (saleData.tokenRequestedType != null)
    )
}

/**
 * Both ids may be null: the POI id is null when the original transaction has none, and the sale
 * reference is null when saleData is absent.
 */
fun RTRReversalRequest.toDomain(
    requestId: RetailerRequestId,
    requestInfo: RetailerMessageInfo
): RetailerPaymentCancellationRequest {
    return RetailerPaymentCancellationRequest(
        requestId = requestId,
        requestInfo = requestInfo,
        poiTransactionId = originalPoiTransaction.poiTransactionId?.toDomain(),
        saleReferenceId = saleData?.saleReferenceID
    )
}

/**
 * A reference without a message category is treated as an abort of a card acquisition.
 */
fun RTRAbortRequest.toDomain(): RetailerAbortRequest {
    return RetailerAbortRequest(
        serviceId = messageReference.serviceId,
        messageCategory = messageReference.messageCategory
            ?: RTRMessageCategory.CARDACQUISITION,
        abortReason = abortReason
    )
}

/**
 * An unrecognised reconciliation type falls back to SALERECONCILIATION. The acquirer ids are
 * copied into a new ArrayList, so a null list becomes an empty, separate mutable list.
 */
fun RTRReconciliationRequest.toDomain(
    requestId: RetailerRequestId,
    requestInfo: RetailerMessageInfo
) = RetailerReconciliationRequest(
    requestId = requestId,
    requestInfo = requestInfo,
    reconciliationType = RetailerReconciliationType.Creator.fromValue(reconciliationType.value)
        ?: RetailerReconciliationType.SALERECONCILIATION,
    acquirerID = ArrayList(acquirerID ?: emptyList()),
    poiReconciliationId = poiReconciliationId
)

/**
 * Service, sale and POI ids come from the header info, not from the request body.
 */
fun RTRCardAcquisitionRequest.toDomain(requestInfo: RetailerMessageInfo): RetailerCardAcquisitionRequest {
    return RetailerCardAcquisitionRequest(
        serviceId = requestInfo.serviceId,
        saleId = RetailerSaleId(requestInfo.saleId),
        poiId = requestInfo.poiId,
        saleTransactionId = saleData.saleTransactionID!!.let {
            // The sale transaction ID and both of its fields must be present, or this throws.
            RetailerTransactionId(it.transactionID!!, timestamp = it.timeStamp!!)
        },
        saleReferenceId = saleData.saleReferenceID
    )
}

/**
 * Unlike the card-acquisition mapping above, this passes the id and timestamp through without null
 * checks.
 */
fun com.pridalia.nexo.retailerapi.RTRSaleTransactionID.toDomain(): RetailerTransactionId {
    return RetailerTransactionId(
        transactionID,
        timeStamp
    )
}

/**
 * The messageClass enum is stored as its wire value string; the other ids are copied unchanged.
 */
fun RTRMessageHeader.toDomain(): RetailerMessageInfo {
    return RetailerMessageInfo(
        messageClass = this.messageClass.value,
        serviceId = this.serviceId,
        saleId = this.saleId,
        poiId = this.poiId,
        deviceId = this.deviceId
    )
}

/**
 * All amounts are priced in terminalCurrency. Example: requested 10.00 with tip 1.00 gives
 * requested 10.00 and tip 1.00, while cashback and paid stay null. With no requested amount, the
 * other amounts are ignored: requested and paid become zero and cashback and tip become null.
 */
fun RTRPaymentTransaction.toDomain(terminalCurrency: Currency): RetailerTransactionData {
    return amountsReq.requestedAmount?.let { requestedAmount ->
        val totalAmount = Money(requestedAmount, terminalCurrency)
        val cashBackAmount = amountsReq.cashBackAmount?.let { Money(it, terminalCurrency) }
        val tipAmount = amountsReq.tipAmount?.let { Money(it, terminalCurrency) }
        val paidAmount = amountsReq.paidAmount?.let { Money(it, terminalCurrency) }
        RetailerTransactionData(
            requestedAmount = totalAmount,
            cashbackAmount = cashBackAmount,
            tipAmount = tipAmount,
            paidAmount = paidAmount
        )
    } ?: RetailerTransactionData(
        requestedAmount = Money(BigDecimal.ZERO, terminalCurrency),
        cashbackAmount = null,
        tipAmount = null,
        paidAmount = Money(BigDecimal.ZERO, terminalCurrency)
    )
}

/**
 * The unit-of-measure enum is reduced to its wire value string, productLabel maps to name and
 * itemAmount maps to amount.
 */
fun RTRSaleItem.toDomain(): RetailerSaleItem {
    return RetailerSaleItem(
        unitOfMeasure = unitOfMeasure?.value,
        quantity = quantity,
        unitPrice = unitPrice,
        name = productLabel,
        amount = itemAmount,
        additionalProductInfo = additionalProductInfo
    )
}

fun List<RTRSaleItem>.toDomain(): List<RetailerSaleItem> {
    return map { it.toDomain() }
}

/**
 * Builds the same id type as the sale transaction mapping, so a card acquisition can be referenced
 * like any other transaction.
 */
fun RTRCardAcquisitionReference.toDomain(): RetailerTransactionId {
    return RetailerTransactionId(
        transactionId = transactionID,
        timestamp = timeStamp
    )
}

// to downstream module API "model"

fun RetailerTransactionId.toApiModel(): RTRSaleTransactionID {
    return RTRSaleTransactionID(transactionID = transactionId, timeStamp = timestamp)
}

/**
 * The qualifier's string value is parsed with a new instance of the same transformer the XML layer
 * uses, so its matching rules decide the result.
 */
fun RetailerPaymentReceipt.toApiModel(): RTRPaymentReceipt {
    return RTRPaymentReceipt(
        documentQualifier = RTRDocumentQualifierTransformer().read(qualifier.value),
        requiredSignatureFlag = requiredSignatureFlag,
        outputContent = content.toApiModel()
    )
}

/**
 * The format string is parsed by its XML transformer. A null outputText list stays null rather
 * than becoming empty.
 */
fun RetailerReceiptOutputContent.toApiModel(): RTROutputContent {
    return RTROutputContent(
        outputFormat = RTROutputFormatTransformer().read(outputFormat),
        outputText = outputText?.map { it.toApiModel() }
    )
}

fun RetailerReceiptOutputText.toApiModel(): RTROutputText {
    return RTROutputText(
        text = text,
        endOfLineFlag = endOfLineFlag
    )
}

/**
 * Conversion matches enum constants by name, so each RTRLoyaltyHandling constant needs a
 * same-named PaymentLoyaltyHandling constant, or valueOf throws IllegalArgumentException.
 */
fun RTRLoyaltyHandling.toDomain(): PaymentLoyaltyHandling {
    return PaymentLoyaltyHandling.valueOf(name)
}

/**
 * The converted amount is split into the currency's alpha code and its numeric value. Rate,
 * markup, commission and declaration are copied unchanged.
 */
fun RetailerCurrencyConversion.toApiModel(): RTRCurrencyConversion {
    return RTRCurrencyConversion(
        customerApprovedFlag = customerApprovedFlag,
        convertedAmount = RTRAmount(
            currency = convertedAmount.currency.alpha,
            amountValue = convertedAmount.value
        ),
        rate = rate,
        markup = markup,
        commission = commission,
        declaration = declaration
    )
}

/**
 * The merchant id is sent as its valueForAPI form; the other fields are copied as they are.
 */
fun RetailerAcquirerData.toApiModel(): RTRPaymentAcquirerData {
    return RTRPaymentAcquirerData(
        acquirerId = acquirerId,
        acquirerPoiId = this.acquirerPoiId,
        merchantId = merchantId.valueForAPI,
        approvalCode = approvalCode
    )
}

/**
 * Maps each conversion through the single-item toApiModel and keeps the order.
 */
fun List<RetailerCurrencyConversion>.toApiModel(): List<RTRCurrencyConversion> {
    return map { it.toApiModel() }
}

/**
 * The requested amount is reported as the authorized amount, and its currency is used for the
 * whole response. paidAmount is not carried over.
 */
fun RetailerTransactionData.toApiModel(): RTRAmountsResp {
    return RTRAmountsResp(
        authorizedAmount = requestedAmount.value,
        currency = requestedAmount.currency.alpha,
        cashBackAmount = cashbackAmount?.value,
        tipAmount = tipAmount?.value
    )
}

fun PaymentLoyaltyHandling.toApiModel(): RTRLoyaltyHandling {
    return RTRLoyaltyHandling.valueOf(name)
}

/**
 * Builds the same id type from a POI transaction ID, for example for the original transaction of a
 * reversal.
 */
fun RTRPOITransactionID.toDomain(): RetailerTransactionId {
    return RetailerTransactionId(transactionID, timeStamp)
}
