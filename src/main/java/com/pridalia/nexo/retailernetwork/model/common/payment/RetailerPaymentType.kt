package com.pridalia.nexo.retailernetwork.model.common.payment

/**
 * Enum names differ from their values, for example PREAUTHORISATION_NEW maps to
 * "FirstReservation", so parse with fromValue, not valueOf.
 */
enum class RetailerPaymentType(val value: String) {

    //Indicates a normal payment, e.g., a POS transaction.
    NORMAL("Normal"),
    //Indicates a refund transaction.
    REFUND("Refund"),

    //Indicates a one time reservation.
    ONETIMERESERVATION("OneTimeReservation"),
    //Indicates pre-authorisation, i.e., a request of a reservation for a total amount that may consist of many different payments.
    PREAUTHORISATION_NEW("FirstReservation"),
    //Used for an update of the first pre-authorisation request, i.e., for a new pre-authorisation for a total amount for many different payments.
    PREAUTHORISATION_UPDATE("UpdateReservation"),
    //Used for the final completion after a pre-authorisation process.
    PREAUTHORISATION_COMPLETION("Completion"),
    //When a token needs to be created that can later be used for a normal payment or pre-authorisation.
    TOKEN_ONLY("TokenOnly"),
    /**
     * CASHADVANCE and CASHDEPOSIT carry no description; only their value strings define them.
     */
    CASHADVANCE("CashAdvance"),
    CASHDEPOSIT("CashDeposit"),
    //Indicates a normal payment within a recurring payments scenario.
    RECURRING("Recurring"),
    //Indicates a payment within a instalment payments scenario where a total amount of a payment is split into sub-payments.
    INSTALMENT("Instalment"),
    //Indicates a payment within a instalment payments scenario where a total amount of a payment is split into sub-payments.
    ISSUERINSTALMENT("IssuerInstalment"),
    //Indicates a paid out scenario.
    PAIDOUT("PaidOut");

    companion object Creator {
        @JvmStatic
        fun fromValue(value: String?): RetailerPaymentType? {
            // Exact, case-sensitive match on value; null or an unknown string returns null rather
            // than throwing. The first match wins, so every value string must stay unique.
            return values().firstOrNull { it.value == value }
        }
    }

}
