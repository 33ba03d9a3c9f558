/*
 * Singleton aligned trait named "right" with order 500, the same order as "centre".
 */
package io.renbeza.client.meta.format2

object RightTrait : AlignedTrait("right", 500), Modifier2
