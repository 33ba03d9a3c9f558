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
    @SerializedName("TechnicalUserName") @Element(name = "TechnicalUserName", required = false) val technicalUserName: String? = null,
    @SerializedName("TechnicalUserPassword") @Element(name = "TechnicalUserPassword", required = false) val technicalUserPassword: String? = null,
    @SerializedName("AllianceCode") @Element(name = "AllianceCode", required = false) val allianceCode: String? = null,
    @SerializedName("MID") @Element(name = "MID", required = false) val mID: Long? = null,
    @SerializedName("StoreID") @Element(name = "StoreID", required = false) val storeID: String? = null,
    @SerializedName("ClientID") @Element(name = "ClientID", required = false) val clientId: String? = null,
    @SerializedName("ProvisionType")  @Element(name = "ProvisionType", required = false)val provisionType: String? = null,
    @SerializedName("AdditionalProvisionData") @ElementMap(entry = "value", key = "key", attribute = false, inline = true, name = "AdditionalProvisionData", required = false) val additionalProvisionData: Map<String, String>? = null
)
