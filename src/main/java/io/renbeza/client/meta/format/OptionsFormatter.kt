/*
 * Builds a Localiser from format options, given the previous Localiser or null.
 */
package io.renbeza.client.meta.format

fun interface OptionsFormatter {

    fun format(options: FormatOptions, old: Localiser?): Localiser

}
