/*
 * Pairs a receipt qualifier with its content and an optional signature flag.
 */
package com.pridalia.nexo.retailernetwork.model.common.payment.receipt

data class RetailerPaymentReceipt(
  val qualifier: RetailerReceiptQualifier,
  val content: RetailerReceiptOutputContent,
  val requiredSignatureFlag: Boolean?
)
