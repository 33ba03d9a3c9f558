@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

/**
 * Destructuring of a scheme: id and name.
 */
operator fun Scheme.component1() = id
/**
 * Order is id, then name.
 */
operator fun Scheme.component2() = name

/**
 * Destructuring of a loyalty token: token, scheme, partial PAN, AID and acquirer AID.
 */
operator fun LoyaltyToken.component1() = token
operator fun LoyaltyToken.component2() = scheme
operator fun LoyaltyToken.component3() = partialPan
operator fun LoyaltyToken.component4() = aid
/**
 * Order is token, scheme, partial PAN, AID, acquirer AID; keep it for existing destructuring.
 */
operator fun LoyaltyToken.component5() = acquirerAid

/**
 * Returns the scheme of the given id and optional name.
 */
fun schemeOf(id: Int, name: String? = null) = Scheme.of(id, name)
