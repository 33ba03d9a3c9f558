/*
 * Reversal reasons, each tied to the exact string used on the wire.
 */
package com.pridalia.nexo.retailerapi

enum class RTRReversalReason(val value: String) {
    CUSTCANCEL("CustCancel"),
    MERCHANTCANCEL("MerchantCancel"),
    MALFUNCTION("Malfunction"),
    UNABLE2COMPL("Unable2Compl");
}
