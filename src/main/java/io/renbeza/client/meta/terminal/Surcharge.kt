package io.renbeza.client.meta.terminal

import io.renbeza.client.domain.Amount

/**
 * The surcharge the payment app applied to a transaction: its amount and, when it was a share of
 * the amount, the percentage.
 */
internal class Surcharge(val amount: Amount, val percentage: Double?) {

    override fun equals(other: Any?): Boolean =
        other is Surcharge && amount == other.amount && percentage == other.percentage

    override fun hashCode(): Int = amount.hashCode() * 31 + (percentage?.hashCode() ?: 0)

    override fun toString(): String = if (percentage != null) "$amount ($percentage%)" else "$amount"
}
