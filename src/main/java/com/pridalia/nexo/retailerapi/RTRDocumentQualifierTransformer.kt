/*
 * Simple XML transform converting RTRDocumentQualifier to and from its wire text.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRDocumentQualifierTransformer : Transform<RTRDocumentQualifier> {

    override fun read(value: String?): RTRDocumentQualifier? = RTRDocumentQualifier.values().firstOrNull { it.value == value }

    /**
     * A null qualifier is written as an empty string.
     */
    override fun write(value: RTRDocumentQualifier?): String = value?.value ?: value?.name ?: ""
}
