/*
 * Simple XML Transform that turns RTRMessageClass into its value string and back, for the
 * MessageClass attribute.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRMessageClassTransformer : Transform<RTRMessageClass> {
    override fun write(value: RTRMessageClass?): String {
        return value?.value ?: value?.name ?: ""
    }

    override fun read(value: String?): RTRMessageClass? {
        value?.let {
            // If no value matches, firstOrNull gives null.
            return RTRMessageClass.values().firstOrNull() { it.value == value }
        }
        return null
    }
}
