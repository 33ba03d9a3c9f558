/*
 * Describes a transaction type by name, with an unknown flag.
 */
package io.renbeza.client.domain

interface TransactionType {
    val name: String
    val unknown: Boolean
    override fun toString(): String
}
