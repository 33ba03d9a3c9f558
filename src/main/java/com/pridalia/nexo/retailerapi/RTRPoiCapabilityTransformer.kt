/*
 * Simple XML transform that maps RTRPoiCapability to its attribute text and back.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRPoiCapabilityTransformer : Transform<RTRPoiCapability> {

    override fun read(s: String?): RTRPoiCapability? {
        // Unmatched or null text gives null rather than an exception; write turns a null value
        // into an empty string.
        return RTRPoiCapability.values().firstOrNull {
            it.value == s
        }
    }

    override fun write(value: RTRPoiCapability?): String {
        return value?.value ?: ""
    }
}
