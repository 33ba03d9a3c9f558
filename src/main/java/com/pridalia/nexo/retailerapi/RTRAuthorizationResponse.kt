package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Raspuns de autorizare
 *
 * @constructor
 *
 * @param apiKey Cheia API
 * @param tmsId Identificatorul managerului de terminale
 * @param endpoint Endpoint-ul
 * @param port Portul
 * @param suffix Sufixul
 * @param datawireEnabled Daca Datawire este activat
 * @param acquirerDatawireEnabled Daca Datawire este activat pentru acquirer
 */
@Root(name = "AuthorizationResponse")
class RTRAuthorizationResponse(
    @SerializedName("ApiKey")
    @field:Element(name = "ApiKey", required = true) @param:Element(name = "ApiKey", required = true)
    val apiKey: ByteArray?,

    @SerializedName("TmsId")
    @field:Element(name = "TmsId", required = false) @param:Element(name = "TmsId", required = false)
    val tmsId: String? = null,

    @SerializedName("Endpoint")
    @field:Element(name = "Endpoint", required = false) @param:Element(name = "Endpoint", required = false)
    val endpoint: String? = null,

    @SerializedName("Port")
    @field:Element(name = "Port", required = false) @param:Element(name = "Port", required = false)
    val port: Long? = null,

    @SerializedName("Suffix")
    @field:Element(name = "Suffix", required = false) @param:Element(name = "Suffix", required = false)
    val suffix: String? = null,

    @SerializedName("DatawireEnabled")
    @field:Element(name = "DatawireEnabled", required = false) @param:Element(name = "DatawireEnabled", required = false)
    val datawireEnabled: Boolean? = null,

    @SerializedName("AcquirerDatawireEnabled")
    @field:Element(name = "AcquirerDatawireEnabled", required = false) @param:Element(name = "AcquirerDatawireEnabled", required = false)
    val acquirerDatawireEnabled: Boolean? = null
)
