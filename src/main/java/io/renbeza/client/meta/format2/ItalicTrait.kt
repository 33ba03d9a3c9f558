/*
 * Singleton style trait named italic, at order 401.
 */
package io.renbeza.client.meta.format2

object ItalicTrait : AlignedTrait(ITALIC, 401), Modifier2
