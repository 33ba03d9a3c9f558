/*
 * Wraps a merchant ID whose API form drops leading zeros, so "00123" becomes "123".
 */
package com.pridalia.nexo.domain.terminalsettings

data class MerchantId(val value: String) {
    val valueForAPI: String = value.trimStart('0')
}
