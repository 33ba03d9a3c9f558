/*
 * Sponsored-merchant details, in which only the address may be null.
 */
package com.pridalia.app2app

class SponsoredMerchantModel(
    val merchantName: String,
    val merchantCountry: String,
    val merchantCategoryCode: String,
    val registrationId: String,
    val merchantAddress: String?
)
