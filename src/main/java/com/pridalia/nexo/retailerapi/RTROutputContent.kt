package com.pridalia.nexo.retailerapi

import com.pridalia.nexo.platformtypes.Bytes
import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * RTROutputContent collects all local output elements of the output function.
 */
@Root(name = "OutputContent")
data class RTROutputContent (
		@field:ElementList(required = false, inline = true, entry = "PredefinedContent") @param:ElementList(required = false, inline = true, entry = "PredefinedContent")
        @SerializedName("PredefinedContent")
		val predefinedContent: List<RTRPredefinedContent>? = null,


        @field:ElementList(required = false, inline = true, entry = "OutputText") @param:ElementList(required = false, inline = true, entry = "OutputText")
		@SerializedName("OutputText")
		val outputText: List<RTROutputText>? = null,


        @field:ElementList(required = false, inline = true, entry = "OutputXHTML") @param:ElementList(required = false, inline = true, entry = "OutputXHTML")
		@SerializedName("OutputXHTML")
		val outputXhtml: List<Bytes>? = null,


        @field:ElementList(required = false, inline = true, entry = "MenuEntry") @param:ElementList(required = false, inline = true, entry = "MenuEntry")
		@SerializedName("MenuEntry")
		val menuEntry: List<RTRMenuEntry>? = null,


        @field:ElementList(required = false, inline = true, entry = "OutputBarcode") @param:ElementList(required = false, inline = true, entry = "OutputBarcode")
		@SerializedName("OutputBarcode")
		val outputBarcode: List<RTROutputBarcode>? = null,


		@field:Attribute(name = "OutputFormat", required = false) @param:Attribute(name = "OutputFormat", required = false)
		@SerializedName("OutputFormat")
		val outputFormat: RTROutputFormat? = null
)
