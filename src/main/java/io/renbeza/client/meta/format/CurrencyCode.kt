package io.renbeza.client.meta.format

/**
 * The ISO 4217 numeric code of the currency amounts are displayed in.
 */
fun interface CurrencyCode {
    fun code(): Int
}
