/*
 * Simple XML transform that converts barcode types to and from their string values.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

internal class RTRBarcodeTypeTransformer : Transform<RTRBarcodeType?> {
    /**
     * Unknown or null text gives null rather than throwing.
     */
    override fun read(value: String?): RTRBarcodeType? = RTRBarcodeType.values().firstOrNull { it.value == value }

    /**
     * A null type writes an empty string.
     */
    override fun write(value: RTRBarcodeType?): String = value?.value ?: value?.name ?: ""
}
