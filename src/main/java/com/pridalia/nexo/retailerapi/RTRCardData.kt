/*
 * Holds the card part of a payment message as one immutable object that Simple XML can read and
 * write as XML and Gson as JSON. Each constructor parameter carries its XML mapping twice, once on
 * the field and once on the parameter, and also a SerializedName, so both libraries use the same
 * wire names. Every property is nullable and defaults to null, so any subset of the card data may
 * be present.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Every XML mapping here sets required = false, so a CardData element with none of these children
 * or attributes still reads, and the missing properties stay null. The inline lists have no
 * wrapper element: three PaymentToken children directly under CardData give a paymentToken list of
 * three. ProtectedCardData and AllowedProductCode are single child elements. PaymentBrand,
 * MaskedPAN, PaymentAccountRef, EntryMode and CardCountryCode are attributes on the CardData
 * element itself.
 */
@Root(name = "CardData")
data class RTRCardData(
    @field:Element(name = "ProtectedCardData", required = false) @param:Element(name = "ProtectedCardData", required = false)
    @SerializedName("ProtectedCardData")
    val protectedCardData: String? = null,

    @field:ElementList(entry = "SensitiveCardData", inline = true, required = false) @param:ElementList(entry = "SensitiveCardData", inline = true, required = false)
    @SerializedName("SensitiveCardData")
    val sensitiveCardData: List<RTRSensitiveCardData>? = null,

    /*
     * Allowed Product code
     */
    @field:Element(name = "AllowedProductCode", required = false) @param:Element(name = "AllowedProductCode", required = false)
    @SerializedName("AllowedProductCode")
    val allowedProductCode: String? = null,

    /*
     * Allowed Product object
     */
    @field:ElementList(entry = "AllowedProduct", inline = true, required = false) @param:ElementList(entry = "AllowedProduct", inline = true, required = false)
    @SerializedName("AllowedProduct")
    val allowedProduct: List<RTRAllowedProduct>? = null,

    /*
     * Payment Tokens
     */
    @field:ElementList(entry = "PaymentToken", inline = true, required = false) @param:ElementList(entry = "PaymentToken", inline = true, required = false)
    @SerializedName("PaymentToken")
    val paymentToken: List<RTRPaymentToken>? = null,

    /*
     * Customer Order
     */
    @field:ElementList(entry = "CustomerOrder", inline = true, required = false) @param:ElementList(entry = "CustomerOrder", inline = true, required = false)
    @SerializedName("CustomerOrder")
    val customerOrder: List<RTRCustomerOrder>? = null,

    /*
     * Payment Brand
     */
    @field:Attribute(name = "PaymentBrand", required = false) @param:Attribute(name = "PaymentBrand", required = false)
    @SerializedName("PaymentBrand")
    val paymentBrand: String? = null,

    /*
     * Masked Primary Account Number
     */
    @field:Attribute(name = "MaskedPAN", required = false) @param:Attribute(name = "MaskedPAN", required = false)
    @SerializedName("MaskedPAN")
    val maskedPAN: String? = null,

    /*
     * Payment Account Reference
     */
    @field:Attribute(name = "PaymentAccountRef", required = false) @param:Attribute(name = "PaymentAccountRef", required = false)
    @SerializedName("PaymentAccountRef")
    val paymentAccountRef: String? = null,

    /*
     * EntryMode
     * Describes how the card data or payment token was entered
     */
    @field:Attribute(name = "EntryMode", required = false) @param:Attribute(name = "EntryMode", required = false)
    @SerializedName("EntryMode")
    val entryMode: RTREntryMode? = null,

    /*
     * Card issuer country code
     */
    @field:Attribute(name = "CardCountryCode", required = false) @param:Attribute(name = "CardCountryCode", required = false)
    @SerializedName("CardCountryCode")
    val cardCountryCode: String? = null,
)
