package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "SaleData")
data class RTRSaleData(
    //1 SaleTransactionID
    //unique ID of the sale transaction
    @field:Element(name="SaleTransactionID", required = false) @param:Element(name="SaleTransactionID", required = false) @SerializedName("SaleTransactionID")
    val saleTransactionID: RTRSaleTransactionID? = null,

    //2
    //Additional identification information of the sale terminal.
    @field:ElementList(entry = "SaleTerminalData", inline = true, required = false) @param:ElementList(entry = "SaleTerminalData", inline = true, required = false) @SerializedName("SaleTerminalData")
    val saleTerminalData: List<RTRSaleTerminalData>? = null,

    //3
    //Information of one or more sponsored  merchants, if any (Sponsored Payment use case).
    @field:ElementList(entry = "SponsoredMerchant", inline = true, required = false) @param:ElementList(entry = "SponsoredMerchant", inline = true, required = false) @SerializedName("SponsoredMerchant")
    val sponsoredMerchant: List<RTRSponsoredMerchant>? = null,

    //4
    //Data sent by the sale system to the POI.
    @field:ElementList(entry = "SaleToPOIData", inline = true, required = false) @param:ElementList(entry = "SaleToPOIData", inline = true, required = false) @SerializedName("SaleToPOIData")
    val saleToPOIData: List<String>? = null,


    //5
    //The set of data that pertains to the acquirer protocol
    @field:ElementList(entry = "SaleToAcquirerData", inline = true, required = false) @param:ElementList(entry = "SaleToAcquirerData", inline = true, required = false) @SerializedName("SaleToAcquirerData")
    val saleToAcquirerData: List<RTRSaleToAcquirerData>? = null,

    //6
    //A set of data that is intended to be forwarded to the issuer.
    @field:ElementList(entry = "SaleToIssuerData", inline = true, required = false) @param:ElementList(entry = "SaleToIssuerData", inline = true, required = false) @SerializedName("SaleToIssuerData")
    val saleToIssuerData: List<RTRSaleToIssuerData>? = null,

    //Identification of the Cashier operating the Sale System.
    @field:Attribute(name = "OperatorID", required = false) @param:Attribute(name = "OperatorID", required = false) @SerializedName("OperatorID")
    val operatorId: String? = null,

    //Preferred language of the operator, if available.
    @field:Attribute(name = "OperatorLanguage", required = false) @param:Attribute(name = "OperatorLanguage", required = false) @SerializedName("OperatorLanguage")
    val operatorLanguage: String? = null,


    //Identification of the shift the cashier is operating in.
    //It may be either a numerical string, or any other string
    @field:Attribute(name = "ShiftNumber", required = false) @param:Attribute(name = "ShiftNumber", required = false) @SerializedName("ShiftNumber")
    val shiftNumber: String? = null,

    //A reference for keeping track of linked transactions (refund, reversal, overfill refund, split, recurring).
    @field:Attribute(name = "SaleReferenceID", required = false) @param:Attribute(name = "SaleReferenceID", required = false) @SerializedName("SaleReferenceID")
    val saleReferenceID: String? = null,


    //Indicates the type of token to be requested.
    @field:Attribute(name = "TokenRequestedType", required = false) @param:Attribute(name = "TokenRequestedType", required = false) @SerializedName("TokenRequestedType")
    val tokenRequestedType: RTRTokenRequestedType? = null,

    //Identification of a customer order.
    @field:Attribute(name = "CustomerOrderID", required = false) @param:Attribute(name = "CustomerOrderID", required = false) @SerializedName("CustomerOrderID")
    val customerOrderID: String? = null,

    //Link to a commercial offer previously exchanged.
    @field:ElementList(entry = "CustomerOrderReq", inline = true, required = false) @param:ElementList(entry = "CustomerOrderReq", inline = true, required = false) @SerializedName("CustomerOrderReq")
    val customerOrderReq: List<RTRCustomerOrderReq>? = null
)
