package com.pridalia.nonretailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementMap
import org.simpleframework.xml.Root

/**
 * Provision request class
 * @param technicalUserName - the technical user name
 * @param technicalUserPassword - the technical user password
 * @param allianceCode - the alliance code
 * @param mID - the merchant id
 * @param storeID - the store id
 * @param clientId - the client id
 * @param provisionType - the provision type
 * @param additionalProvisionData - the additional provision data
 */
@Root(name = "ProvisionRequest")
data class ProvisionRequest(
    @SerializedName("TechnicalUserName") @field:Element(name = "TechnicalUserName", required = false) @param:Element(name = "TechnicalUserName", required = false) val technicalUserName: String? = null,
    @SerializedName("TechnicalUserPassword") @field:Element(name = "TechnicalUserPassword", required = false) @param:Element(name = "TechnicalUserPassword", required = false) val technicalUserPassword: String? = null,
    @SerializedName("AllianceCode") @field:Element(name = "AllianceCode", required = false) @param:Element(name = "AllianceCode", required = false) val allianceCode: String? = null,
    @SerializedName("MID") @field:Element(name = "MID", required = false) @param:Element(name = "MID", required = false) val mID: Long? = null,
    @SerializedName("StoreID") @field:Element(name = "StoreID", required = false) @param:Element(name = "StoreID", required = false) val storeID: String? = null,
    @SerializedName("ClientID") @field:Element(name = "ClientID", required = false) @param:Element(name = "ClientID", required = false) val clientId: String? = null,
    @SerializedName("ProvisionType")  @field:Element(name = "ProvisionType", required = false) @param:Element(name = "ProvisionType", required = false)val provisionType: String? = null,
    @SerializedName("AdditionalProvisionData") @field:ElementMap(entry = "value", key = "key", attribute = false, inline = true, name = "AdditionalProvisionData", required = false) @param:ElementMap(entry = "value", key = "key", attribute = false, inline = true, name = "AdditionalProvisionData", required = false) val additionalProvisionData: Map<String, String>? = null
)
