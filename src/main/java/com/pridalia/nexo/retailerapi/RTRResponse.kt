/*
 * Carries the outcome of a request. It has a required Result attribute, an optional ErrorCondition
 * attribute and optional AdditionalResponse text written as a child element.
 */
package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element

data class RTRResponse(
        /** Result of the request.  */
        @field:Attribute(name = "Result", required = true) @param:Attribute(name = "Result", required = true) @field:SerializedName("Result") val result: RTRResultType,
        /** Detailed error condition.  */
        @field:Attribute(name = "ErrorCondition", required = false) @param:Attribute(name = "ErrorCondition", required = false) @field:SerializedName("ErrorCondition") val errorCondition: RTRErrorConditionType? = null,
        /** Text message describing value of ErrorCondition.  */
        @field:Element(name = "AdditionalResponse", required = false) @param:Element(name = "AdditionalResponse", required = false) @field:SerializedName("AdditionalResponse") val additionalResponse: String? = null)
