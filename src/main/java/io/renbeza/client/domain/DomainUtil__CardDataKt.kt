@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

/**
 * Destructuring of card data: AID, acquirer AID and consumer device.
 */
operator fun CardData.component1() = aid
operator fun CardData.component2() = acquirerAid
/**
 * Order is AID, acquirer AID, consumer device; keep it for existing callers.
 */
operator fun CardData.component3() = consumerDevice

/**
 * Destructuring of a card token: token and provider.
 */
operator fun CardToken.component1() = token
/**
 * The token comes first, then the provider.
 */
operator fun CardToken.component2() = provider

/**
 * Destructuring of a payment service provider: id and name.
 */
operator fun PaymentServiceProvider.component1() = id
/**
 * Order is id, then name.
 */
operator fun PaymentServiceProvider.component2() = name
