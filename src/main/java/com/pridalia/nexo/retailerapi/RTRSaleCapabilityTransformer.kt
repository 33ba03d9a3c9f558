/*
 * Simple XML transform for RTRSaleCapability text.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRSaleCapabilityTransformer: Transform<RTRSaleCapability> {

    override fun write(value: RTRSaleCapability?): String {
        // A null capability is written as an empty string.
        return value?.value ?: ""
    }

    override fun read(value: String?): RTRSaleCapability? {
        // Returns null for text that matches no value, including the empty string.
        return RTRSaleCapability.values().find { it.value == value }
    }
}
