/*
 * Converts between RTRTokenRequestedType constants and their string value for Simple XML, matching
 * on each constant's value.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRTokenRequestedTypeTransformer : Transform<RTRTokenRequestedType> {

    /**
     * Text that matches no constant's value returns null instead of throwing.
     */
    override fun read(value: String?): RTRTokenRequestedType? {
        val tokenType = RTRTokenRequestedType.values()
        tokenType.forEach {
            if (it.value == value) {
                return it
            }
        }
        return null
    }

    /**
     * A null type is written as an empty string.
     */
    override fun write(value: RTRTokenRequestedType?): String = value?.value ?: ""
}
