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
    @Element(name = "ApiKey", required = true)
    val apiKey: ByteArray?,

    @SerializedName("TmsId")
    @Element(name = "TmsId", required = false)
    val tmsId: String? = null,

    @SerializedName("Endpoint")
    @Element(name = "Endpoint", required = false)
    val endpoint: String? = null,

    @SerializedName("Port")
    @Element(name = "Port", required = false)
    val port: Long? = null,

    @SerializedName("Suffix")
    @Element(name = "Suffix", required = false)
    val suffix: String? = null,

    @SerializedName("DatawireEnabled")
    @Element(name = "DatawireEnabled", required = false)
    val datawireEnabled: Boolean? = null,

    @SerializedName("AcquirerDatawireEnabled")
    @Element(name = "AcquirerDatawireEnabled", required = false)
    val acquirerDatawireEnabled: Boolean? = null
)
