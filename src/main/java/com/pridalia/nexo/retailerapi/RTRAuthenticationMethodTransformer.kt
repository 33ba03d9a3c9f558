/*
 * Simple XML transform that converts RTRAuthenticationMethod to and from its value string.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRAuthenticationMethodTransformer : Transform<RTRAuthenticationMethod> {
    override fun read(value: String?): RTRAuthenticationMethod? {
        // Unknown or null text returns null rather than throwing.
        return RTRAuthenticationMethod.values().find { it.value == value }
    }

    override fun write(value: RTRAuthenticationMethod?): String {
        // Null input writes an empty string.
        return value?.value ?: value?.name ?: ""
    }
}
