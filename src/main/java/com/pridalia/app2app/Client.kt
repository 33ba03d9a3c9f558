/*
 * Builds retailer API messages for payments, refunds, reversals and transaction status queries,
 * and hands each one, with a message header, to the send methods inherited from BaseClient. Each
 * request method follows the same steps. It turns the optional sponsored-merchant data and the
 * purchase-order number into optional lists, fills in the sale and amount data, and builds a
 * header whose serviceId and saleId both equal the caller's id. It then sends the message.
 */
package com.pridalia.app2app

import android.content.Context
import com.pridalia.nexo.retailerapi.RTRAmountsReq
import com.pridalia.nexo.retailerapi.RTRMessageCategory
import com.pridalia.nexo.retailerapi.RTRMessageClass
import com.pridalia.nexo.retailerapi.RTRMessageHeader
import com.pridalia.nexo.retailerapi.RTRMessageType
import com.pridalia.nexo.retailerapi.RTROriginalPOITransaction
import com.pridalia.nexo.retailerapi.RTRPOITransactionID
import com.pridalia.nexo.retailerapi.RTRPaymentData
import com.pridalia.nexo.retailerapi.RTRPaymentRequest
import com.pridalia.nexo.retailerapi.RTRPaymentTransaction
import com.pridalia.nexo.retailerapi.RTRPaymentType
import com.pridalia.nexo.retailerapi.RTRReversalReason
import com.pridalia.nexo.retailerapi.RTRReversalRequest
import com.pridalia.nexo.retailerapi.RTRSaleData
import com.pridalia.nexo.retailerapi.RTRSaleToAcquirerData
import com.pridalia.nexo.retailerapi.RTRSaleToIssuerData
import com.pridalia.nexo.retailerapi.RTRSaleTransactionID
import com.pridalia.nexo.retailerapi.RTRTransactionStatusRequest
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZonedDateTime

/**
 * Both constructor arguments pass unchanged to BaseClient, and this class adds only message
 * building on top of the inherited send methods.
 */
open class Client(context: Context?, sha256OfPackageSigningCertificate: ByteArray?) :
    BaseClient(context, sha256OfPackageSigningCertificate) {

    /**
     * Returns a one-element acquirer-data list that holds the purchase-order number, or null when
     * the number is null or empty: "PO-7" gives one entry and "" gives null.
     */
    fun buildAcquirerData(poNumber: String?): List<RTRSaleToAcquirerData>? {
        if (poNumber != null) {
            // ifEmpty maps an empty string to null, so both absent cases fall through to the
            // single null return.
            val purchaseNumbers = poNumber.ifEmpty { null }
            if (purchaseNumbers != null)
                return listOf(RTRSaleToAcquirerData(purchaseNumbers))
        }
        return null
    }

    /**
     * Sends a normal payment for the given amount and returns whatever sendPayment returns. The
     * invoice number always travels as issuer data, and poNumber travels only when it is
     * non-empty.
     */
    fun sendPaymentRequest(
        saleId: String,
        invoiceNumber: String,
        poNumber: String?,
        amount: Amount,
        options: PaymentOptions? = null
    ): Int {
        // This is null when options or its sponsored-merchant data is absent, and a single-entry
        // list otherwise.
        val sponsoredMerchants = buildSponsoredMerchantList(options?.sponsoredMerchantData)

        val request = RTRPaymentRequest(
            saleData = RTRSaleData(
                saleTransactionID = RTRSaleTransactionID("", LocalDateTime.now().toString()),
                sponsoredMerchant = sponsoredMerchants,
                saleToAcquirerData = buildAcquirerData(poNumber),
                saleToIssuerData = listOf(RTRSaleToIssuerData(listOf(invoiceNumber)))
            ),
            paymentTransaction = RTRPaymentTransaction(
                amountsReq = RTRAmountsReq(
                    currency = amount.currency,
                    requestedAmount = amount.amount
                )
            ),
            paymentData = RTRPaymentData(paymentType = RTRPaymentType.NORMAL)
        )

        // serviceId and saleId both take saleId, so a later status request made with the same id
        // builds the same id pair.
        val header = RTRMessageHeader(
            messageClass = RTRMessageClass.SERVICE,
            messageCategory = RTRMessageCategory.PAYMENT,
            messageType = RTRMessageType.REQUEST,
            serviceId = saleId,
            saleId = saleId,
            poiId = ""
        )

        return sendPayment(request, header)
    }

    /**
     * Builds the same message as sendPaymentRequest except that the payment type is REFUND, so
     * keep the shared sale, amount and header fields in step when editing either one.
     */
    fun sendRefundRequest(
        saleId: String,
        invoiceNumber: String,
        poNumber: String?,
        amount: Amount,
        options: PaymentOptions? = null
    ): Int {
        val sponsoredMerchants = buildSponsoredMerchantList(options?.sponsoredMerchantData)
        val request = RTRPaymentRequest(
            saleData = RTRSaleData(
                saleTransactionID = RTRSaleTransactionID("", LocalDateTime.now().toString()),
                sponsoredMerchant = sponsoredMerchants,
                saleToAcquirerData = buildAcquirerData(poNumber),
                saleToIssuerData = listOf(RTRSaleToIssuerData(listOf(invoiceNumber)))
            ),
            paymentTransaction = RTRPaymentTransaction(
                amountsReq = RTRAmountsReq(
                    currency = amount.currency,
                    requestedAmount = amount.amount
                )
            ),
            paymentData = RTRPaymentData(paymentType = RTRPaymentType.REFUND)
        )

        val header = RTRMessageHeader(
            messageClass = RTRMessageClass.SERVICE,
            messageCategory = RTRMessageCategory.PAYMENT,
            messageType = RTRMessageType.REQUEST,
            serviceId = saleId,
            saleId = saleId,
            poiId = ""
        )

        return sendPayment(request, header)
    }

    /**
     * Reverses an earlier transaction identified by transactionId and sends it with a
     * reversal-category header through sendReversal. Unlike the payment builders, it sends no
     * issuer data and uses only amount.amount, as the forecasted amount.
     */
    fun sendReversalRequest(
        saleId: String,
        transactionId: String,
        poNumber: String?,
        amount: Amount,
        options: PaymentOptions? = null
    ): Int {
        val sponsoredMerchants = buildSponsoredMerchantList(options?.sponsoredMerchantData)
        val request = RTRReversalRequest(
            originalPoiTransaction = RTROriginalPOITransaction(
                poiTransactionId = RTRPOITransactionID(
                    transactionID = transactionId,
                    timeStamp = ""
                )
            ),
            reversalReason = RTRReversalReason.MERCHANTCANCEL,
            startDate = ZonedDateTime.now().toString(),
            forecastedAmount = amount.amount,
            saleData = RTRSaleData(
                saleTransactionID = RTRSaleTransactionID("", LocalDateTime.now().toString()),
                sponsoredMerchant = sponsoredMerchants,
                saleToAcquirerData = buildAcquirerData(poNumber)
            )
        )

        val header = RTRMessageHeader(
            messageClass = RTRMessageClass.SERVICE,
            messageCategory = RTRMessageCategory.REVERSAL,
            messageType = RTRMessageType.REQUEST,
            serviceId = saleId,
            saleId = saleId,
            poiId = ""
        )

        return sendReversal(request, header)
    }

    /**
     * Requests a transaction's status. The given id fills both serviceId and saleId, and the
     * request is built with its no-argument constructor.
     */
    fun sendTransactionStatusRequest(serviceId: String) {
        sendTransactionStatusRequest(
            RTRTransactionStatusRequest(),
            RTRMessageHeader(
                messageClass = RTRMessageClass.SERVICE,
                messageCategory = RTRMessageCategory.TRANSACTIONSTATUS,
                messageType = RTRMessageType.REQUEST,
                serviceId = serviceId,
                saleId = serviceId,
                poiId = ""
            )
        )
    }

}
