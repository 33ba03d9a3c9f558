/*
 * Adds name and unknown accessors for the transaction enums, together with Transaction field
 * accessors, to the DomainUtil facade. It also derives amounts by subtracting tip and surcharge
 * from the transaction amount. The derived properties build on each other: amountAdded relies on
 * amountSubtotal.
 */
@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

import io.renbeza.client.Entity

fun TransactionCvm.transactionCvmName(): String? = name
fun TransactionState.transactionStateName(): String? = name
fun TransactionType.transactionTypeName(): String? = name
fun TransactionCvm.unknownCvm(): Boolean = unknown
fun TransactionState.unknownState(): Boolean = unknown
fun TransactionType.unknownType(): Boolean = unknown
val Transaction.batchNumber: String get() = this.batchNumber
fun Transaction.transactionDate(): Long = date
val Transaction.transactionRequestId: String? get() = requestId
fun Transaction.transactionAid(): Aid = aid
fun Transaction.transactionPartialPan(): String? = partialPan
fun Transaction.transactionAmount(): Amount = amount
fun Transaction.transactionType(): TransactionType = type
fun Transaction.transactionState(): TransactionState = state
val Transaction.amountWithoutSurcharge: Amount get() = amount.minus(surcharge)
val Transaction.amountTip: Amount? get() = tip?.amount
val Transaction.amountWithoutTip: Amount get() = amount.minus(amountTip)
/**
 * Equals tip plus surcharge; with amount 12 and subtotal 10.5 it gives 1.5.
 */
val Transaction.amountAdded: Amount get() = amount.minus(amountSubtotal)
/**
 * Removes both tip and surcharge from the total, so amount 12, tip 1 and surcharge 0.5 give 10.5.
 */
val Transaction.amountSubtotal: Amount get() = amount.minus(tip?.amount).minus(surcharge)
/**
 * Wraps the raw surcharge as an Amount in the transaction's own currency; it is null when there is
 * no surcharge.
 */
val Transaction.amountSurcharge: Amount? get() = surcharge?.let { amountOf(it, amount.currency) }
val TransactionState.transactionStateFinal: Boolean get() = `final`
val Transaction.entity: Entity get() = this.entity
