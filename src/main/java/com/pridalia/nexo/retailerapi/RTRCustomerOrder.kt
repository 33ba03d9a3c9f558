/*
 * Carries one customer order record that Gson and Simple XML both bind under the same wire names.
 * In XML, AdditionalInformation becomes a child element while every other property is an attribute
 * of the CustomerOrder element. All properties are nullable, default to null and are marked not
 * required, so input lacking any of them still binds. Each annotation sits on both the field and
 * the constructor parameter, which lets Simple XML fill this immutable class through its
 * constructor.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * CurrentAmount binds as an Int but ForecastedAmount as a String, so in JSON one is a number and
 * the other is quoted text.
 */
@Root(name = "CustomerOrder")
data class RTRCustomerOrder(
    @field:SerializedName("AdditionalInformation")
    @field:Element(name = "AdditionalInformation", required = false)
    @param:Element(name = "AdditionalInformation", required = false)
    val additionalInformation: String? = null,

    @field:SerializedName("CustomerOrderID")
    @field:Attribute(name = "CustomerOrderID", required = false)
    @param:Attribute(name = "CustomerOrderID", required = false)
    val customerOrderID: String? = null,

    @field:SerializedName("OpenOrderState")
    @field:Attribute(name = "OpenOrderState", required = false)
    @param:Attribute(name = "OpenOrderState", required = false)
    val openOrderState: Boolean? = null,

    @field:SerializedName("StartDate")
    @field:Attribute(name = "StartDate", required = false)
    @param:Attribute(name = "StartDate", required = false)
    val startDate: String? = null,

    @field:SerializedName("EndDate")
    @field:Attribute(name = "EndDate", required = false)
    @param:Attribute(name = "EndDate", required = false)
    val endDate: String? = null,

    @field:SerializedName("ForecastedAmount")
    @field:Attribute(name = "ForecastedAmount", required = false)
    @param:Attribute(name = "ForecastedAmount", required = false)
    val forecastedAmount: String? = null,

    @field:SerializedName("CurrentAmount")
    @field:Attribute(name = "CurrentAmount", required = false)
    @param:Attribute(name = "CurrentAmount", required = false)
    val currentAmount: Int? = null,

    @field:SerializedName("Currency")
    @field:Attribute(name = "Currency", required = false)
    @param:Attribute(name = "Currency", required = false)
    val currency: String? = null,

    @field:SerializedName("AccessedBy")
    @field:Attribute(name = "AccessedBy", required = false)
    @param:Attribute(name = "AccessedBy", required = false)
    val accessedBy: String? = null,
)
