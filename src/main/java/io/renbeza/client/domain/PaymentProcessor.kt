/*
 * Names a payment processor and flags whether it is unknown.
 */
package io.renbeza.client.domain

interface PaymentProcessor {
    val name: String
    val unknown: Boolean

    override fun toString(): String
}
