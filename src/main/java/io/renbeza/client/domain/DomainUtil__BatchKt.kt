@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

public fun batchTypeOf(type: String) = BatchType.Types.of(type)

/** Destructuring of a batch: number, type, date, currency, amount, tips and surcharges. */
public operator fun Batch.component1() = batchNumber
