/*
 * Options for a card acquisition transaction, holding the entry modes the sale system asks the
 * terminal to use.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Each mode is a repeated inline ForceEntryMode element. When none is present, the list stays null
 * rather than empty.
 */
@Root(name = "CardAcquisitionTransaction")
data class RTRCardAcquisitionTransaction(
    /**
     * Entry modes requested from the payment terminal; optional.
     */
    @SerializedName("ForceEntryMode")
    @field:ElementList(inline = true, entry = "ForceEntryMode", required = false) @param:ElementList(inline = true, entry = "ForceEntryMode", required = false) val forceEntryMode: List<RTRForceEntryMode>? = null
)
