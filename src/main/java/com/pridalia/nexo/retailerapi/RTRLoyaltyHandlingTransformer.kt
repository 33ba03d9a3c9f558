/*
 * Simple XML transform that maps RTRLoyaltyHandling to and from its value text.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRLoyaltyHandlingTransformer : Transform<RTRLoyaltyHandling?> {
    /**
     * Null or unknown text yields null rather than throwing.
     */
    override fun read(value: String?): RTRLoyaltyHandling? {
        return RTRLoyaltyHandling.values().firstOrNull { it.value == value }
    }

    /**
     * A null value becomes an empty string; otherwise PROPOSED gives "Proposed".
     */
    override fun write(value: RTRLoyaltyHandling?): String {
       return value?.let {
         value.value
       }?:value?.name ?: ""
    }
}
