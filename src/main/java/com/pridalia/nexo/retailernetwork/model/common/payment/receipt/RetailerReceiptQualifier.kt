/*
 * Lists receipt kinds, each paired with its string value, and parses a string back into a kind.
 */
package com.pridalia.nexo.retailernetwork.model.common.payment.receipt

enum class RetailerReceiptQualifier(val value: String) {
  SALERECEIPT("SaleReceipt"),
  CASHIERRECEIPT("CashierReceipt"),
  CUSTOMERRECEIPT("CustomerReceipt"),
  DOCUMENT("Document"),
  VOUCHER("Voucher"),
  JOURNAL("Journal");

  companion object Creator {
    /**
     * The match is exact; unlike the entry-mode lookup, first() throws NoSuchElementException when
     * nothing matches instead of returning null.
     */
    @JvmStatic
    fun fromValue(value: String): RetailerReceiptQualifier = RetailerReceiptQualifier.values().filter { it.value == value }.first()
  }
}
