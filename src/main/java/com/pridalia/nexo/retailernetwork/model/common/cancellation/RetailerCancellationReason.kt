/*
 * Maps each cancellation reason constant to the string form it carries, and back again.
 */
package com.pridalia.nexo.retailernetwork.model.common.cancellation

enum class RetailerCancellationReason(val value: String) {
    CUSTCANCEL("CustCancel"),
    MERCHANTCANCEL("MerchantCancel"),
    MALFUNCTION("Malfunction"),
    UNABLE2COMPL("Unable2Compl");

    companion object Creator {

        @JvmStatic
        fun fromValue(value: String): RetailerCancellationReason {
            // Matches the string exactly, including case; first() throws NoSuchElementException
            // when no constant matches.
            return values()
                .filter { it.value == value }
                .first()
        }
    }
}
