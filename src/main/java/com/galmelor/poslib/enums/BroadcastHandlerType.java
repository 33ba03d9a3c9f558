/*
 * Five handler constants. getAllHandlerTypes returns every one of them in a new array, in
 * declaration order.
 */
package com.galmelor.poslib.enums;

public enum BroadcastHandlerType {
    orderFromService,
    orderFromDevice,
    orderFromOtherActivity,
    removeOrderFromService,
    removeOrderFromOtherActivity;

    private BroadcastHandlerType() {
    }

    public static BroadcastHandlerType[] getAllHandlerTypes() {
        return new BroadcastHandlerType[]{orderFromService, orderFromDevice, orderFromOtherActivity, removeOrderFromService, removeOrderFromOtherActivity};
    }
}
