package com.galmelor.poslib.device.scale.holders;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.ftdi.j2xx.FT_Device;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.scale.connection.ScaleAbstractConnection;
import com.galmelor.poslib.device.scale.factories.ScaleAbstractCommand;

/**
 * A scale on USB, reached either through plain bulk endpoints or through an FTDI device.
 */
public class ScaleUsbHolder extends ScaleAbstractHolder {

    private final UsbDevice usbDevice;
    private UsbDeviceConnection usbConnection;
    private final UsbEndpoint epin;
    private final UsbEndpoint epout;
    private FT_Device ftdiDevice;

    public ScaleUsbHolder(Device device, ScaleAbstractCommand command, UsbDevice usbDevice,
                          UsbDeviceConnection usbConnection, UsbEndpoint epin, UsbEndpoint epout,
                          ScaleAbstractConnection connection, FT_Device ftdiDevice) {
        super(device, command, connection);
        this.usbDevice = usbDevice;
        this.usbConnection = usbConnection;
        this.epin = epin;
        this.epout = epout;
        this.ftdiDevice = ftdiDevice;
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    public UsbDeviceConnection getUSBConnection() {
        return usbConnection;
    }

    public void setConnection(UsbDeviceConnection usbConnection) {
        this.usbConnection = usbConnection;
    }

    public UsbEndpoint getEpin() {
        return epin;
    }

    public UsbEndpoint getEpout() {
        return epout;
    }

    public FT_Device getFtdiDevice() {
        return ftdiDevice;
    }

    public void setFtdiDevice(FT_Device ftdiDevice) {
        this.ftdiDevice = ftdiDevice;
    }
}
