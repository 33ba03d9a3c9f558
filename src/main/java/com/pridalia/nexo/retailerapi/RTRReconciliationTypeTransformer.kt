/*
 * A Simple XML transform that turns reconciliation types into their wire strings and back.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRReconciliationTypeTransformer: Transform<RTRReconciliationType> {
    override fun read(value: String?): RTRReconciliationType? {
        // Matching is case-sensitive, so "salereconciliation" reads as null instead of throwing.
        return RTRReconciliationType.values().firstOrNull { it.value == value }
    }

    override fun write(value: RTRReconciliationType?): String {
        if (value === null) {
            // This branch only runs for null, so it always returns the empty string.
            return value?.name ?: ""
        }
        else {
            return value.value
        }
    }
}
