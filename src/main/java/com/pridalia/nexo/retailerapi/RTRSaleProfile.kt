/*
 * Maps a sale profile to XML and JSON, with ServiceProfiles as an optional child element and
 * GenericProfile as an optional attribute, each null when absent.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element

data class RTRSaleProfile(
	@field:Element(name = "ServiceProfiles", required = false) @param:Element(name = "ServiceProfiles", required = false)
	@SerializedName("ServiceProfiles") val serviceProfiles: String? = null,

	@field:Attribute(name = "GenericProfile", required = false) @param:Attribute(name = "GenericProfile", required = false)
	@SerializedName("GenericProfile") val genericProfile: RTRGenericProfile? = null
)
