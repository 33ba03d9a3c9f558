package io.renbeza.client.meta.format2

/**
 * A marker trait with no value; it shares weight 410 with the lowercase modifier.
 */
object UppercaseModifier : BaseTrait("uppercase", 410), Modifier2 {
}
