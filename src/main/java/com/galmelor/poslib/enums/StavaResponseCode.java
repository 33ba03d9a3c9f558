/*
 * Response codes noItems, recipient, coordinates, tooFar, unknown and alreadyExist; getAll returns
 * a new array of all six in declaration order.
 */
package com.galmelor.poslib.enums;

public enum StavaResponseCode {
    noItems,
    recipient,
    coordinates,
    tooFar,
    unknown,
    alreadyExist;

    public static StavaResponseCode[] getAll() {
        return new StavaResponseCode[]{
                noItems,
                recipient,
                coordinates,
                tooFar,
                unknown,
                alreadyExist
        };
    }
}
