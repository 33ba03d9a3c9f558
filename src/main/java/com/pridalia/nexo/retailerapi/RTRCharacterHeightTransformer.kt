/*
 * Lets Simple XML convert RTRCharacterHeight to and from its wire string, for example "HalfHeight"
 * to HALFHEIGHT and back.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRCharacterHeightTransformer : Transform<RTRCharacterHeight> {
    override fun read(value: String?): RTRCharacterHeight? {
        // A null string, or one that doesn't match exactly such as "halfheight", reads as null
        // without throwing.
        return when(val caseValue = value) {
            is String -> RTRCharacterHeight.values().firstOrNull {
                it.value == caseValue
            }
            else -> null
        }
    }

    override fun write(value: RTRCharacterHeight?): String {
        // A null constant is written as an empty string.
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
