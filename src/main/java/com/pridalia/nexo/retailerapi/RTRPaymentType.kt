/*
 * Lists the payment kinds a transaction can carry, each tied to the exact text used on the wire.
 */
package com.pridalia.nexo.retailerapi

/**
 * value is the case-sensitive string that both transformers match on read and emit on write, so
 * FIRSTRESERVATION is written as FirstReservation.
 */
enum class RTRPaymentType(val value : String) {
    NORMAL("Normal"),
    REFUND("Refund"),
    ONETIMERESERVATION("OneTimeReservation"),
    FIRSTRESERVATION("FirstReservation"),
    UPDATERESERVATION("UpdateReservation"),
    COMPLETION("Completion"),
    TOKENONLY("TokenOnly"),
    CASHADVANCE("CashAdvance"),
    CASHDEPOSIT("CashDeposit"),
    RECURRING("Recurring"),
    INSTALMENT("Instalment"),
    ISSUERINSTALMENT("IssuerInstalment"),
    PAIDOUT("PaidOut");

}
