/*
 * Names five kinds of retailer message, from LOGIN to CARD_ACQUISITION.
 */
package com.pridalia.nexo.retailernetwork.model.common

enum class RetailerMessageType {
    LOGIN,
    PAYMENT,
    CANCELLATION,
    ABORT,
    CARD_ACQUISITION;
}
