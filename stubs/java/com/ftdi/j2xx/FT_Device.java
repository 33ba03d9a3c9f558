// Stand-in for the FTDI d2xx USB driver (vendor jar, not served by a registry): see D2xxManager.
// No device is ever opened, so no instance exists; only the members the app calls.
package com.ftdi.j2xx;

public abstract class FT_Device {
    public abstract boolean setBaudRate(int baudRate);

    public abstract boolean setBitMode(byte mask, byte bitMode);

    public abstract boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity);

    public abstract boolean setFlowControl(short flowControl, byte xon, byte xoff);

    public abstract boolean setLatencyTimer(byte latency);

    public abstract int getQueueStatus();

    public abstract int read(byte[] data);

    public abstract int write(byte[] data, int length);

    public abstract void close();
}
