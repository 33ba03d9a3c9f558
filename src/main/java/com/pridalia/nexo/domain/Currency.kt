/*
 * Describes a currency by a code, an alphabetic form and an exponent.
 */
package com.pridalia.nexo.domain

data class Currency(
    val code: String,
    val alpha: String,
    val exponent: Int
)
