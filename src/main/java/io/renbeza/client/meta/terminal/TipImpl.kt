package io.renbeza.client.meta.terminal

import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Tip

/**
 * The tip of a transaction: its amount and the employee it goes to, if the payment app names one.
 */
internal class TipImpl(
    override val amount: Amount,
    override val employeeReference: String?
) : Tip {

    override fun equals(other: Any?): Boolean =
        other is TipImpl && amount == other.amount && employeeReference == other.employeeReference

    override fun hashCode(): Int = amount.hashCode() * 31 + (employeeReference?.hashCode() ?: 0)

    override fun toString(): String = if (employeeReference != null) "$amount ($employeeReference)" else "$amount"
}
