/*
 * Simple XML transform that converts RTRLoyaltyUnit to and from its wire text, such as "Point".
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

internal class RTRLoyaltyUnitTransformer : Transform<RTRLoyaltyUnit> {
    override fun read(value: String?): RTRLoyaltyUnit? {
        // Unknown or null text yields null instead of failing.
        return RTRLoyaltyUnit.values().firstOrNull { it.value == value }
    }

    override fun write(value: RTRLoyaltyUnit?): String {
        return value?.value ?: value?.name ?: ""
    }
}
