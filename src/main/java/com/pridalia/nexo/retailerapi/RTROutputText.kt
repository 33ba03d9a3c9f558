package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

/**
 * RTROutputText represents output text and formatting information.
 *
 * @property text Nexo data from text field
 * */
@Root(name = "OutputText")
data class RTROutputText (
        @Text(required = false)
        @SerializedName("Text")
        val text: String? = null,


        @Attribute(name = "CharacterSet", required = false)
        @SerializedName("CharacterSet")
        val characterSet: Int? = null,


        @Attribute(name = "Font", required = false)
		@SerializedName("Font")
		val font: String? = null,


        @Attribute(name = "StartRow", required = false)
		@SerializedName("StartRow")
		val startRow: Int? = null,


        @Attribute(name = "StartColumn", required = false)
		@SerializedName("StartColumn")
		val startColumn: Int? = null,


        @Attribute(name = "Color", required = false)
		@SerializedName("Color")
		val color: RTRColor? = null,


        @Attribute(name = "CharacterWidth", required = false)
		@SerializedName("CharacterWidth")
		val characterWidth: RTRCharacterWidth? = null,

        @Attribute(name = "CharacterHeight", required = false)
		@SerializedName("CharacterHeight")
		val characterHeight: RTRCharacterHeight? = null,


        @Attribute(name = "CharacterStyle", required = false)
		@SerializedName("CharacterStyle")
		val characterStyle: RTRCharacterStyle? = null,


        @Attribute(name = "Alignment", required = false)
		@SerializedName("Alignment")
		val alignment: RTRAlignment? = null,

        @Attribute(name = "EndOfLineFlag", required = false)
		@SerializedName("EndOfLineFlag")
        val endOfLineFlag: Boolean? = null
)
