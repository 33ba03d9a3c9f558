package io.renbeza.client.transaction

/**
 * Whether the payment app should store the card used for a payment: not at all, if the cardholder
 * agrees, or as a condition of the payment (cancelled otherwise).
 */
enum class StoreCard {
    NO,
    YES,
    YES_OR_CANCEL
}
