package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import org.threeten.bp.LocalDateTime

/**
 * Data required for the POI terminal to perform the requested service.
 *
 * @property dateTime The time of the request generation.
 * @property saleSoftware A container for data identifying the software application running on the sale device.
 * @property operatorLanguage The language code of the operator.
 * @property saleTerminalData Data about the sale terminal.
 * @property trainingModeFlag If set to true, no real transaction occurs.
 * @property operatorId Operator identification.
 * @property shiftNumber An identifier for the current shift.
 * @property poiSerialNumber Serial number of the POI.
 */
@Root(name = "LoginRequest")
data class RTRLoginRequest(

    @field:Element(required = true, name = "DateTime") @param:Element(required = true, name = "DateTime")
    @SerializedName("DateTime")
    val dateTime: LocalDateTime,

    @field:Element(required = true, name = "SaleSoftware") @param:Element(required = true, name = "SaleSoftware")
    @SerializedName("SaleSoftware")
    val saleSoftware: RTRSaleSoftware,

    @field:Attribute(required = true, name = "OperatorLanguage") @param:Attribute(required = true, name = "OperatorLanguage")
    @SerializedName("OperatorLanguage")
    val operatorLanguage: String,

    @field:ElementList(entry = "SaleTerminalData", inline = true, required = false) @param:ElementList(entry = "SaleTerminalData", inline = true, required = false)
    @SerializedName("SaleTerminalData")
    val saleTerminalData: List<RTRSaleTerminalData>? = null,

    @field:Attribute(required = false, name = "TrainingModeFlag") @param:Attribute(required = false, name = "TrainingModeFlag")
    @SerializedName("TrainingModeFlag")
    val trainingModeFlag: Boolean? = null,

    @field:Attribute(required = false, name = "OperatorID") @param:Attribute(required = false, name = "OperatorID")
    @SerializedName("OperatorID")
    val operatorId: String? = null,

    @field:Attribute(required = false, name = "ShiftNumber") @param:Attribute(required = false, name = "ShiftNumber")
    @SerializedName("ShiftNumber")
    val shiftNumber: String? = null,

    @field:Attribute(required = false, name = "POISerialNumber") @param:Attribute(required = false, name = "POISerialNumber")
    @SerializedName("POISerialNumber")
    val poiSerialNumber: String? = null

)
