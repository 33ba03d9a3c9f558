/*
 * Singleton aligned trait named "centre" with order 500, the same order as "right".
 */
package io.renbeza.client.meta.format2

object CentreTrait : AlignedTrait("centre", 500), Modifier2
