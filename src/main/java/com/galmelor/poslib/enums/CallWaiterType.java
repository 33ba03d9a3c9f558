/*
 * Three constants, which getAllWaiterTypes returns in a new array.
 */
package com.galmelor.poslib.enums;

public enum CallWaiterType {
    payment,
    call,
    upmenu;

    private CallWaiterType() {
    }

    public static CallWaiterType[] getAllWaiterTypes() {
        return new CallWaiterType[]{payment, call, upmenu};
    }
}
