/*
 * Singleton style trait named large, at order 420.
 */
package io.renbeza.client.meta.format2

object LargeTrait : AlignedTrait(LARGE, 420), Modifier2
