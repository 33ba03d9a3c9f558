/*
 * Maps RTRReversalReason to and from Simple XML text by its value string.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRReversalReasonTransformer: Transform<RTRReversalReason> {

    override fun write(value: RTRReversalReason?): String {
        // A null reason is written as an empty string.
        return value?.value ?: ""
    }

    override fun read(value: String?): RTRReversalReason? {
        // Returns null for any text that matches no value, including the empty string.
        return RTRReversalReason.values().find { it.value == value }
    }
}
