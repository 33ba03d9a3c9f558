package com.pridalia.nexo.retailerapi

/**
 * Each constant carries the exact wire string used in XML and JSON, which is not always the
 * constant name spelled differently. The transformers match on this string, so changing a value
 * breaks reading of stored or received messages. The COMPLETEDDEFFERED spelling is part of the
 * wire value and must stay as it is.
 */
enum class RTRTransactionType (val value: String) {
    /**
     * Plain debit of the payment amount.
     */
    DEBIT("Debit"),

    /**
     * Plain credit to the customer, as opposed to a refund of an earlier debit.
     */
    CREDIT("Credit"),

    /**
     * Refund
     */
    REVERSEDEBIT("ReverseDebit"),

    /**
     * Reversal of Credit, Award, Redemption, Rebate
     */
    REVERSECREDIT("ReverseCredit"),

    /**
     * One time reservation; authorization with immediate completion,
     * e.g. train ticket, low amount
     */
    ONETIMERESERVATION("OneTimeReservation"),

    /**
     * Completion of a previous ReservationRequest (with RequestType=Deferred)
     */
    COMPLETEDDEFFERED("CompletedDeffered"),

    /**
     * First reservation; authorization for later completion (ReservationRequest/Deferred)
     */
    FIRSTRESERVATION("FirstReservation"),

    /**
     * Update of earlier reservation, does not lead to completion
     */
    UPDATERESERVATION("UpdateReservation"),

    /**
     * Completion after earlier reservation (ReservationRequest/UpdateRequest)this returns the matching ReservationRequest
     */
    COMPLETEDRESERVATION("CompletedReservation"),

    /**
     * Cash advance, immediate payment
     */
    CASHADVANCE("CashAdvance"),

    /**
     * Issuer instalment, immediate payment
     */
    ISSUERINSTALMENT("IssuerInstalment"),

    /**
     * A declined payment
     */
    DECLINED("Declined"),

    /**
     * A failed request (e.g. host not available)
     */
    FAILED("Failed"),

    /**
     * Add loyalty
     */
    AWARD("Award"),

    /**
     * Reverse previous loyalty award
     */
    REVERSEAWARD("ReverseAward"),

    /**
     * Redeem loyalty
     */
    REDEMPTION("Redemption"),

    /**
     * Reverse previous loyalty redemption
     */
    REVERSEREDEMPTION("ReverseRedemption"),

    /**
     * Apply instant loyalty savings in currency
     */
    REBATE("Rebate"),

    /**
     * Reverse loyalty savings in currency previously returned in OriginalPOITransaction.LoyaltyResult.LoyaltyTotals
     */
    REVERSEREBATE("ReverseRebate");
}
