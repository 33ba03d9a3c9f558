package com.galmelor.poslib.sync;

import com.galmelor.poslib.enums.DeviceType;

/**
 * One number read by an input device (scanner, card reader, caller), queued for
 * SyncDevicesInputThread: the number, the kind of device it came from and an optional action.
 */
public class SyncDeviceInputContainer {

    public final String number;
    public final DeviceType deviceType;
    public final String action;

    public SyncDeviceInputContainer(String number, DeviceType deviceType, String action) {
        this.number = number;
        this.deviceType = deviceType;
        this.action = action;
    }

    public String getNumber() {
        return number;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getAction() {
        return action;
    }
}
