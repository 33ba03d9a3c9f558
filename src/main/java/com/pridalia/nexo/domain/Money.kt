/*
 * Pairs a BigDecimal amount with its Currency; equality also compares the BigDecimal's scale.
 */
package com.pridalia.nexo.domain

import java.math.BigDecimal

data class Money(
    val value: BigDecimal,
    val currency: Currency
)
