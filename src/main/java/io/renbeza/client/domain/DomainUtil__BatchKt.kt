@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

/** Batch type of the given type code. */
public fun batchTypeOf(type: Char) = BatchType.Types.of(type)
/**
 * Int and String type codes are also accepted; all overloads delegate to BatchType.Types.of.
 */
public fun batchTypeOf(type: Int) = BatchType.Types.of(type)
public fun batchTypeOf(type: String) = BatchType.Types.of(type)

/** Destructuring of a batch: number, type, date, currency, amount, tips and surcharges. */
public operator fun Batch.component1() = batchNumber
public operator fun Batch.component2() = batchType
public operator fun Batch.component3() = date
public operator fun Batch.component4() = currency
public operator fun Batch.component5() = amount
public operator fun Batch.component6() = tips
/**
 * The component order is fixed; reordering silently changes existing destructuring of batches.
 */
public operator fun Batch.component7() = surcharges
