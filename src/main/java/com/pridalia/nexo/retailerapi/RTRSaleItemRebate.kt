/*
 * Maps a rebate on a sale item to and from XML, through Simple XML, and JSON, through Gson, with
 * one set of names shared by both formats. Each value is optional and defaults to null when it is
 * absent.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Unlike in the sale item, Quantity here parses into a BigDecimal. ItemID, ProductCode and
 * ItemAmount are read from attributes of the SaleItemRebate element, and the other fields come
 * from child elements.
 */
@Root(name = "SaleItemRebate")
data class RTRSaleItemRebate(
	@field:Element(name = "UnitOfMeasure", required = false) @param:Element(name = "UnitOfMeasure", required = false)
	@SerializedName("UnitOfMeasure") val unitOfMeasure: RTRUnitOfMeasure? = null,

	@field:Element(name = "Quantity", required = false) @param:Element(name = "Quantity", required = false)
	@SerializedName("Quantity") val quantity: BigDecimal? = null,

	@field:Element(name = "RebateLabel", required = false) @param:Element(name = "RebateLabel", required = false)
	@SerializedName("RebateLabel") val rebateLabel: String? = null,

	@field:Attribute(name = "ItemID", required = false) @param:Attribute(name = "ItemID", required = false)
	@SerializedName("ItemID") val itemId: Int? = null,

	@field:Attribute(name = "ProductCode", required = false) @param:Attribute(name = "ProductCode", required = false)
	@SerializedName("ProductCode") val productCode: String? = null,

	@field:Attribute(name = "ItemAmount", required = false) @param:Attribute(name = "ItemAmount", required = false)
	@SerializedName("ItemAmount") val itemAmount: BigDecimal? = null

)
