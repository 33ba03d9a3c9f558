/*
 * Lets Simple XML convert RTRCharacterWidth to and from its wire string, so "DoubleWidth" reads as
 * DOUBLEWIDTH.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRCharacterWidthTransformer : Transform<RTRCharacterWidth> {
    override fun read(value: String?): RTRCharacterWidth? {
        // A null string, or any string not equal to a constant's value, reads as null without
        // throwing.
        return when(val caseValue = value) {
            is String -> RTRCharacterWidth.values().firstOrNull {
                it.value == caseValue
            }
            else -> null
        }
    }

    override fun write(value: RTRCharacterWidth?): String {
        // A null width is written as an empty string.
        return when(value) {
            null -> if(value == null) {
               ""
            } else {
                value.name
            }
            else -> value.value
        }
    }
}
