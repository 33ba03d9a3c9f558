package com.galmelor.poslib.sync;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a USB card reader (the device's vendor and product id): card numbers come on its bulk IN
 * endpoint, one per line, and each is queued for SyncDevicesInputThread as a card reader number.
 */
public class CardReaderThread extends AbstractDeviceInputThread {

    public static final String TAG = CardReaderThread.class.getName();

    public CardReaderThread(POSlibApp app, Device device) {
        super(app, device);
    }

    @Override
    public void run() {
        PBLUtils.setThreadName(this);
        UsbDeviceConnection connection = null;
        try {
            UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
            UsbDevice usbDevice = null;
            for (UsbDevice d : usbManager.getDeviceList().values()) {
                if (device.getVendorId() != null && device.getVendorId() == d.getVendorId()
                        && device.getProductId() != null && device.getProductId() == d.getProductId()) {
                    usbDevice = d;
                }
            }
            connection = usbDevice == null ? null : usbManager.openDevice(usbDevice);
            UsbEndpoint in = null;
            for (int i = 0; connection != null && in == null && i < usbDevice.getInterfaceCount(); i++) {
                UsbInterface usbInterface = usbDevice.getInterface(i);
                for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                    UsbEndpoint e = usbInterface.getEndpoint(j);
                    if (e.getDirection() == UsbConstants.USB_DIR_IN && connection.claimInterface(usbInterface, true)) {
                        in = e;
                        break;
                    }
                }
            }
            if (in == null) {
                Log.e(TAG, "card reader not found or not readable: " + device.getDeviceName());
                return;
            }
            byte[] buffer = new byte[in.getMaxPacketSize()];
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            while (running) {
                int read = connection.bulkTransfer(in, buffer, buffer.length, 1000);
                for (int i = 0; i < read; i++) {
                    if (buffer[i] == 10 || buffer[i] == 13) {
                        String number = new String(line.toByteArray(), StandardCharsets.UTF_8).trim();
                        line.reset();
                        if (!number.isEmpty()) {
                            SyncDevicesInputThread.processNumber(new SyncDeviceInputContainer(number, DeviceType.card_reader, null));
                        }
                    } else {
                        line.write(buffer[i]);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        } finally {
            if (connection != null) {
                connection.close();
            }
            SyncDevicesInputThread.removeThread(this);
        }
    }
}
