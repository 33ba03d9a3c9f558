package com.pridalia.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root
import java.math.BigDecimal

/**
 * Represents a certain amount of bills or coins of the same kind.
 * @property unitValue Value of each bill or coin.
 * @property number Number of bills or coins of the specified kind in the AmountCoinsBill.
 */
@Root(name = "CoinsOrBills")
data class RTRCoinsOrBills(
    @field:Attribute(name = "UnitValue", required = true) @param:Attribute(name = "UnitValue", required = true)
    @SerializedName("UnitValue")
    val unitValue: BigDecimal,
    @field:Attribute(name = "Number", required = true) @param:Attribute(name = "Number", required = true)
    @SerializedName("Number")
    val number: Int
)
