/*
 * Optional per-request settings for Client's request methods, each defaulting to null.
 */
package com.pridalia.app2app

class PaymentOptions(val tokenize: Boolean? = null, val sponsoredMerchantData: SponsoredMerchantModel? = null)
