/*
 * Singleton modifier trait passing "lowercase" and 410 to BaseTrait.
 */
package io.renbeza.client.meta.format2

object LowercaseModifier : BaseTrait("lowercase", 410), Modifier2 {
}
