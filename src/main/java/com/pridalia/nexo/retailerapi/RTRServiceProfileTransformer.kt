package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

/**
 *
 * Class used to transform [RTRServiceProfile] values to and from their XML string form
 *
 */
class RTRServiceProfileTransformer : Transform<RTRServiceProfile> {

    override fun read(value: String?): RTRServiceProfile? {
        // Matching is exact and case-sensitive; an unknown or null string yields null.
        return RTRServiceProfile.values().firstOrNull { it.value == value }
    }

    override fun write(value: RTRServiceProfile?): String {
        // Value is never null, so a null profile becomes an empty string.
        return value?.value ?: value?.name ?: ""
    }
}
