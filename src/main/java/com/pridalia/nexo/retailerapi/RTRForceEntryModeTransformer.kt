package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

/**
 * Converts RTRForceEntryMode to and from its wire string for Simple XML, matching on the enum's
 * value field rather than its constant name.
 */
class RTRForceEntryModeTransformer : Transform<RTRForceEntryMode> {

    /**
     * This function will map the value provided by the server to the corresponding model object,
     * or return null if no model object matches.
     * @param  v
     */
    override fun read(v: String?): RTRForceEntryMode? {
        for (value in RTRForceEntryMode.values()) {
            if (value.value == v) return value
        }
        return null
    }

    /**
     * This function will map the model object to the corresponding value to send
     * @param  v
     */
    override fun write(v: RTRForceEntryMode?): String {
        // A null mode is written as an empty string, since this method must return a non-null
        // String.
        if (v == null) return v?.name ?: ""
        return v.value
    }
}
