/*
 * Describes a currency conversion; rate, markup, declaration and the nullable commission are kept
 * as strings.
 */
package com.pridalia.nexo.retailernetwork.model.common.payment

import com.pridalia.nexo.domain.Money

data class RetailerCurrencyConversion(
        val customerApprovedFlag: Boolean,
        val convertedAmount: Money,
        val rate: String,
        val markup: String,
        val declaration: String,
        val commission: String?)
