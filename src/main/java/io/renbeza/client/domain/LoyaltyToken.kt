package io.renbeza.client.domain

import io.renbeza.client.meta.ShortLived

/**
 * id may be null, while token never is.
 */
@ShortLived
interface LoyaltyToken : LoyaltyId {

  /**
   * The AID.
   */
  val aid: Aid

  /**
   * The partial primary account number.
   */
  val partialPan: String

  /**
   * The payment card scheme.
   */
  val scheme: Scheme

  /**
   * The acquirer AID, if any.
   */
  val acquirerAid: AcquirerAid?

  /**
   * The loyalty ID if present, otherwise null.
   */
  override val id: String?

  override val token: String

  /**
   * Redeclared so implementations must define equality and hashing themselves.
   */
  override fun equals(other: Any?): Boolean

  override fun hashCode(): Int

}
