/*
 * Sealed holder of a password int array; toString returns an empty string.
 */
package io.renbeza.client.domain

sealed class RenbezaPassword(
        val password: IntArray
){

    final override fun toString(): String = ""
}
