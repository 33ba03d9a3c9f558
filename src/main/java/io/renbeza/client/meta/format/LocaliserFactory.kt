package io.renbeza.client.meta.format

/**
 * Creates the localiser for some options, given the one already cached for them, if any.
 */
fun interface LocaliserFactory {
    fun create(options: FormatOptions, existing: Localiser?): Localiser
}
