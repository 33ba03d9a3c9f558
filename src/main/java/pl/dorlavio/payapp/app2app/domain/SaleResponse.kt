package pl.dorlavio.payapp.app2app.domain

import java.util.Date

/**
 * Model transakcji zwrotnej.
 *
 * @property protocolVersion wersja protokołu,
 * @property resultCode kod wyniku płatności,
 * @property dateTime date: data i czas obsługi
 * @property terminalId id terminala,
 * @property merchantId id mechanta,
 * @property isDcc czy transakcja DCC,
 * @property referenceNumber numer referencyjny transakcji,
 * @property additionalData dodatkowe dane transakcji.
 */
data class SaleResponse(
    override val protocolVersion: Long,
    val resultCode: PaymentResponseResultCode,
    val dateTime: Date,
    val terminalId: String,
    val merchantId: String,
    val isDcc: Boolean,
    val referenceNumber: Long?,
    val additionalData: Map<String, String>
) : PaymentResponse()
