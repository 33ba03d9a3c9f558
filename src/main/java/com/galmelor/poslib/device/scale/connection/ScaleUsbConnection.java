/*
 * USB transport for a scale with two paths. An FTDI device opened through the D2xx library is
 * tried first; a raw connection on the first interface with bulk in and out endpoints is the
 * fallback. connect handles permission and registers the resulting holder in CONNECTIONS by device
 * address, and startRead attaches a ScaleIOThread that calls write then read for each command.
 * read and write recover from a cleared holder by using or re-creating the registered one. read
 * tears the link down and returns the command's connectionLost value when a transfer fails.
 */
package com.galmelor.poslib.device.scale.connection;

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
import com.galmelor.poslib.PrinterCommands;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.scale.factories.ScaleAbstractCommand;
import com.galmelor.poslib.device.scale.factories.ScaleAbstractCommandFactory;
import com.galmelor.poslib.device.scale.holders.ScaleAbstractHolder;
import com.galmelor.poslib.device.scale.holders.ScaleUsbHolder;
import com.galmelor.poslib.printer.connections.USBPrinterConnection;
import com.galmelor.poslib.utils.PBLDeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ScaleUsbConnection extends ScaleAbstractConnection implements PrinterCommands, Constants {

    public static final String LOG_TAG = ScaleUsbConnection.class.getSimpleName();
    /**
     * Obtained once in the constructor from the app's USB service.
     */
    public final UsbManager usbManager;

    public ScaleUsbConnection(Device device, ScaleAbstractCommandFactory factory, POSlibApp app) {
        super(device, app,factory);
        usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Returns the index of the first entry whose type is 7, or -1 for an empty list or no match.
     */
    public final int findFtdiDeviceIndex(D2xxManager.FtDeviceInfoListNode[] deviceList) {
        for (int i = 0, devCount = deviceList.length; i < devCount; i++) {
            if (deviceList[i].type == 7) {
                return i;
            }
        }
        return -1;
    }

    public final ScaleUsbHolder createFallbackUsbHolder(final UsbDeviceConnection connection, final UsbDevice usbDevice) {
        if (connection == null) {
            Log.e(LOG_TAG, "unable to open USB connection");
            return null;
        }

        // Interfaces are tried in order, and the first with both a bulk IN and a bulk OUT endpoint
        // is used. A failed claim ends the search at once with null.
        for (int i = 0, ifCount = usbDevice.getInterfaceCount(); i < ifCount; i++) {
            UsbInterface usbInterface = usbDevice.getInterface(i);
            if (!connection.claimInterface(usbInterface, true)) {
                Log.e(LOG_TAG, "unable to claim USB interface " + i);
                return null;
            }
            UsbEndpoint outEndpoint = null;
            UsbEndpoint inEndpoint = null;
            // If an interface has several bulk endpoints in one direction, the last one found is
            // kept.
            for (int j = 0, epCount = usbInterface.getEndpointCount(); j < epCount; j++) {
                UsbEndpoint e = usbInterface.getEndpoint(j);
                if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (e.getDirection() == UsbConstants.USB_DIR_IN) {
                        inEndpoint = e;
                    } else if (e.getDirection() == UsbConstants.USB_DIR_OUT) {
                        outEndpoint = e;
                    }
                }
            }
            if (outEndpoint == null || inEndpoint == null) {
                continue;
            }

            Log.i(LOG_TAG, "suitable endpoints found on interface " + i);
            // Fallback holders carry no FTDI device; read and write tell the two paths apart by
            // which handle is set.
            return new ScaleUsbHolder(device, factory.getWeight(), usbDevice, connection, inEndpoint, outEndpoint, this,null);
        }

        Log.e(LOG_TAG, "no suitable endpoints found on device");
        return null;
    }


    public final ScaleUsbHolder createFtdiHolder() {
        try {
            D2xxManager d2xx = D2xxManager.getInstance(app);
            // Device enumeration is limited to this vendor and product pair before the list is
            // built.
            d2xx.setVIDPID(1027, 2005);
            int devCount = d2xx.createDeviceInfoList(app);
            Log.i("FtdiModeControl", "Device number = " + Integer.toString(devCount));
            // More than three enumerated devices are needed to search the list; with three or
            // fewer the method returns null.
            if (devCount > 3) {
                D2xxManager.FtDeviceInfoListNode[] deviceList = new D2xxManager.FtDeviceInfoListNode[devCount];
                d2xx.getDeviceInfoList(devCount, deviceList);
                int fdiIndex = findFtdiDeviceIndex(deviceList);
                if (fdiIndex > -1) {
                    // The matched device is opened and set up for serial use with bit mode reset,
                    // 9600 baud and the given data and flow-control settings. It is then wrapped
                    // in a holder with no raw USB handles.
                    FT_Device fdiDevice = d2xx.openByIndex(app, fdiIndex);
                    fdiDevice.setBitMode((byte) 0, (byte) 0);
                    fdiDevice.setBaudRate(9600);
                    fdiDevice.setDataCharacteristics((byte) 8, (byte) 0, (byte) 0);
                    fdiDevice.setFlowControl((short) 0, (byte) 0x0B, (byte) 0x0D);
                    return new ScaleUsbHolder(device, factory.getWeight(), null, null, null, null, this, fdiDevice);
                }
            }
        } catch (Exception e) {
            // Any D2xx failure is logged and falls through to null, which makes connect try the
            // raw USB path.
            Log.e(USBPrinterConnection.class.getName(), e.toString(), e);
        }
        return null;
    }

    @Override
    public void close() {
        // The polling thread is stopped first, then both possible handles are released. device is
        // non-null here because the constructor rejects null.
        if (holder instanceof ScaleUsbHolder) {
            if (null != holder.getReadThread()) {
                holder.getReadThread().setRunning(false);
                holder.setReadThread(null);
            }
            if (((ScaleUsbHolder) holder).getUSBConnection() != null) {
                ((ScaleUsbHolder) holder).getUSBConnection().close();
                ((ScaleUsbHolder) holder).setConnection(null);
            }
            if (((ScaleUsbHolder) holder).getFtdiDevice() != null) {
                ((ScaleUsbHolder) holder).getFtdiDevice().close();
            }
            CONNECTIONS.remove(device.getDeviceAddress());
        }
        if (app != null) {
            // app is non-null after construction, so listeners always get a zero weight on close,
            // even when no USB holder was open.
            sendScaleBroadcast(0);
        }
    }

    @Override
    public boolean connect() {
        // The device is looked up by its system name first, then through PBLDeviceUtils.
        UsbDevice usbDevice = usbManager.getDeviceList().get(device.getDeviceName());
        if (usbDevice == null) {
            usbDevice = PBLDeviceUtils.getUsbDevice(app, device, usbManager);
        }
        if (usbDevice == null) {
            Log.e(LOG_TAG, "unable to open USB device");
            return false;
        }

        // Without permission, the request is sent and false returned; connect must be called again
        // after the user grants it.
        if (!usbManager.hasPermission(usbDevice)) {
            Log.i(LOG_TAG, "requesting permission for printer " + usbDevice);
            Intent intent = new Intent("org.example.galmelor.printer.REQUEST_PERMISSION_DEVICE");
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent replace = PendingIntent.getBroadcast(app, 
                    0, intent, flags);
            usbManager.requestPermission(usbDevice, replace);

            return false;
        }
        holder = CONNECTIONS.get(device.getDeviceAddress());
        // A registered holder with either handle still set is reused without reopening.
        if (holder != null && isConnected(holder)) {
            return true;
        }
        // The raw connection is opened before the FTDI attempt so it is ready for the fallback. It
        // is closed again when FTDI succeeds or both paths fail.
        UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(usbDevice);
        if ((holder = createFtdiHolder()) == null) {
            Log.w(LOG_TAG, "FTDI connection failed");
            if ((holder = createFallbackUsbHolder(usbDeviceConnection, usbDevice)) == null) {
                Log.w(LOG_TAG, "fallback USB connection failed");
                if (usbDeviceConnection != null) {
                    usbDeviceConnection.close();
                }
                return false;
            }
        } else if (usbDeviceConnection != null) {
            usbDeviceConnection.close();
        }
        // Both paths register the holder under the device address, replacing any older entry.
        CONNECTIONS.put(device.getDeviceAddress(), holder);
        Log.i(LOG_TAG, "fallback USB connection successful");
        return true;
    }


    @Override
    public boolean isConnected(ScaleAbstractHolder holder) {
        if (holder instanceof ScaleUsbHolder) {
            ScaleUsbHolder usbHolder = (ScaleUsbHolder) holder;
            // True when either handle is set; no transfer is made to check the link.
            return usbHolder.getUSBConnection() != null || usbHolder.getFtdiDevice() != null;
        } else {
            return false;
        }
    }

    @Override
    public double read(ScaleAbstractHolder holder, ScaleAbstractCommand command) throws IOException {
        double result = -1;
        final byte[] buffer = new byte[32];
        int res;
        if (!(holder instanceof ScaleUsbHolder)) {
            return result;
        }
        ScaleUsbHolder usbHolder = (ScaleUsbHolder) holder;
        // When this holder's handles were cleared, for example after a lost connection, the
        // registered holder for the address is used if it has a handle. This picks up a link
        // re-created by write.
        if (usbHolder.getUSBConnection() == null && usbHolder.getFtdiDevice() == null) {
            holder = CONNECTIONS.get(device.getDeviceAddress());
            if (holder instanceof ScaleUsbHolder && isConnected(holder)) {
                usbHolder = (ScaleUsbHolder) holder;
            } else {
                return result;
            }
        }

        if (((ScaleUsbHolder) holder).getUSBConnection() != null) {
            ByteArrayOutputStream outData = new ByteArrayOutputStream();
            // Reads in 300 ms bulk transfers of up to 32 bytes and repeats only while a transfer
            // fills the buffer. A 40-byte reply arrives as 32 then 8 bytes, ends after the second
            // transfer, and all 40 bytes are parsed. A result of 0, or a negative value other than
            // -1, also ends the loop and parses what was collected.
            do {
                res = usbHolder.getUSBConnection().bulkTransfer(usbHolder.getEpin(), buffer, buffer.length, 300);
                if (res > 0) {
                    outData.write(buffer, 0, res);
                } else if (res == -1) {
                    usbHolder.getUSBConnection().close();
                    usbHolder.setConnection(null);
                    usbHolder.setFtdiDevice(null);
                    CONNECTIONS.remove(device.getDeviceAddress());
                    return command.connectionLost();
                }
            } while (res == 32);
            result = command.parseResult(new String(outData.toByteArray()));
        } else if (((ScaleUsbHolder) holder).getFtdiDevice() != null) {
            ByteArrayOutputStream outData = new ByteArrayOutputStream();
            // Reads exactly the bytes the FTDI driver has already queued, with no wait.
            res = ((ScaleUsbHolder) holder).getFtdiDevice().getQueueStatus();
            if (res > 0) {
                byte[] readBuff = new byte[res];
                ((ScaleUsbHolder) holder).getFtdiDevice().read(readBuff);
                outData.write(readBuff, 0, readBuff.length);
                result = command.parseResult(new String(outData.toByteArray()));
            } else {
                usbHolder.getFtdiDevice().close();
                usbHolder.setConnection(null);
                usbHolder.setFtdiDevice(null);
                CONNECTIONS.remove(device.getDeviceAddress());
                result =  command.connectionLost();
            }
        }
        return result;
    }

    @Override
    public boolean startRead() {
        if (connect()) {
            // A thread starts only when none is attached; stop detaches it, so a later call starts
            // a new one. The holder is registered again before the thread starts.
            if (holder.getReadThread() == null) {
                ScaleIOThread thread = new ScaleIOThread(holder, app, this);
                holder.setReadThread(thread);
                CONNECTIONS.put(device.getDeviceAddress(), holder);
                thread.start();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void stop() {
        // Only clears the running flag and detaches the thread; handles stay open until close.
        if (holder instanceof ScaleUsbHolder && null != holder.getReadThread()) {
            holder.getReadThread().setRunning(false);
            holder.setReadThread(null);
        }
    }

    @Override
    public void write(ScaleAbstractHolder holder, ScaleAbstractCommand command) throws IOException {
        // Command bytes are fetched before the holder type is checked, so getBytes runs even for a
        // holder this class ignores.
        final byte[] bytes = command.getBytes();
        if (holder instanceof ScaleUsbHolder) {
            ScaleUsbHolder w = (ScaleUsbHolder) holder;
            if (w.getUSBConnection() != null || w.getFtdiDevice() != null) {
                // FTDI is preferred when both handles are set, and its latency timer is set before
                // each write.
                if (w.getFtdiDevice() != null) {
                    w.getFtdiDevice().setLatencyTimer((byte) 16);
                    w.getFtdiDevice().write(bytes, bytes.length);
                } else {
                    // Raw writes use a two-second bulk timeout, and the returned count is not
                    // used.
                    w.getUSBConnection().bulkTransfer(w.getEpout(), bytes, bytes.length, 2000);
                }
            } else {
                // With no handle, the method reconnects and writes through the holder now
                // registered for the address. If connect fails, nothing is written and no
                // exception is thrown.
                if (connect()) {
                    ScaleAbstractHolder h = CONNECTIONS.get(device.getDeviceAddress());
                    if (h instanceof ScaleUsbHolder && isConnected(h)) {
                        w = (ScaleUsbHolder) h;
                        if (w.getFtdiDevice() != null) {
                            w.getFtdiDevice().setLatencyTimer((byte) 16);
                            w.getFtdiDevice().write(bytes, bytes.length);
                        } else {
                            w.getUSBConnection().bulkTransfer(w.getEpout(), bytes, bytes.length, 2000);
                        }
                    }
                }
            }
        }
    }
}
