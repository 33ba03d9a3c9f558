/*
 * Manages a USB link to a printer, either through the FTDI D2xx driver (ftDevice) or through raw
 * bulk transfers on a claimed interface (usbDeviceConnection with inEndpoint/outEndpoint).
 * initConnection finds the device, asks for permission if needed, and then tries the two paths in
 * the order set by the static connectionPref; each failure switches that preference so the next
 * attempt starts with the other path. read and write check ftDevice first and fall back to the
 * bulk connection, so at most one path is used at a time. closeConnection releases whatever was
 * opened and, unless told otherwise, flips the preference again.
 */
package com.galmelor.poslib.printer.connections;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.AbstractPrinterConnection;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

public class USBPrinterConnection extends AbstractPrinterConnection {

    public static final String TAG = "USBPrinterConnection";

    /**
     * Obtained once in the constructor from the app's USB system service; every device lookup,
     * open and permission request goes through it.
     */
    public final UsbManager usbManager;
    public UsbDevice usbDevice;
    /**
     * When non-null, read and write use this FTDI handle and ignore usbDeviceConnection.
     */
    public FT_Device ftDevice;
    /**
     * Bulk endpoints, both taken from the same interface by openUsbInterface; only meaningful
     * while usbDeviceConnection is open.
     */
    public UsbEndpoint inEndpoint;
    public UsbEndpoint outEndpoint;
    public UsbDeviceConnection usbDeviceConnection;

    /**
     * Static, so one preference is shared by every instance; it starts with the FTDI path and is
     * rewritten by initConnection and closeConnection.
     */
    public static USBConnectionPref connectionPref = USBConnectionPref.fddi;

    public USBPrinterConnection(Transaction transaction, Printer printer, final POSlibApp app) {
        super(transaction, printer, app, true);
        usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Removes the two-byte pairs 0x31 0x60 and 0x11 0x60 from incoming data, but only for the
     * NOVITUS, THERMAL and NOVITUS_ONLINE protocols; other protocols get the same array back.
     * Example: {0x41, 0x31, 0x60, 0x42} becomes {0x41, 0x42}, while a lone 0x31 as the last byte
     * is kept because no second byte follows it.
     */
    public final byte[] stripEscapeSequences(byte[] bytes) {
        if (printer.getProtocol() != Printer.Protocol.NOVITUS
                && printer.getProtocol() != Printer.Protocol.THERMAL
                && printer.getProtocol() != Printer.Protocol.NOVITUS_ONLINE) {
            return bytes;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; i++) {
            if ((i+1 < bytes.length && bytes[i] == 0x31 && bytes[i+1] == 0x60) ||
                (i+1 < bytes.length && bytes[i] == 0x11 && bytes[i+1] == 0x60)) {
                // Skips the second byte of the pair; the loop's own increment then skips past it.
                i++;
            } else {
                baos.write(bytes[i]);
            }
        }
        return baos.toByteArray();
    }

    @Override
    public void closeConnection(boolean unsetConnection) throws Exception {
        if (usbDeviceConnection != null) {
            // Releases every interface of the device by index, not only those claimed; usbDevice
            // must be set whenever usbDeviceConnection is.
            for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
                UsbInterface intf = usbDevice.getInterface(i);
                usbDeviceConnection.releaseInterface(intf);
            }
            usbDeviceConnection.close();
        }

        if (ftDevice != null) {
            ftDevice.close();
        }

        // changes search order on next connection
        if (!unsetConnection) {
            // Example: a close after a standard connection makes the next initConnection try FTDI
            // first, and the reverse.
            if (connectionPref == USBConnectionPref.standard) {
                connectionPref = USBConnectionPref.fddi;
            } else {
                connectionPref = USBConnectionPref.standard;
            }
        }
    }

    /**
     * Returns the position of the first node whose type is 7, or -1 when no node matches or the
     * array is empty; x counts positions, so the result can be passed to openByIndex.
     */
    public final int findFtdiNodeIndex(D2xxManager.FtDeviceInfoListNode[] ftDeviceInfoListNodes) {
        int x = -1;
        for (D2xxManager.FtDeviceInfoListNode node : ftDeviceInfoListNodes) {
            x++;
            if (node.type == 7) {
                return x;
            }
        }
        return -1;
    }

    /**
     * Claims every interface in order until one has both a bulk IN and a bulk OUT endpoint.
     * If an interface cannot be claimed, the earlier ones are released and the connection closed.
     */
    public final boolean openUsbInterface() {
        // Cleared so that read and write, which check ftDevice first, take the bulk-transfer path.
        ftDevice = null;
        usbDeviceConnection = usbManager.openDevice(usbDevice);
        if (usbDeviceConnection == null) {
            Log.e(TAG, "unable to open USB connection");
            return false;
        }

        for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            UsbInterface intf = usbDevice.getInterface(i);

            if (!usbDeviceConnection.claimInterface(intf, true)) {
                Log.e(TAG, "unable to claim USB interface " + i);
                for (int k = 0; k < i; k++) {
                    usbDeviceConnection.releaseInterface(usbDevice.getInterface(k));
                }
                usbDeviceConnection.close();
                usbDeviceConnection = null;
                return false;
            } else {
                // Reset for each interface so that an IN endpoint from one interface is never
                // paired with an OUT endpoint from another.
                inEndpoint = null;
                outEndpoint = null;
                for (int j = 0; j < intf.getEndpointCount(); j++) {
                    UsbEndpoint ep = intf.getEndpoint(j);

                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                            inEndpoint = ep;
                        } else if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                            outEndpoint = ep;
                        }
                    }
                }

                // Interfaces checked before this one stay claimed; closeConnection releases them
                // later by iterating all interfaces.
                if ((inEndpoint != null) && (outEndpoint != null)) {
                    Log.i(TAG, "suitable endpoints found on interface " + i);
                    return true;
                }
            }
        }

        // In this case the connection stays open with all interfaces claimed, and the caller
        // receives false.
        Log.e(TAG, "no suitable endpoints found on device");
        return false;
    }

    /**
     * Opens the printer as an FTDI device found through the D2xx device manager.
     *
     * @return true if device has been opened, false if failed.
     */
    public final boolean openFtdiUsbDevice() {
        D2xxManager ftDeviceManager = app.getUsbDeviceManager();
        // Refreshes the D2xx device list so that isFtDevice and openByUsbDevice see the devices
        // that are plugged in now.
        ftDeviceManager.createDeviceInfoList(app);

        Map<String, UsbDevice> deviceList = usbManager.getDeviceList();
        usbDevice = deviceList.get(printer.getDeviceName());

        // If the stored device name is not in the system list, a second lookup is tried through
        // the device utility.
        if (usbDevice == null) {
            usbDevice = PBLDeviceUtils.getUsbDevice(app, printer, usbManager);
        }

        if (usbDevice != null && ftDeviceManager.isFtDevice(usbDevice)) {
            try {
                ftDevice = ftDeviceManager.openByUsbDevice(app, usbDevice);
                // After a reset, the port is set to 9600 baud, 8 data bits, 1 stop bit, no parity
                // and no flow control; openFtdiByIndex uses the same settings.
                ftDevice.setBitMode((byte) 0, D2xxManager.FT_BITMODE_RESET);
                ftDevice.setBaudRate(9600);
                ftDevice.setDataCharacteristics(D2xxManager.FT_DATA_BITS_8, D2xxManager.FT_STOP_BITS_1, D2xxManager.FT_PARITY_NONE);
                ftDevice.setFlowControl((short)D2xxManager.FT_FLOW_NONE, (byte)0x0b, (byte)0x0d);

                Log.i(TAG, "FTDI device opened successfully");
                return true;
            } catch (NullPointerException nex) {
                Log.w(TAG, "NPE while opening FTDI device");
            }
        } else {
            if (usbDevice == null) {
                PBLLog.w(this, "unable to retrieve FTDI device with name %s", printer.getDeviceName());
            } else {
                PBLLog.w(this, "not an FTDI device (%s) [%s]", usbDevice.getDeviceName(), ftDeviceManager.isFtDevice(usbDevice));
            }
        }
        return false;
    }

    public final boolean openFtdiByIndex() {
        try {
            D2xxManager ftdiManager = D2xxManager.getInstance(app);
            ftdiManager.setVIDPID(1027, 0x7D5);
            int devCount = ftdiManager.createDeviceInfoList(app);

            Log.i("FtdiModeControl", "Device number = " + Integer.toString(devCount));
            // Only runs when more than three devices match the set IDs; otherwise, or on any
            // exception, it returns false. Example: with four nodes and the type-7 node at
            // position 2, it opens index 2.
            if (devCount > 3) {
                D2xxManager.FtDeviceInfoListNode[] deviceList = new D2xxManager.FtDeviceInfoListNode[devCount];
                ftdiManager.getDeviceInfoList(devCount, deviceList);
                int index = findFtdiNodeIndex(deviceList);
                if (index > -1) {
                    ftDevice = ftdiManager.openByIndex(app, index);
                    ftDevice.setBitMode((byte) 0, D2xxManager.FT_BITMODE_RESET);
                    ftDevice.setBaudRate(9600);
                    ftDevice.setDataCharacteristics(D2xxManager.FT_DATA_BITS_8, D2xxManager.FT_STOP_BITS_1, D2xxManager.FT_PARITY_NONE);
                    ftDevice.setFlowControl((short)D2xxManager.FT_FLOW_NONE, (byte)0x0b, (byte)0x0d);
                    return true;
                }
            }
        } catch (Exception ex) {
            Log.e(USBPrinterConnection.class.getName(), ex.toString(), ex);
        }
        return false;
    }

    @Override
    public void initConnection() throws IOException {
        Map<String, UsbDevice> deviceList = usbManager.getDeviceList();
        usbDevice = deviceList.get(printer.getDeviceName());

        if (usbDevice == null) {
            usbDevice = PBLDeviceUtils.getUsbDevice(app, printer, usbManager);
        }

        // With no device found, the method only logs and returns without an exception, leaving
        // both connection paths unopened.
        if (usbDevice == null) {
            Log.e(TAG, "unable to open USB device");
        } else {
            // Without permission, the method only sends the request and returns unopened; the
            // answer arrives later as a broadcast with this action.
            if (!usbManager.hasPermission(usbDevice)) {
                Log.i(TAG, "requesting permission for printer " + usbDevice);
                Intent intent = new Intent("org.velterix.galmelor.printer.REQUEST_PERMISSION_PRINTER");
                int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                PendingIntent pendingintent = PendingIntent.getBroadcast(app, 0, intent, flags);
                usbManager.requestPermission(usbDevice, pendingintent);
            } else {
                if (connectionPref == USBConnectionPref.standard) {
                    if (!openUsbInterface()) {
                        // Sets the preference back to FTDI before throwing, so the next attempt
                        // starts with the other path.
                        connectionPref = USBConnectionPref.fddi;
                        throw new IOException("fallback USB connection failed");
                    }
                } else {
                    // openFtdiByIndex is tried first; openFtdiUsbDevice is called only when it
                    // fails. Success keeps the FTDI preference.
                    if (openFtdiByIndex() || openFtdiUsbDevice()) {
                        connectionPref = USBConnectionPref.fddi;
                        return;
                    } else {
                        // Set before the bulk attempt, so a failed bulk attempt leaves the
                        // preference at standard.
                        connectionPref = USBConnectionPref.standard;
                    }

                    if (!openUsbInterface()) {
                        throw new IOException("fallback USB connection failed");
                    }
                }
            }
        }
    }

    @Override
    public byte[] read() throws Exception {
        if (ftDevice != null) {
            // Reads exactly the bytes queued in the driver; with none queued, control falls
            // through to the empty result.
            int leng = ftDevice.getQueueStatus();
            if (leng > 0) {
                byte[] data = new byte[leng];
                ftDevice.read(data);
                return stripEscapeSequences(data);
            }
        } else if (usbDeviceConnection != null) {
            byte[] data = new byte[64];
            int size = -1;
            // Allows one extra read after the first short packet. Example: sizes 64, 64 and 20
            // lead to a further read, and that read ends the loop unless it returns 64. A first
            // result of 0 or less ends at once with an empty array.
            int repeatOnZero = 1;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            do {
                if (size != 64 && size > 0) {
                    repeatOnZero = 0;
                }

                // Reads at most one 64-byte packet and waits up to 100 ms each time.
                size = usbDeviceConnection.bulkTransfer(inEndpoint, data, data.length, 100);
                if (size > 0) {
                    // Caps the copy at the buffer length, so a reported size over 64 never reads
                    // past the array.
                    if (size > 64) {
                        baos.write(data, 0, 64);
                    } else {
                        baos.write(data, 0, size);
                    }
                }
            } while (size == 64 || (size > 0 && repeatOnZero == 1));

            return stripEscapeSequences(baos.toByteArray());
        }
        return new byte[0];
    }

    @Override
    public void write(AbstractCommand command) throws Exception {
        byte[] data = command.getBytes();
        if (data.length > 0) {
            if (ftDevice != null) {
                // The latency timer is set to 16 ms before every FTDI write, and the whole buffer
                // is passed in one call.
                ftDevice.setLatencyTimer((byte) 16);
                ftDevice.write(data, data.length);
            } else if (usbDeviceConnection != null) {
                int lengthTransferred;
                int offset = 0;
                // Sends the remaining bytes until the whole buffer is written. A result of zero or
                // less, meaning failure or timeout, ends the loop without an exception.
                do {
                    // The first pass sends the original array; later passes send a copy of the
                    // rest. Example: with 150 bytes, a first result of 64 leaves an offset of 64,
                    // and the next pass sends the remaining 86.
                    lengthTransferred = usbDeviceConnection.bulkTransfer(outEndpoint, offset == 0 ? data : Arrays.copyOfRange(data, offset, data.length), data.length - offset, 100);
                    if (lengthTransferred > 0) {
                        offset += lengthTransferred;
                    }
                } while (offset < data.length && lengthTransferred > 0);
            }
        }
    }

    public enum USBConnectionPref {
        fddi, standard;

        /**
         * Returns a new array on each call, in declared order.
         */
        public static USBConnectionPref[] allValues() {
            return new USBConnectionPref[]{fddi, standard};
        }
    }
}
