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
		@ElementList(required = false, inline = true, entry = "PredefinedContent")
        @SerializedName("PredefinedContent")
		val predefinedContent: List<RTRPredefinedContent>? = null,


        @ElementList(required = false, inline = true, entry = "OutputText")
		@SerializedName("OutputText")
		val outputText: List<RTROutputText>? = null,


        @ElementList(required = false, inline = true, entry = "OutputXHTML")
		@SerializedName("OutputXHTML")
		val outputXhtml: List<Bytes>? = null,


        @ElementList(required = false, inline = true, entry = "MenuEntry")
		@SerializedName("MenuEntry")
		val menuEntry: List<RTRMenuEntry>? = null,


        @ElementList(required = false, inline = true, entry = "OutputBarcode")
		@SerializedName("OutputBarcode")
		val outputBarcode: List<RTROutputBarcode>? = null,


		@Attribute(name = "OutputFormat", required = false)
		@SerializedName("OutputFormat")
		val outputFormat: RTROutputFormat? = null
)
