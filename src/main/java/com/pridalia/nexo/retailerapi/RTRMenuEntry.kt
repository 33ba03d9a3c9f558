/*
 * Describes one menu line, with its text and an optional selectability tag, mapped to JSON by Gson
 * and to XML attributes by Simple XML.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * The tag may be absent, and then it stays null.
 */
@Root(name = "MenuEntry")
data class RTRMenuEntry(
    /** Text related. */
    @SerializedName("TextLine")
    @field:Attribute(name = "TextLine", required = true) @param:Attribute(name = "TextLine", required = true)
    val textLine: String,
    /** Tag describing the selectability */
    @SerializedName("MenuEntryTag")
    @field:Attribute(name = "MenuEntryTag", required = false) @param:Attribute(name = "MenuEntryTag", required = false)
    val menuEntryTag: RTRMenuEntryTag? = null
)
