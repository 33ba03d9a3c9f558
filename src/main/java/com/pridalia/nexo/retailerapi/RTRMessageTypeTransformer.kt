/*
 * Simple XML Transform that turns RTRMessageType into its value string and back, for the
 * MessageType attribute.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRMessageTypeTransformer : Transform<RTRMessageType> {
    override fun write(value: RTRMessageType?): String {
        return value?.value ?: value?.name ?: ""
    }

    override fun read(value: String?): RTRMessageType? {
        value?.let {
            // If no value matches, firstOrNull gives null.
            return RTRMessageType.values().firstOrNull() { it.value == value }
        }
        return null
    }
}
