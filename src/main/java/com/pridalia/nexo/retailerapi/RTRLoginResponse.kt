package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * A class embedding specific data for this response.
 *
 * @property response The response of the POI system.
 * @property poiSystemData POI System data returned by the POI to the Sale System.
 */
@Root(name = "LoginResponse")
data class RTRLoginResponse(

    @field:Element(required = false, name = "Response") @param:Element(required = false, name = "Response")
    @SerializedName("Response")
    val response: RTRResponse? = null,

    @field:Element(required = false, name = "POISystemData") @param:Element(required = false, name = "POISystemData")
    @SerializedName("POISystemData")
    val poiSystemData: RTRPOISystemData? = null

)
