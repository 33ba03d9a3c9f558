package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

/**
 * Converts RTRIdentificationSupport to and from its wire string for Simple XML; an unmatched
 * string, such as "linkedcard", reads as null.
 */
class RTRIdentificationSupportTransformer : Transform<RTRIdentificationSupport> {

    /**
     * This function will map the value provided by the server to the corresponding model object,
     * or return null if no model object matches.
     * @param  v
     */
    override fun read(v: String?): RTRIdentificationSupport? {
        for (value in RTRIdentificationSupport.values()) {
            if (value.value == v) return value
        }
        return null
    }

    /**
     * This function will map the model object to the corresponding value to send
     * @param  v
     */
    override fun write(v: RTRIdentificationSupport?): String {
        // A null value is written as an empty string, since this method must return a non-null
        // String.
        if (v == null) return v?.name ?: ""
        return v.value
    }
}
