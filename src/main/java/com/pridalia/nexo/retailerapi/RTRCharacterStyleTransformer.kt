/*
 * Lets Simple XML turn RTRCharacterStyle into its wire string and back, so BOLD is written as
 * "Bold".
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRCharacterStyleTransformer : Transform<RTRCharacterStyle> {
    override fun read(value: String?): RTRCharacterStyle? {
        // The comparison is exact, so "bold" or a null string gives null instead of throwing.
        return when(val caseValue = value) {
            is String -> RTRCharacterStyle.values().firstOrNull {
                it.value == caseValue
            }
            else -> null
        }
    }

    override fun write(value: RTRCharacterStyle?): String {
        // A null style is written as an empty string, not as null.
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
