/*
 * Manages Bluetooth links to card readers the same way the scanner connection does: a static map
 * keyed by device address caches holders, each with a socket and a CardReaderBTThread reader.
 * initConnection reuses a cached holder when a one-byte write probe succeeds. Otherwise it looks
 * up and connects to the device, starts a reader and stores a new holder, closing any holder it
 * replaces. closeConnection removes and closes the holder and persists the device as disconnected.
 */
package com.galmelor.poslib.device;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.btwiz.library.BTSocket;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.PrinterCommands;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.sync.CardReaderBTThread;
import com.galmelor.poslib.utils.PBBTUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Bluetooth connection to a card reader.
 */
public class BluetoothCardReaderConnection implements PrinterCommands, Constants {
    public static final String TAG = "BluetoothCardReaderConnection";

    /**
     * A plain HashMap shared by every instance and static caller; getSockets returns this same map
     * with its values typed as SocketHolder.
     */
    public static final Map sockets = new HashMap();
    public static Map<String, SocketHolder> getSockets() {
        return sockets;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * False when no holder is cached for the address; otherwise this probes the cached socket by
     * writing a zero byte.
     */
    public static boolean isConnected(Device device) {
        SocketHolder sh = (SocketHolder) sockets.get(device.getDeviceAddress());
        if(sh != null) {
            return sh.isConnected();
        } else {
            return false;
        }
    }



    /**
     * Ties the device, its socket and its reader thread together so initConnection can reuse them.
     */
    public static class SocketHolder {
        public final Device holderDevice;
        public final BTSocket holderSocket;
        public final CardReaderBTThread holderReadThread;
        // updated every time the holder is reused
        public long hodlerUsedAt;

        public SocketHolder(Device holderDevice, BTSocket holderSocket, CardReaderBTThread holderReadThread, long hodlerUsedAt) {
            this.holderDevice = holderDevice;
            this.holderSocket = holderSocket;
            this.holderReadThread = holderReadThread;
            this.hodlerUsedAt = hodlerUsedAt;
        }

        /**
         * Any exception from the one-byte write, or a missing socket, means disconnected. The byte
         * is really sent to the reader.
         */
        public boolean isConnected() {
            boolean result = holderSocket != null && holderSocket.getBluetoothSocket() != null;
            if (result) {
                try {
                    Log.i(getTag(), "Checking printer connection status...");
                    holderSocket.getOutputStream().write(new byte[] {0});
                    Log.i(getTag(), "Printer connection status: OK");
                } catch (Exception ex) {
                    result = false;
                    Log.i(getTag(), "Printer connection status: DISCONNECTED");
                }
            }
            return result;
        }

        public void update() {
            hodlerUsedAt = System.currentTimeMillis();
        }
    }

    /**
     * Null is a no-op. Otherwise the reader is stopped, the socket closed and the reader joined,
     * in that order.
     */
    public static void closeHolder(SocketHolder holder) {
        if (holder == null) {
            return;
        }
        if (holder.holderReadThread != null) {
            holder.holderReadThread.stopThread();
        }
        holder.holderSocket.close();
        PBLUtils.joinThread(holder.holderReadThread);
    }


    public POSlibApp app;

    public BTSocket socket;
    public CardReaderBTThread readThread;
    public Device device;

    /**
     * Leaves device null, so initConnection returns false until the public device field is set.
     */
    public BluetoothCardReaderConnection(POSlibApp app) {
        this.app = app;
    }

    public BluetoothCardReaderConnection(Device device, POSlibApp app) {
        this.app = app;
        this.device = device;
    }

    public void closeConnection(Device device) {
        closeHolder((SocketHolder) sockets.remove(device.getDeviceAddress()));

        // mark the device as disconnected
        if (device.isActive() && BistroDatabaseHelper.getDatebase() != null) {
            device.setConnected(false);
            device.persist();
        }
    }



    /**
     * The connected flag is persisted on every change, with no check that the device is already
     * stored.
     */
    public boolean initConnection() {
        if (this.device == null) {
            Log.i(TAG, "no bt device specified");
            return false;
        }
        PBBTUtils.enableBTWiz(this.app);
        SocketHolder sh = (SocketHolder) sockets.get(device.getDeviceAddress());

        // A cached holder whose probe fails is not removed here; it is replaced, and then closed,
        // when the new holder is stored.
        if (sh != null && sh.isConnected()) {
            // recover connection saved on the sockets map
            socket = sh.holderSocket;
            this.readThread = sh.holderReadThread;
            if (readThread.getApp() == null) {
                readThread.setApp(app);
            }
            sh.update();
            if (!device.isConnected()) {
                this.device.setConnected(true);
                PBLDeviceUtils.persistDevice(app, device);
            }
            return true;
        } else {
            // sync lookup to find the device
            BluetoothDevice bd = PBBTUtils.syncLookup(this.device.getDeviceAddress(), this.app);
            if (bd == null) {
                return false;
            }
            // connect to the found device
            socket = PBBTUtils.syncConnect(bd, this.app);
            if (socket == null) {
                // something went wrong here, set the device as disconnected and return
                if (device.isConnected()) {
                    device.setConnected(false);
                    PBLDeviceUtils.persistDevice(app, device);
                }
                return false;
            } else {
                // connection is up and running, initialize the read thread and put the bluetooth socket on the sockets map
                if (!device.isConnected()) {
                    device.setConnected(true);
                    PBLDeviceUtils.persistDevice(app, device);
                }
                readThread = new CardReaderBTThread(socket, app, device);
                readThread.start();
                // put returns the holder previously stored for this address, such as a stale one
                // found above, and closing it stops its old reader. When there was none,
                // closeHolder returns at once.
                closeHolder((SocketHolder) sockets.put(device.getDeviceAddress(), new SocketHolder(device, socket, readThread, System.currentTimeMillis())));
                return true;
            }
        }
    }

}
