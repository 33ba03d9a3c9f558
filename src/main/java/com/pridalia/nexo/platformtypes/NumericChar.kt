/*
 * Holds one Char checked at construction; a non-digit makes toInt throw NumberFormatException
 * before the range check runs.
 */
package com.pridalia.nexo.platformtypes

//0x0 to 0x9
data class NumericChar(val value: Char) {

    init {
        val valueInt = value.toString().toInt(10)
        if (valueInt < 0 || valueInt > 9) {
            throw IllegalArgumentException("Char value is not single digit!!!")
        }
    }
}
