/*
 * Holds a card expiry's year and month strings and builds several concatenated layouts from them
 * once, at construction.
 */
package com.pridalia.nexo.domain.card

data class ExpirationDate(val year: String, val month: String) {
    val value: String
        get() = yearMonth

    val valueForJournal: String
        get() = "$year $month"

    val valueFormattedForAPI: String
        get() = formattedForAPI

    val valueFormattedForRetailerAPI: String
        get() = formattedForRetailerAPI

    /**
     * With year "27" and month "05": value "2705", API "2027-05", retailer "0527".
     */
    private val yearMonth = year + month
    private val formattedForAPI = "20$year-$month"
    private val formattedForRetailerAPI = month + year
}
