/*
 * Six constants named after address fields. getAllAddressResponseCodes returns them in a new
 * array, in declaration order.
 */
package com.galmelor.poslib.enums;

public enum DeligooAddressResponseCode {
    name,
    postCode,
    city,
    street,
    houseNumber,
    phone;

    private DeligooAddressResponseCode() {
    }

    public static DeligooAddressResponseCode[] getAllAddressResponseCodes() {
        return new DeligooAddressResponseCode[] {
                name,
                postCode,
                city,
                street,
                houseNumber,
                phone
        };
    }
}
