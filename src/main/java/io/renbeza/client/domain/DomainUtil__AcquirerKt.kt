@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

/** Destructuring of an acquirer: processor, name, terminal id, store id and id. */
public operator fun Acquirer.component1() = processor
public operator fun Acquirer.component2() = name
public operator fun Acquirer.component3() = acquirerTerminalId
public operator fun Acquirer.component4() = acquirerStoreId
/**
 * The component order is fixed; changing it silently changes every destructuring declaration.
 */
public operator fun Acquirer.component5() = id

/** Destructuring of a payment processor: name and whether it is unknown. */
public operator fun PaymentProcessor.component1() = name
/**
 * Same ordering rule: name first, then unknown.
 */
public operator fun PaymentProcessor.component2() = unknown
