/*
 * Keeps Bluetooth links to barcode scanners open and turns their byte stream into scan broadcasts.
 * initConnection reuses a holder from the static SOCKETS map, keyed by device address, when a
 * one-byte write probe succeeds. Otherwise it looks the device up, connects, starts a ReadThread
 * and stores a new holder. The ReadThread reads until its stream ends or fails, broadcasting each
 * barcode, then refreshes devices. closeConnection removes and closes the holder and marks the
 * device disconnected.
 */
package com.galmelor.poslib.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.btwiz.library.BTSocket;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.PrinterCommands;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.utils.PBBTUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Bluetooth connection to a barcode scanner.
 */
public class BluetoothBarcodeScannerConnection implements PrinterCommands, Constants {
    public static final String TAG = "BluetoothBarcodeScannerConnection";

    /**
     * Shared by every connection instance, so a scanner link outlives the object that opened it,
     * with one holder per Bluetooth address. It is a synchronized map, and DBSReadThread also puts
     * holders into it from its own reader thread.
     */
    protected static final Map<String, SocketHolder> SOCKETS = Collections.synchronizedMap(new HashMap<String, SocketHolder>());

    /**
     * Ties an open socket to the thread reading it and to its device, so a later initConnection
     * can reuse all three together.
     */
    public static class SocketHolder {
        public final Device device;
        public final BTSocket socket;
        public final ReadThread readThread;
        // updated every time the holder is reused
        public long lastUsedAt;

        public SocketHolder(Device device, BTSocket socket, ReadThread readThread, long lastUsedAt) {
            this.device = device;
            this.socket = socket;
            this.readThread = readThread;
            this.lastUsedAt = lastUsedAt;
        }

        /**
         * Probes the link by writing one zero byte, which the scanner really receives. Any
         * exception, or a missing socket or BluetoothSocket, counts as disconnected. Each call
         * costs a blocking write.
         */
        public boolean isConnected() {
            boolean result = socket != null && socket.getBluetoothSocket() != null;
            if (result) {
                try {
                    Log.i(TAG, "Checking printer connection status...");
                    socket.getOutputStream().write(new byte[] {0});
                    Log.i(TAG, "Printer connection status: OK");
                } catch (Exception ex) {
                    result = false;
                    Log.i(TAG, "Printer connection status: DISCONNECTED");
                }
            }
            return result;
        }

        public void update() {
            lastUsedAt = System.currentTimeMillis();
        }
    }

    /**
     * Background reader that turns scanner bytes into barcodes. initConnection creates one per new
     * socket and starts it.
     */
    public static class ReadThread extends Thread {

        public BTSocket socket;
        protected POSlibApp app;
        /**
         * Volatile because stopThread sets it from another thread while run loops on it.
         */
        protected volatile boolean stop = false;
        /**
         * When true, a carriage return (13) also ends a barcode; a line feed (10) always ends one.
         * DBSReadThread sets it to true.
         */
        public boolean useCarriageReturn;


        public ReadThread(BTSocket sock, POSlibApp app) {
            useCarriageReturn = false;
            socket = sock;
            this.app = app;
        }

        /**
         * Does nothing when number or app is null. Otherwise it vibrates for 500 ms if a vibrator
         * exists. It then broadcasts action process_number with the text and the barcode device
         * type name as its source.
         */
        public final void broadcastNumber(String number) {
            if (number != null && app != null) {
                Vibrator v;
                if ((v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)) != null) {
                    v.vibrate(500);
                }
                Intent intent = new Intent("process_number");
                Bundle extras = new Bundle(2);
                extras.putString("bundle_number", number);
                extras.putString("bundle_number_source", DeviceType.barcode.name());
                intent.putExtras(extras);
                app.sendBroadcast(intent);
            }
        }

        /**
         * Blocks on single-byte reads until read returns -1 or the socket or its input stream is
         * gone; an IOException from a closed socket propagates. Example with useCarriageReturn
         * false: bytes '1','2',13,10 broadcast "12" on the 10, while the 13 is only kept in baos.
         * The return value is the bytes received since the last broadcast, including any 13 that
         * did not end a barcode.
         */
        public String readBarcode() throws IOException {
            String number = "";
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (socket != null && socket.getInputStream() != null) {
                int i = socket.read();
                if (i > -1) {
                    baos.write(i);
                    if (i == 13) {
                        if (useCarriageReturn) {
                            broadcastNumber(number);
                            number = "";
                            baos.reset();
                        }
                    } else if (i == 10) {
                        broadcastNumber(number);
                        number = "";
                        baos.reset();
                    } else {
                        number += new String(new byte[] {(byte)i}, "UTF-8");
                    }
                } else {
                    break;
                }
            }
            return baos.toString();
        }

        /**
         * Routine that reads from the bluetooth socket forever or until a stop is requested.
         */
        public void run() {
            PBLUtils.setThreadName(this);
            do {
                try {
                    readBarcode();
                    // the stream has ended, so no more barcodes can arrive
                    stop = true;
                } catch (IOException e) {
                    // Because stopThread sets stop before closing, an exception here is the
                    // expected unblock. Any other error also ends the loop.
                    if (stop) {
                        Log.i(TAG, "caught IOException on bluetooth read finish (as expected)");
                    } else {
                        Log.e(TAG, "bt read error: " + e.toString());
                        stop = true;
                    }
                }
            } while (!stop);
            // Runs after the loop on every exit path, whether the stream ended, a stop was
            // requested or a read failed.
            PBLDeviceUtils.refreshDevices(app);
        }

        public POSlibApp getApp() {
            return app;
        }

        public void setApp(POSlibApp app) {
            this.app = app;
        }

        /**
         * Stop is set before closing the socket, which unblocks the pending read; that IOException
         * is then logged as expected because stop is set.
         */
        public void stopThread() {
            this.stop = true;
            this.socket.close();
        }
    }

    /**
     * Hold what the last successful initConnection obtained or reused; closeConnection closes the
     * shared holder in SOCKETS, not these fields.
     */
    protected POSlibApp app;
    protected BTSocket socket;
    protected ReadThread readThread;
    protected Device device;

    public BluetoothBarcodeScannerConnection(Device device, POSlibApp app) {
        this.app = app;
        this.device = device;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Null is a no-op. Otherwise the reader is stopped, the socket is closed and the reader thread
     * is joined, so it has exited before the caller continues.
     */
    public static void closeHolder(SocketHolder holder) {
        if (holder == null) {
            return;
        }
        if (holder.readThread != null) {
            holder.readThread.stopThread();
        }
        holder.socket.close();
        PBLUtils.joinThread(holder.readThread);
    }

    /**
     * Static check that needs no connection instance; it probes the cached socket, so each call
     * writes a byte to the scanner.
     */
    public static boolean isConnected(Device device) {
        SocketHolder holder = SOCKETS.get(device.getDeviceAddress());
        return holder != null && holder.isConnected();
    }

    public void closeConnection(Device device) {
        // Removing first means later initConnection calls will not find the holder that is being
        // closed.
        closeHolder(SOCKETS.remove(device.getDeviceAddress()));
        // The disconnected flag is changed and saved only for active devices while the database
        // exists; otherwise only the holder is closed.
        if (device.isActive() && BistroDatabaseHelper.getDatebase() != null) {
            device.setConnected(false);
            device.persist();
        }
    }

    /**
     * Returns true when a live socket is ready for the device. It returns false when no device is
     * set, the lookup finds nothing or the connect fails. The connected flag is updated on reuse,
     * on success and on a failed connect.
     */
    public boolean initConnection() {
        if (this.device == null) {
            Log.i(TAG, "no bt device specified");
            return false;
        }
        PBBTUtils.enableBTWiz(this.app);
        SocketHolder sh = SOCKETS.get(device.getDeviceAddress());

        // A cached holder whose probe fails is removed and closed before a new connection is made.
        if (sh != null && sh.isConnected()) {
            // recover connection saved on the sockets map
            socket = sh.socket;
            this.readThread = sh.readThread;
            // broadcastNumber skips when app is null, so a reused reader without an app would drop
            // scans; the current app is attached here.
            if (readThread != null && readThread.getApp() == null) {
                readThread.setApp(app);
            }
            sh.update();
            if (!device.isConnected()) {
                this.device.setConnected(true);
                // Only devices already stored in the devices table are written back; unsaved
                // devices change only in memory.
                if (PBLDbUtils.isBeanPersisted("devices", device)) {
                    PBLDeviceUtils.persistDevice(app, device);
                }
            }
            return true;
        } else {
            if (sh != null) {
                SOCKETS.remove(device.getDeviceAddress());
                closeHolder(sh);
            }
            // sync lookup to find the device
            BluetoothDevice bd = PBBTUtils.syncLookup(this.device.getDeviceAddress(), this.app);
            if (bd == null) {
                // The device was not found, and its connected flag is left as it was.
                return false;
            }
            // connect to the found device
            socket = PBBTUtils.syncConnect(bd, this.app);
            if (socket == null) {
                // something went wrong here, set the device as disconnected and return
                if (this.device.isConnected()) {
                    this.device.setConnected(false);
                    if (PBLDbUtils.isBeanPersisted("devices", device)) {
                        PBLDeviceUtils.persistDevice(app, device);
                    }
                }
                return false;
            } else {
                // connection is up and running, initialize the read thread and put the bluetooth socket on the sockets map
                if (!this.device.isConnected()) {
                    this.device.setConnected(true);
                    if (PBLDbUtils.isBeanPersisted("devices", device)) {
                        PBLDeviceUtils.persistDevice(app, device);
                    }
                }
                // The holder's timestamp starts at now; update() refreshes it each time the holder
                // is reused.
                readThread = new ReadThread(socket, this.app);
                readThread.start();
                SOCKETS.put(this.device.getDeviceAddress(), new SocketHolder(this.device, socket, readThread, System.currentTimeMillis()));
                return true;
            }
        }
    }

}
