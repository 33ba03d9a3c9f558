/*
 * Wraps an OutputType together with a Locale and a displayCurrency, and forwards every outputFrom
 * overload to the delegate with its arguments unchanged.
 */
package io.renbeza.client

import java.util.Locale

internal class LocalisedOutputType<T> constructor(
        val delegate: OutputType<T>,
        val locale: Locale,
        val displayCurrency: Int = 1
) : OutputType<T> {

    override fun outputFrom(output: Output?, index: Int?): T? =
            delegate.outputFrom(output, index)

    override fun outputFrom(output: Output?, index: Int?, logLevel: Int?, tag: String?): T? =
            delegate.outputFrom(output, index, logLevel, tag)

    override fun outputFrom(output: Output?, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T? =
            delegate.outputFrom(output, alternate, index, logLevel, tag)

    /**
     * Compares only this delegate with whatever the other type's delegate() returns, ignoring
     * locale and displayCurrency. hashCode likewise uses only the delegate, so wrappers that
     * compare equal hash alike.
     */
    override fun equals(other: Any?): Boolean =
            delegate == (other as? OutputType<*>)?.delegate()

    override fun hashCode(): Int =
            delegate.hashCode()

    override fun toString(): String = "$delegate:$locale"
}
