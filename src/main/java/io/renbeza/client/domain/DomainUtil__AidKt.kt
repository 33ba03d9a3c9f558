@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

/** Destructuring of an acquirer AID: AID, priority, acquirer terminal and compatibility. */
public operator fun AcquirerAid.component1() = aid
public operator fun AcquirerAid.component2() = priority
public operator fun AcquirerAid.component3() = acquirerTerminal
/**
 * The component order is fixed; reordering changes the meaning of existing destructuring.
 */
public operator fun AcquirerAid.component4() = compatibility

/** Destructuring of an AID: AID code, name and scheme. */
public operator fun Aid.component1() = aid
public operator fun Aid.component2() = name
/**
 * AID code, name, then scheme; keep this order for existing callers.
 */
public operator fun Aid.component3() = scheme

/** Payment processor of the acquirer terminal of this AID. */
public val AcquirerAid.processor get() = acquirerTerminal.processor
