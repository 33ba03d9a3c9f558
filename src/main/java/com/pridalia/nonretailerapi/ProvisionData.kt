package com.pridalia.nonretailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementMap

/**
 * ProvisionData is a data class that represents the provision data
 */
data class ProvisionData
/**
 * ProvisionData constructor
 * @param technicalUserName - the technical user name
 * @param technicalUserPassword - the technical user password
 * @param allianceCode - the alliance code
 * @param mId - the merchant id
 * @param storeId - the store id
 * @param clientId - the client id (optional can be null)
 * @param additionalProvisionData - the additional provision data (optional can be null)
 */(
    @SerializedName("TechnicalUserName") @field:Element(name = "TechnicalUserName", required = true) @param:Element(name = "TechnicalUserName", required = true) val technicalUserName: String?,
    @SerializedName("TechnicalUserPassword") @field:Element(name = "TechnicalUserPassword", required = true) @param:Element(name = "TechnicalUserPassword", required = true) val technicalUserPassword: String?,
    @SerializedName("AllianceCode") @field:Element(name = "AllianceCode", required = true) @param:Element(name = "AllianceCode", required = true) val allianceCode: String?,
    @SerializedName("MID") @field:Element(name = "MID", required = true) @param:Element(name = "MID", required = true) val mId: Long?,
    @SerializedName("StoreID") @field:Element(name = "StoreID", required = true) @param:Element(name = "StoreID", required = true) val storeId: String?,
    @SerializedName("ClientID") @field:Element(name = "ClientID", required = false) @param:Element(name = "ClientID", required = false) val clientId: String? = null,
    @SerializedName("AdditionalProvisionData") @field:ElementMap(key = "key", name = "AdditionalProvisionData", required = false, value = "value") @param:ElementMap(key = "key", name = "AdditionalProvisionData", required = false, value = "value") val additionalProvisionData: Map<String, String>? = null
)
