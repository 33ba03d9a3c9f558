/*
 * Simple XML Transform that turns RTRMessageCategory into its value string and back, for
 * attributes such as MessageCategory.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRMessageCategoryTransformer : Transform<RTRMessageCategory> {
    override fun write(value: RTRMessageCategory?): String {
        // A null category is written as an empty string.
        return value?.value ?: value?.name ?: ""
    }

    override fun read(value: String?): RTRMessageCategory? {
        value?.let {
            return RTRMessageCategory.values().firstOrNull { it.value == value }
        }
        return null
    }
}
