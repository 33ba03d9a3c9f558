package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

/**
 * Converts RTRIdentificationType to and from its wire string for Simple XML; an unmatched string,
 * such as "Barcode", reads as null.
 */
class RTRIdentificationTypeTransformer : Transform<RTRIdentificationType> {

    /**
     * This function will map the value provided by the server to the corresponding model object,
     * or return null if no model object matches.
     * @param  v
     */
    override fun read(v: String?): RTRIdentificationType? {
        for (value in RTRIdentificationType.values()) {
            if (value.value == v) return value
        }
        return null
    }

    /**
     * This function will map the model object to the corresponding value to send
     * @param  v
     */
    override fun write(v: RTRIdentificationType?): String {
        // A null type is written as an empty string, since this method must return a non-null
        // String.
        if (v == null) return v?.name ?: ""
        return v.value
    }
}
