/*
 * Converts optional sponsored-merchant settings into the single-entry list form that Client's
 * request builders place in sale data.
 */
package com.pridalia.app2app

import com.pridalia.nexo.retailerapi.RTRSponsoredMerchant

/**
 * Returns null for null input, and otherwise copies all five fields one to one, with
 * registrationId going into registrationID.
 */
fun buildSponsoredMerchantList(sponsoredMerchantData: SponsoredMerchantModel?): List<RTRSponsoredMerchant>? {
    var sponsoredMerchants: List<RTRSponsoredMerchant>? = null
    if (sponsoredMerchantData != null) {
        sponsoredMerchants = listOf(
            RTRSponsoredMerchant(
                merchantName = sponsoredMerchantData.merchantName,
                merchantCountry = sponsoredMerchantData.merchantCountry,
                merchantCategoryCode = sponsoredMerchantData.merchantCategoryCode,
                registrationID = sponsoredMerchantData.registrationId,
                merchantAddress = sponsoredMerchantData.merchantAddress
            )
        )
    }
    return sponsoredMerchants
}
