/*
 * Describes the cash handling devices for one currency: the coin and bill entries, an OK flag and
 * the currency code, mapped to XML through Simple XML and to JSON through Gson.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * No mapping sets required = false, and no property is nullable, so reading XML expects the
 * Currency and CashHandlingOKFlag attributes and the CoinsOrBills entries.
 */
@Root(name = "CashHandlingDevice")
data class RTRCashHandlingDevice(

    /*
     * CoinsOrBills
     */
    @field:ElementList(entry = "CoinsOrBills", inline = true) @param:ElementList(entry = "CoinsOrBills", inline = true)
    @SerializedName("CoinsOrBills")
    val coinsOrBills: List<RTRCoinsOrBills>,

    /*
     * CashHandlingOKFlag
     * Flag, to indicate if cash handling devices were OK
     */
    @field:Attribute(name = "CashHandlingOKFlag") @param:Attribute(name = "CashHandlingOKFlag")
    @SerializedName("CashHandlingOKFlag")
    val cashHandlingOkFlag: Boolean,

    /*
     * Currency
     */
    @field:Attribute(name = "Currency") @param:Attribute(name = "Currency")
    @SerializedName("Currency")
    val currency: String

)
