/*
 * Singleton style trait named left, at order 500.
 */
package io.renbeza.client.meta.format2

object LeftTrait : AlignedTrait(LEFT, 500), Modifier2
