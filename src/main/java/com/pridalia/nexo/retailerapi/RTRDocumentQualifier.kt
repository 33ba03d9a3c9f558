/*
 * Six document kinds, each paired with the wire text both transformers compare against.
 */
package com.pridalia.nexo.retailerapi

enum class RTRDocumentQualifier(val value: String) {

    SALERECEIPT("SaleReceipt"),

    CASHIERRECEIPT("CashierReceipt"),

    CUSTOMERRECEIPT("CustomerReceipt"),

    DOCUMENT("Document"),

    VOUCHER("Voucher"),

    JOURNAL("Journal");
}
