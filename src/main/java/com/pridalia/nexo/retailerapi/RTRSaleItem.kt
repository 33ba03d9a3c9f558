/*
 * Maps one sale line item to and from XML, through Simple XML, and JSON, through Gson, using the
 * same element and attribute names in both formats. Every property is nullable with a null default
 * and is marked not required, so a missing element or attribute gives null rather than a parse
 * error.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The constructor parameters carry the same annotations as the fields so that Simple XML can build
 * this immutable data class through its constructor. Quantity stays a raw String, while UnitPrice
 * and ItemAmount parse into BigDecimal for exact decimal amounts. ItemID, ProductCode, EanUpc and
 * ItemAmount are attributes, and the rest are child elements.
 */
@Root(name = "SaleItem")
data class RTRSaleItem(
	@field:Element(name = "UnitOfMeasure", required = false) @param:Element(name = "UnitOfMeasure", required = false)
	@SerializedName("UnitOfMeasure") val unitOfMeasure: RTRUnitOfMeasure? = null,

	@field:Element(name = "Quantity", required = false) @param:Element(name = "Quantity", required = false)
	@SerializedName("Quantity") val quantity: String? = null,

	@field:Element(name = "UnitPrice", required = false) @param:Element(name = "UnitPrice", required = false)
	@SerializedName("UnitPrice") val unitPrice: BigDecimal? = null,

	@field:Element(name = "TaxCode", required = false) @param:Element(name = "TaxCode", required = false)
	@SerializedName("TaxCode") val taxCode: String? = null,

	@field:Element(name = "SaleChannel", required = false) @param:Element(name = "SaleChannel", required = false)
	@SerializedName("SaleChannel") val saleChannel: String? = null,

	@field:Element(name = "ProductLabel", required = false) @param:Element(name = "ProductLabel", required = false)
	@SerializedName("ProductLabel") val productLabel: String? = null,

	@field:Element(name = "AdditionalProductInfo", required = false) @param:Element(name = "AdditionalProductInfo", required = false)
	@SerializedName("AdditionalProductInfo") val additionalProductInfo: String? = null,

	@field:Attribute(name = "ItemID", required = false) @param:Attribute(name = "ItemID", required = false)
	@SerializedName("ItemID") val itemID: Int? = null,

	@field:Attribute(name = "ProductCode", required = false) @param:Attribute(name = "ProductCode", required = false)
	@SerializedName("ProductCode") val productCode: String? = null,

	@field:Attribute(name = "EanUpc", required = false) @param:Attribute(name = "EanUpc", required = false)
	@SerializedName("EanUpc") val eanUpc: String? = null,

	@field:Attribute(name = "ItemAmount", required = false) @param:Attribute(name = "ItemAmount", required = false)
	@SerializedName("ItemAmount") val itemAmount: BigDecimal? = null
)
