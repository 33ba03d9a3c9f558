package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

/**
 * Converts RTRGenericProfile to and from its wire string for Simple XML, matching on the value
 * field, such as "Extended".
 */
class RTRGenericProfileTransformer : Transform<RTRGenericProfile> {

    /**
     * This function will map the value provided by the server to the corresponding model object,
     * or return null if no model object matches.
     * @param  v
     */
    override fun read(v: String?): RTRGenericProfile? {
        for (value in RTRGenericProfile.values()) {
            if (value.value == v) return value
        }
        return null
    }

    /**
     * This function will map the model object to the corresponding value to send
     * @param  v
     */
    override fun write(v: RTRGenericProfile?): String {
        // A null profile is written as an empty string, since this method must return a non-null
        // String.
        if (v == null) return v?.name ?: ""
        return v.value
    }
}
