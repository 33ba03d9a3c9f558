/*
 * Simple XML transform that maps RTROutputFormat to and from its wire text.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTROutputFormatTransformer : Transform<RTROutputFormat> {

    override fun read(value: String?): RTROutputFormat? {
        return when(value) {
            null -> null
            else -> RTROutputFormat.values().filter { it.value == value }.firstOrNull()
        }
    }

    override fun write(value: RTROutputFormat?): String {
        return when(value) {
            // A null format is written as an empty string.
            null -> if (value != null) value.name else ""
            else -> return value.value
        }
    }
}
