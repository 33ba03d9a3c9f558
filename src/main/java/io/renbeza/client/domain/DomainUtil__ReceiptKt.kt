@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

import java.util.Collections

/**
 * Destructuring of a receipt token: token and scheme.
 */
operator fun ReceiptToken.component1() = token
operator fun ReceiptToken.component2() = scheme

/**
 * Pairs the display name of the field with its value, both looked up by the same field.
 */
fun Receipt.toPair(field: String) =
    name(field) to get(field)

/** Unmodifiable set of the given elements. */
fun <T> unmodifiableSetOf(vararg elements: T): Set<T> =
    Collections.unmodifiableSet(elements.toSet())
