/*
 * Singleton aligned trait named "small" with order 420, also a Modifier2.
 */
package io.renbeza.client.meta.format2

object SmallTrait : AlignedTrait("small", 420), Modifier2
