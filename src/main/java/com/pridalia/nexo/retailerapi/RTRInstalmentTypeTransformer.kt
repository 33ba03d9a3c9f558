/*
 * Simple XML transform mapping RTRInstalmentType to and from its string value.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

/**
 * A XML transformer for the [RTRInstalmentType] class.
 */
class RTRInstalmentTypeTransformer : Transform<RTRInstalmentType> {

    override fun read(value: String?): RTRInstalmentType? {
        // Unknown or null input gives null, not an error.
        return RTRInstalmentType.values().firstOrNull { it.value == value }
    }

    override fun write(value: RTRInstalmentType?): String {
        return value?.value ?: value?.name ?: ""
    }

}
