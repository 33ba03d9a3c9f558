/*
 * Lists the loyalty handling options for a payment, each paired with its string form.
 */
package com.pridalia.nexo.retailernetwork.model.common.payment

enum class PaymentLoyaltyHandling private constructor(val value: String) {
    FORBIDDEN("Forbidden"),
    PROCESSED("Processed"),
    ALLOWED("Allowed"),
    PROPOSED("Proposed"),
    REQUIRED("Required");

}
