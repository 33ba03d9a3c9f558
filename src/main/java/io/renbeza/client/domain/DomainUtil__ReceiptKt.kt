/*
 * Pairs a receipt field's name with the value stored under it.
 */
@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

import java.util.Collections

fun Receipt.toPair(field: String) =
    name(field) to get(field)
