/*
 * Singleton modifier trait passing "mandatory" and 100 to BaseTrait.
 */
package io.renbeza.client.meta.format2

object MandatoryModifier  : BaseTrait("mandatory", 100), Modifier2 {
}
