/*
 * Simple XML transform for RTRColor wire strings; unknown text reads as null, and a null color
 * writes as an empty string.
 */
package com.pridalia.nexo.retailerapi

class RTRColorTransformer: org.simpleframework.xml.transform.Transform<RTRColor> {
    override fun read(arg: String?): RTRColor? {
        return RTRColor.values().firstOrNull { it.value == arg }
    }

    override fun write(arg: RTRColor?): String {
        return arg?.let { arg.value } ?: arg?.let { arg.name } ?: ""
    }
}
