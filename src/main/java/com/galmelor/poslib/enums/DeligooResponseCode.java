/*
 * Nine response-code constants. getAllResponseCodes returns every one of them in a new array, in
 * declaration order.
 */
package com.galmelor.poslib.enums;

public enum  DeligooResponseCode {
    noItems,
    recipient,
    coordinates,
    tooFar,
    unknown,
    checkPanel,
    orderAlreadySent,
    orderNotExist,
    orderAlreadyCanceled;

    private DeligooResponseCode() {}

    public static DeligooResponseCode[] getAllResponseCodes() {
        return new DeligooResponseCode[]{noItems, recipient, coordinates, tooFar, unknown, checkPanel, orderAlreadySent, orderNotExist, orderAlreadyCanceled};
    }

}
