@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

public operator fun AcquirerAid.component2() = priority

/** Payment processor of the acquirer terminal of this AID. */
public val AcquirerAid.processor get() = acquirerTerminal.processor
