package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Barcode.
 *
 * @property barcodeType Type of barcode.
 */
@Root(name = "OutputBarcode")
data class RTROutputBarcode(
    @SerializedName("BarcodeType")
    @field:Attribute(name = "BarcodeType", required = false)
    @param:Attribute(name = "BarcodeType", required = false)
    val barcodeType: RTRBarcodeType? = null,
)
