/*
 * A Simple XML transform for request results that matches wire strings exactly.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRResultTypeTransformer: Transform<RTRResultType> {
    override fun read(value: String?): RTRResultType? {
        // Text that matches no constant reads as null, not as an error.
        return RTRResultType.values().firstOrNull { it.value == value }
    }

    override fun write(value: RTRResultType?): String {
        if (value === null) {
            // A null result always writes as the empty string.
            return value?.name ?: ""
        }
        else {
            return value.value
        }
    }
}
