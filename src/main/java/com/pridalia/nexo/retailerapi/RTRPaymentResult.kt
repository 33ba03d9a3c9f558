/*
 * Describes the result part of a payment as an immutable value that Simple XML builds through its
 * constructor and Gson maps by key. Child objects and lists become XML elements. The flags, enums,
 * language and reservation period become attributes of the PaymentResult element. In JSON, every
 * one of them is a plain key of a single object.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "PaymentResult")
data class RTRPaymentResult(
    @field:SerializedName("PaymentInstrumentData")
    @field:Element(name = "PaymentInstrumentData", required = false)
    @param:Element(name = "PaymentInstrumentData", required = false)
    val paymentInstrumentData: RTRPaymentInstrumentData? = null,

    @field:SerializedName("AmountsResp")
    @field:Element(name = "AmountsResp", required = false)
    @param:Element(name = "AmountsResp", required = false)
    val amountsResp: RTRAmountsResp? = null,

    @field:SerializedName("CurrencyConversion")
    @field:ElementList(entry = "CurrencyConversion", inline = true, required = false)
    @param:ElementList(entry = "CurrencyConversion", inline = true, required = false)
    val currencyConversion: List<RTRCurrencyConversion>? = null,

    @field:SerializedName("CapturedSignature")
    @field:ElementList(entry = "CapturedSignature", inline = true, required = false)
    @param:ElementList(entry = "CapturedSignature", inline = true, required = false)
    val capturedSignature: List<RTRCapturedSignature>? = null,

    @field:SerializedName("ProtectedSignature")
    @field:ElementList(entry = "ProtectedSignature", inline = true, required = false)
    @param:ElementList(entry = "ProtectedSignature", inline = true, required = false)
    val protectedSignature: List<String>? = null,

    @field:SerializedName("AllowedProduct")
    @field:ElementList(entry = "AllowedProduct", inline = true, required = false)
    @param:ElementList(entry = "AllowedProduct", inline = true, required = false)
    val allowedProduct: List<String>? = null,

    @field:SerializedName("PaymentAcquirerData")
    @field:Element(name = "PaymentAcquirerData", required = false)
    @param:Element(name = "PaymentAcquirerData", required = false)
    val paymentAcquirerData: RTRPaymentAcquirerData? = null,

    @field:SerializedName("PaymentReceipt")
    @field:ElementList(entry = "PaymentReceipt", inline = true, required = false)
    @param:ElementList(entry = "PaymentReceipt", inline = true, required = false)
    val paymentReceipt: List<RTRPaymentReceipt>? = null,

    @field:SerializedName("PaymentType")
    @field:Attribute(name = "PaymentType", required = false)
    @param:Attribute(name = "PaymentType", required = false)
    val paymentType: RTRPaymentType? = null,

    @field:SerializedName("MerchantOverrideFlag")
    @field:Attribute(name = "MerchantOverrideFlag", required = false)
    @param:Attribute(name = "MerchantOverrideFlag", required = false)
    val merchantOverrideFlag: Boolean? = null,

    @field:SerializedName("CustomerLanguage")
    @field:Attribute(name = "CustomerLanguage", required = false)
    @param:Attribute(name = "CustomerLanguage", required = false)
    val customerLanguage: String? = null,

    @field:SerializedName("OnlineFlag")
    @field:Attribute(name = "OnlineFlag", required = false)
    @param:Attribute(name = "OnlineFlag", required = false)
    val onlineFlag: Boolean? = null,

    @field:SerializedName("AuthenticationMethod")
    @field:Attribute(name = "AuthenticationMethod", required = false)
    @param:Attribute(name = "AuthenticationMethod", required = false)
    val authenticationMethod: RTRAuthenticationMethod? = null,

    @field:SerializedName("AllowedReservationTimePeriod")
    @field:Attribute(name = "AllowedReservationTimePeriod", required = false)
    @param:Attribute(name = "AllowedReservationTimePeriod", required = false)
    val allowedReservationTimePeriod: Int? = null
)
