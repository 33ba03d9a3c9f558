/*
 * Parses formatted text into BigDecimal and checks whether an amount shows as zero, for example
 * 0.004 under two decimals.
 */
package com.pridalia.nexo.platformtypes.extensions

import java.math.BigDecimal
import java.text.DecimalFormat

fun DecimalFormat.parseToBigDecimal(text: String): BigDecimal {
    val parsedText = this.parse(text)
    return BigDecimal(parsedText.toString())
}

fun DecimalFormat.willBeValueDisplayedAsZero(amount: BigDecimal) : Boolean {
    val amountStr = this.format(amount)
    return this.parseToBigDecimal(amountStr).signum() == 0
}
