/*
 * Singleton aligned trait named "bold" with order 400, also a Modifier2.
 */
package io.renbeza.client.meta.format2

object BoldTrait : AlignedTrait("bold", 400), Modifier2
