/*
 * Singleton trait named "optional" with order 100, also a Modifier2.
 */
package io.renbeza.client.meta.format2

object OptionalTrait : BaseTrait("optional", 100), Modifier2
