/*
 * Simple XML converts RTRTransactionType to and from its wire string; unknown text reads as null,
 * and null writes as an empty string.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

internal class RTRTransactionTypeTransformer: Transform<RTRTransactionType> {
    override fun read(value: String?): RTRTransactionType? {
        return RTRTransactionType.values().find { it.value == value }
    }

    override fun write(value: RTRTransactionType?): String {
        return value?.value ?: value?.name ?: ""
    }
}
