/*
 * Simple XML transform for RTRErrorConditionType text.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRErrorConditionTypeTransformer : Transform<RTRErrorConditionType> {

    /**
     * Null or unmatched text returns null.
     */
    override fun read(value: String?): RTRErrorConditionType? = RTRErrorConditionType.values().firstOrNull { it.value == value }

    /**
     * A null condition is written as an empty string.
     */
    override fun write(value: RTRErrorConditionType?): String = value?.value ?: value?.name ?: ""
}
