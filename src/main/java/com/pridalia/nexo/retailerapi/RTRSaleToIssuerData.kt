/*
 * Holds optional statement references. Because the list is inline, each item in XML becomes its
 * own StatementReference element directly inside SaleToIssuerData. In JSON the list is a
 * StatementReference array.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "SaleToIssuerData")
data class RTRSaleToIssuerData(
    @SerializedName("StatementReference")
    @field:ElementList(entry = "StatementReference", inline = true, required = false)
    @param:ElementList(entry = "StatementReference", inline = true, required = false)
    val statementReference: List<String?>? = null
)
