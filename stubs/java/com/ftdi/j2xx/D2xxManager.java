// Stand-in for the FTDI d2xx USB driver (vendor jar, not served by a registry): the driver is not
// available here, so no FTDI device is listed, recognised or opened (open calls return null).
package com.ftdi.j2xx;

import android.content.Context;
import android.hardware.usb.UsbDevice;

public class D2xxManager {
    public static final byte FT_BITMODE_RESET = 0;
    public static final byte FT_DATA_BITS_8 = 8;
    public static final byte FT_STOP_BITS_1 = 0;
    public static final byte FT_PARITY_NONE = 0;
    public static final short FT_FLOW_NONE = 0;

    /** One entry of the device list. */
    public static class FtDeviceInfoListNode {
        public int type;
    }

    public static class D2xxException extends Exception {
        public D2xxException(String message) {
            super(message);
        }
    }

    private static D2xxManager instance;

    private D2xxManager() {
    }

    public static synchronized D2xxManager getInstance(Context context) throws D2xxException {
        if (instance == null) {
            instance = new D2xxManager();
        }
        return instance;
    }

    public boolean setVIDPID(int vendorId, int productId) {
        return true;
    }

    public int createDeviceInfoList(Context context) {
        return 0;
    }

    public int getDeviceInfoList(int count, FtDeviceInfoListNode[] nodes) {
        return 0;
    }

    public boolean isFtDevice(UsbDevice device) {
        return false;
    }

    public FT_Device openByIndex(Context context, int index) {
        return null;
    }

    public FT_Device openByUsbDevice(Context context, UsbDevice device) {
        return null;
    }
}
