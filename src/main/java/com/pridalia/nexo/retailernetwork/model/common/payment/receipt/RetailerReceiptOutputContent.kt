/*
 * Receipt content whose format defaults to "Text" and whose line list defaults to empty, though
 * null is allowed.
 */
package com.pridalia.nexo.retailernetwork.model.common.payment.receipt

data class RetailerReceiptOutputContent(
  internal val outputFormat: String = "Text",
  val outputText: List<RetailerReceiptOutputText>? = emptyList()
)
