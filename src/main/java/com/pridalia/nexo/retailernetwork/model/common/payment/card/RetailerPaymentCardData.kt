/*
 * Holds the card details of a payment: brand, masked card number and entry mode, with an optional
 * expiration date and payment token.
 */
package com.pridalia.nexo.retailernetwork.model.common.payment.card

import com.pridalia.nexo.domain.card.ExpirationDate
import com.pridalia.nexo.retailernetwork.model.common.payment.PaymentBrandIdentifier
import com.pridalia.nexo.retailernetwork.model.common.payment.RetailerPaymentToken

/**
 * Only expirationDate and paymentToken may be null.
 */
data class RetailerPaymentCardData(
  val brand: PaymentBrandIdentifier,
  val maskedPan: String,
  val cardEntryMode: RetailerCardEntryMode,
  val expirationDate: ExpirationDate?,
  val paymentToken: RetailerPaymentToken?
)
