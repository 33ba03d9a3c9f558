package io.renbeza.client.domain

/**
 * Tip for a transaction.
 */
interface Tip {

    /**
     * Returns the amount of this tip.
     */
    val amount: Amount

    /**
     * Returns the employee reference responsible for the tip.
     */
    val employeeReference: String?

    /**
     * Returns a descriptive string of this tip.
     */
    override fun toString(): String

}
