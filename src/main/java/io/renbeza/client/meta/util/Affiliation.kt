/*
 * Names the two process sides, printed in lowercase, with a one-letter abbreviation (APP gives
 * "a") and an opposite.
 */
package io.renbeza.client.meta.util

enum class Affiliation {

    APP, NATIVE;

    fun abbreviate(enabled: Boolean): String {
        val text = this.toString()
        return if (enabled) text[0].toString() else text
    }

    fun opposite() = when(this) {
        APP -> NATIVE
        NATIVE -> APP
    }

    override fun toString(): String {
        return name.lowercase()
    }

}
