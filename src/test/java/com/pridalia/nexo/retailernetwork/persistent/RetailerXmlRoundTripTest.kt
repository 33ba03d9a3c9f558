package com.pridalia.nexo.retailernetwork.persistent

import com.pridalia.nexo.retailerapi.RTRAmountsReq
import com.pridalia.nexo.retailerapi.RTRAmountsResp
import com.pridalia.nexo.retailerapi.RTRCheckData
import com.pridalia.nexo.retailerapi.RTRCheckTypeCode
import com.pridalia.nexo.retailerapi.RTREntryMode
import com.pridalia.nexo.retailerapi.RTRIdentificationType
import com.pridalia.nexo.retailerapi.RTRLoyaltyAccountID
import com.pridalia.nexo.retailerapi.RTRLoyaltyData
import com.pridalia.nexo.retailerapi.RTRMessageCategory
import com.pridalia.nexo.retailerapi.RTRMessageClass
import com.pridalia.nexo.retailerapi.RTRMessageHeader
import com.pridalia.nexo.retailerapi.RTRMessageType
import com.pridalia.nexo.retailerapi.RTRPOIData
import com.pridalia.nexo.retailerapi.RTRPaymentData
import com.pridalia.nexo.retailerapi.RTRPaymentInstrumentData
import com.pridalia.nexo.retailerapi.RTRPaymentRequest
import com.pridalia.nexo.retailerapi.RTRPaymentResponse
import com.pridalia.nexo.retailerapi.RTRPaymentResult
import com.pridalia.nexo.retailerapi.RTRPaymentTransaction
import com.pridalia.nexo.retailerapi.RTRPaymentType
import com.pridalia.nexo.retailerapi.RTRResponse
import com.pridalia.nexo.retailerapi.RTRResultType
import com.pridalia.nexo.retailerapi.RTRSaleData
import com.pridalia.nexo.retailerapi.RTRSaleToIssuerData
import com.pridalia.nexo.retailerapi.RTRSaleToPOIRequest
import com.pridalia.nexo.retailerapi.RTRSaleToPOIResponse
import com.pridalia.nexo.retailerapi.RTRSaleTransactionID
import com.pridalia.nexo.retailerapi.RTRTransactionConditions
import com.pridalia.nexo.retailernetwork.model.exception.RetailerParsingException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.StringReader
import java.math.BigDecimal

/** nexo SaleToPOIRequest / SaleToPOIResponse written to XML and read back by RetailerPersistentProvider. */
@RunWith(RobolectricTestRunner::class)
class RetailerXmlRoundTripTest {
    private val provider = RetailerPersistentProvider()

    private fun header(category: RTRMessageCategory, type: RTRMessageType) = RTRMessageHeader(
        messageClass = RTRMessageClass.SERVICE,
        messageCategory = category,
        messageType = type,
        serviceId = "sale-42",
        saleId = "sale-42",
        poiId = "POI-1"
    )

    @Test
    fun paymentRequestSurvivesXml() {
        val request = RTRSaleToPOIRequest(
            messageHeader = header(RTRMessageCategory.PAYMENT, RTRMessageType.REQUEST),
            paymentRequest = RTRPaymentRequest(
                saleData = RTRSaleData(
                    saleTransactionID = RTRSaleTransactionID("", "2024-05-01T10:15:30.123"),
                    saleToIssuerData = listOf(RTRSaleToIssuerData(listOf("INV-7")))
                ),
                paymentTransaction = RTRPaymentTransaction(
                    amountsReq = RTRAmountsReq(currency = "PLN", requestedAmount = BigDecimal("12.50"))
                ),
                paymentData = RTRPaymentData(paymentType = RTRPaymentType.REFUND)
            )
        )

        val xml = provider.write(request).toString(Charsets.UTF_8.name())

        assertTrue(xml, xml.contains("<SaleToPOIRequest"))
        assertTrue(xml, xml.contains("RequestedAmount=\"12.50\""))
        assertTrue(xml, xml.contains("PaymentType=\"Refund\""))
        assertEquals(request, provider.read(RTRSaleToPOIRequest::class.java, StringReader(xml)))
    }

    /** A sale limited to one acquirer and with a validity date: both are single child elements. */
    @Test
    fun paymentRequestWithConditionsAndValidityDateSurvivesXml() {
        val request = RTRSaleToPOIRequest(
            messageHeader = header(RTRMessageCategory.PAYMENT, RTRMessageType.REQUEST),
            paymentRequest = RTRPaymentRequest(
                saleData = RTRSaleData(saleTransactionID = RTRSaleTransactionID("", "2024-05-01T10:15:30.123")),
                paymentTransaction = RTRPaymentTransaction(
                    amountsReq = RTRAmountsReq(currency = "PLN", requestedAmount = BigDecimal("40.00")),
                    transactionConditions = RTRTransactionConditions(acquirerID = "ACQ-1")
                ),
                paymentData = RTRPaymentData(requestedValidityDate = "2024-05-31", paymentType = RTRPaymentType.NORMAL)
            )
        )

        val xml = provider.write(request).toString(Charsets.UTF_8.name())

        assertTrue(xml, xml.contains("<AcquirerID>ACQ-1</AcquirerID>"))
        assertTrue(xml, xml.contains("<RequestedValidityDate>2024-05-31</RequestedValidityDate>"))
        assertEquals(request, provider.read(RTRSaleToPOIRequest::class.java, StringReader(xml)))
    }

    /** A check payment: CheckData carries its TypeCode attribute. */
    @Test
    fun checkDataWithTypeCodeSurvivesXml() {
        val request = RTRSaleToPOIRequest(
            messageHeader = header(RTRMessageCategory.PAYMENT, RTRMessageType.REQUEST),
            paymentRequest = RTRPaymentRequest(
                saleData = RTRSaleData(saleTransactionID = RTRSaleTransactionID("", "2024-05-01T10:15:30.123")),
                paymentTransaction = RTRPaymentTransaction(amountsReq = RTRAmountsReq(currency = "PLN")),
                paymentData = RTRPaymentData(paymentInstrumentData = listOf(RTRPaymentInstrumentData(
                    checkData = listOf(RTRCheckData(checkNumber = listOf("1001"), typeCode = RTRCheckTypeCode.COMPANY))
                )))
            )
        )

        val xml = provider.write(request).toString(Charsets.UTF_8.name())

        assertTrue(xml, xml.contains("TypeCode=\"Company\""))
        assertEquals(request, provider.read(RTRSaleToPOIRequest::class.java, StringReader(xml)))
    }

    /** A sale with a loyalty account keyed in by its number. */
    @Test
    fun loyaltyAccountIdSurvivesXml() {
        val request = RTRSaleToPOIRequest(
            messageHeader = header(RTRMessageCategory.PAYMENT, RTRMessageType.REQUEST),
            paymentRequest = RTRPaymentRequest(
                saleData = RTRSaleData(saleTransactionID = RTRSaleTransactionID("", "2024-05-01T10:15:30.123")),
                paymentTransaction = RTRPaymentTransaction(amountsReq = RTRAmountsReq(currency = "PLN")),
                loyaltyData = listOf(RTRLoyaltyData(loyaltyAccountID = listOf(
                    RTRLoyaltyAccountID(RTREntryMode.KEYED, RTRIdentificationType.ACCOUNTNUMBER)
                )))
            )
        )

        val xml = provider.write(request).toString(Charsets.UTF_8.name())

        assertTrue(xml, xml.contains(" EntryMode=\"Keyed\"") && xml.contains(" IdentificationType=\"AccountNumber\""))
        assertEquals(request, provider.read(RTRSaleToPOIRequest::class.java, StringReader(xml)))
    }

    @Test
    fun paymentResponseSurvivesXml() {
        val response = RTRSaleToPOIResponse(
            messageHeader = header(RTRMessageCategory.PAYMENT, RTRMessageType.RESPONSE),
            paymentResponse = RTRPaymentResponse(
                response = RTRResponse(result = RTRResultType.SUCCESS),
                saleData = RTRSaleData(saleTransactionID = RTRSaleTransactionID("", "2024-05-01T10:15:30.123")),
                poiData = RTRPOIData(poiTransactionId = RTRSaleTransactionID("POI-TX-9", "2024-05-01T10:15:31.000")),
                paymentResult = RTRPaymentResult(
                    amountsResp = RTRAmountsResp(authorizedAmount = BigDecimal("12.50"), currency = "PLN")
                )
            )
        )

        val xml = provider.write(response).toString(Charsets.UTF_8.name())
        val back = provider.read(RTRSaleToPOIResponse::class.java, StringReader(xml))

        assertEquals(response, back)
        assertEquals(RTRResultType.SUCCESS, back.paymentResponse!!.response.result)
    }

    /** A sale line priced with cents, as a sale system sends it: ItemAmount is a decimal amount. */
    @Test
    fun saleItemWithDecimalItemAmountIsRead() {
        val request = provider.read(
            RTRSaleToPOIRequest::class.java,
            StringReader("<SaleToPOIRequest><MessageHeader MessageClass=\"Service\" MessageCategory=\"Payment\"" +
                " MessageType=\"Request\" ServiceID=\"1\" SaleID=\"1\" POIID=\"1\"/><PaymentRequest><SaleData>" +
                "<SaleTransactionID TransactionID=\"\" TimeStamp=\"2024-05-01T10:15:30.123\"/></SaleData>" +
                "<PaymentTransaction><AmountsReq Currency=\"PLN\" RequestedAmount=\"12.50\"/>" +
                "<SaleItem ItemID=\"1\" ProductCode=\"P-1\" ItemAmount=\"12.50\"><ProductLabel>Soup</ProductLabel></SaleItem>" +
                "</PaymentTransaction></PaymentRequest></SaleToPOIRequest>")
        )

        assertEquals(BigDecimal("12.50"), request.paymentRequest!!.paymentTransaction.saleItem!![0].itemAmount)
    }

    @Test(expected = RetailerParsingException::class)
    fun responseWithoutRequiredResultIsRejected() {
        provider.read(
            RTRSaleToPOIResponse::class.java,
            StringReader("<SaleToPOIResponse><MessageHeader MessageClass=\"Service\" MessageCategory=\"Payment\"" +
                " MessageType=\"Response\" ServiceID=\"1\" SaleID=\"1\" POIID=\"1\"/>" +
                "<PaymentResponse><Response/><SaleData/><POIData/></PaymentResponse></SaleToPOIResponse>")
        )
    }
}
