package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * A set of values describing an instalment plan.
 *
 * @property instalmentType The types of this instalment.
 * @property sequenceNumber The sequence number of the instalment description.
 * @property planID The identifier of this instalment plan.
 * @property period The period between payments, expressed in time units.
 * @property periodUnit The time unit of [period].
 * @property firstPaymentDate The date of the first payment.
 * @property totalNbOfPayments The total number of payments.
 * @property cumulativeAmount The total amount, including all payments.
 * @property firstAmount The amount of the first payment.
 * @property charges The amount of additional charges.
 */
@Root(name = "Instalment")
data class RTRInstalment(

    @field:ElementList(entry = "InstalmentType", inline = true, required = false) @param:ElementList(entry = "InstalmentType", inline = true, required = false)
    @SerializedName("InstalmentType")
    val instalmentType: List<RTRInstalmentType>? = null,

    @field:Attribute(required = false, name = "SequenceNumber") @param:Attribute(required = false, name = "SequenceNumber")
    @SerializedName("SequenceNumber")
    val sequenceNumber: Int? = null,

    @field:Attribute(required = false, name = "PlanID") @param:Attribute(required = false, name = "PlanID")
    @SerializedName("PlanID")
    val planID: String? = null,

    @field:Attribute(required = false, name = "Period") @param:Attribute(required = false, name = "Period")
    @SerializedName("Period")
    val period: Int? = null,

    @field:Attribute(required = false, name = "PeriodUnit") @param:Attribute(required = false, name = "PeriodUnit")
    @SerializedName("PeriodUnit")
    val periodUnit: String? = null,

    @field:Attribute(required = false, name = "FirstPaymentDate") @param:Attribute(required = false, name = "FirstPaymentDate")
    @SerializedName("FirstPaymentDate")
    val firstPaymentDate: String? = null,

    @field:Attribute(required = false, name = "TotalNbOfPayments") @param:Attribute(required = false, name = "TotalNbOfPayments")
    @SerializedName("TotalNbOfPayments")
    val totalNbOfPayments: Int? = null,

    @field:Attribute(required = false, name = "CumulativeAmount") @param:Attribute(required = false, name = "CumulativeAmount")
    @SerializedName("CumulativeAmount")
    val cumulativeAmount: String? = null,

    @field:Attribute(required = false, name = "FirstAmount") @param:Attribute(required = false, name = "FirstAmount")
    @SerializedName("FirstAmount")
    val firstAmount: String? = null,

    @field:Attribute(required = false, name = "Charges") @param:Attribute(required = false, name = "Charges")
    @SerializedName("Charges")
    val charges: String? = null
)
