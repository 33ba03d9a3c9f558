package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element

/**
 * GenericProfile is serialized as an attribute and ServiceProfiles as a child element; both are
 * optional.
 */
data class RTRSaleProfile(
	@Element(name = "ServiceProfiles", required = false)
	@SerializedName("ServiceProfiles") val serviceProfiles: String? = null,

	@Attribute(name = "GenericProfile", required = false)
	@SerializedName("GenericProfile") val genericProfile: RTRGenericProfile? = null
)
