package io.renbeza.client.domain

/**
 * Identifies a loyalty card: the loyalty [id], if the card carries one, and the [token] that
 * stands for the card.
 */
interface LoyaltyId {

    val id: String?

    val token: String
}
