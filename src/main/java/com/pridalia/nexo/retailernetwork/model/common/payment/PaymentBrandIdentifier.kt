/*
 * Lists payment brands, each tied to a one-letter id.
 */
package com.pridalia.nexo.retailernetwork.model.common.payment

enum class PaymentBrandIdentifier(val id: String) {
    GIROCARD_AND_ELV("G"),
    MASTERCARD("M"),
    VISA("V"),
    VPAY("P"),
    MAESTRO("E"),
    DINERS("D"),
    AMEX("A"),
    ELV("L"),
    VISA_ELECTRON("N"),
    BCMC("B"),
    UPI("U"),
    JCB("J"),
    CB("C"),
    FLEXCASH("F"),
    /**
     * EFTPOS shares the id F with FLEXCASH.
     */
    EFTPOS("F");
}
