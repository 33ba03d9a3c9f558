/*
 * Simple XML transform that maps RTRPaymentType to its attribute text and back.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRPaymentTypeTransformer : Transform<RTRPaymentType> {

    override fun read(s: String?): RTRPaymentType? {
        // Unknown or null text gives null instead of an exception; write turns a null value into
        // an empty string.
        return RTRPaymentType.values().firstOrNull {
            it.value == s
        }
    }

    override fun write(value: RTRPaymentType?): String {
        return value?.value ?: ""
    }
}
