/*
 * Pairs a BigDecimal amount with its currency string for requests.
 */
package com.pridalia.app2app

import java.math.BigDecimal

class Amount(
    val amount: BigDecimal,
    val currency: String
)
