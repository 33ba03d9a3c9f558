/*
 * Identifies a payment service provider by a required id and an optional name.
 */
package io.renbeza.client.domain

interface PaymentServiceProvider {
    val id: String
    val name: String?
}
