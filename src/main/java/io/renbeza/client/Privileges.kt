package io.renbeza.client

/**
 * The privileges known to this client; an action's [io.renbeza.client.meta.Require] names those it
 * needs. Names the payment app sends that are not listed here become unknown privileges.
 */
enum class Privileges : Privilege {
    LOGIN,
    CONFIG,
    CONFIG_ADMIN,
    CONFIG_ADMIN_REMOTE,
    PURCHASE,
    PURCHASE_LATE_AMOUNT,
    REFUND,
    REFUND_LATE_AMOUNT,
    CANCELLATION,
    STORE_CARD,
    GET_TRANSACTIONS,
    GET_TRANSACTIONS_REMOTE;

    override val unknown: Boolean get() = false

    override fun toString(): String = name
}
