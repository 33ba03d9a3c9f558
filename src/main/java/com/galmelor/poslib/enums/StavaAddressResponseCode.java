/*
 * Address field codes name, city, street, houseNumber and phone; getAll returns a new array in
 * declaration order.
 */
package com.galmelor.poslib.enums;

public enum StavaAddressResponseCode {
    name,
    city,
    street,
    houseNumber,
    phone;

    public static StavaAddressResponseCode[] getAll() {
        return new StavaAddressResponseCode[]{
                name,
                city,
                street,
                houseNumber,
                phone
        };
    }
}
