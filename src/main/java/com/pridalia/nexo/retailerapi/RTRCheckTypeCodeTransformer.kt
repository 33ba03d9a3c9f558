/*
 * Simple XML transform for RTRCheckTypeCode wire strings; unknown text reads as null, and a null
 * code writes as an empty string.
 */
package com.pridalia.nexo.retailerapi

class RTRCheckTypeCodeTransformer: org.simpleframework.xml.transform.Transform<RTRCheckTypeCode> {
    override fun read(arg: String?): RTRCheckTypeCode? {
        return RTRCheckTypeCode.values().firstOrNull { it.value == arg }
    }

    override fun write(arg: RTRCheckTypeCode?): String {
        return arg?.let { arg.value } ?: arg?.let { arg.name } ?: ""
    }
}
