/*
 * Declares a default width constant and a helper that returns the largest line count among text
 * blocks.
 */
package io.renbeza.client.meta.text

const val defaultWidth = 24

fun <C : Collection<TextBlock?>> maxWidth(collection: C): Int = collection.maxWidthOf()
