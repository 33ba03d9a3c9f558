/*
 * Singleton aligned trait named "fill" with order 600, also a Modifier2.
 */
package io.renbeza.client.meta.format2

object FillTrait : AlignedTrait("fill", 600), Modifier2
