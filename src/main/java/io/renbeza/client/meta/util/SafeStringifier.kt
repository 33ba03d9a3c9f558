/*
 * Turns any value into text for joining; null, or a toString that throws, gives an empty string.
 */
package io.renbeza.client.meta.util

object SafeStringifier: (Any?) -> CharSequence {
    override fun invoke(value: Any?): CharSequence {
        val text = try {
            value?.toString()
        } catch (e: Exception) {
            null
        }
        return text.orEmpty()
    }
}
