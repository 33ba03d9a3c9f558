package com.pridalia.nexo.retailerapi

/**
 * For details, see the description provided in the enum for each specific value.
 */
enum class RTRIdentificationType(val value: String) {
    /**
     * Primary Account Number
     */
    PAN("PAN"),
    /**
     * Two first groups of tracks of track 2 (without sentinel or/and control character)<br/>Reference - ISO7813
     */
    ISOTRACK2("ISOTrack2"),
    /**
     * Contains only Alphanumeric characters, lower/upper/spaces<br/>Global Trade Item Number (GTIN) to identify the item.
     */
    BARCODE("BarCode"),
    /**
     * Arbitrary account number.
     */
    ACCOUNTNUMBER("AccountNumber"),
    /**
     * Standardized phone number according to ITU-T E.164.
     */
    PHONENUMBER("PhoneNumber");
}
