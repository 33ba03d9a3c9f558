package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

/**
 * Simple XML transform for RTRAlignment values. Unknown values are read as null.
 */
class RTRAlignmentTransformer : Transform<RTRAlignment> {
    override fun read(value: String?): RTRAlignment? {
        return RTRAlignment.values().firstOrNull { it.value == value }
    }

    /**
     * Since value is never null for a non-null enum, a null alignment always writes an empty
     * string.
     */
    override fun write(value: RTRAlignment?): String {
        return value?.value ?: value?.name ?: ""
    }
}
