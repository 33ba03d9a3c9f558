/*
 * Returns true only if every code point is a digit; an empty sequence returns true.
 */
@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

fun CharSequence.digitsOnly(): Boolean {
    var idx = 0
    while (idx < length) {
        val cp = Character.codePointAt(this, idx)
        if (!Character.isDigit(cp)) return false
        idx += Character.charCount(cp)
    }
    return true
}
