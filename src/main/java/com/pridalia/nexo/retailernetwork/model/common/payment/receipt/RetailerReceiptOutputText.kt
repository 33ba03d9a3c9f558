/*
 * One receipt text line with an optional, nullable end-of-line flag.
 */
package com.pridalia.nexo.retailernetwork.model.common.payment.receipt

data class RetailerReceiptOutputText(
  val text: String,
  val endOfLineFlag: Boolean?
)
