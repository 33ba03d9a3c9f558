package com.galmelor.poslib.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.btwiz.library.BTSocket;
import com.btwiz.library.BTWiz;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.utils.PBBTUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;

public class BluetoothBarcodeScannerDBSConnection extends BluetoothBarcodeScannerConnection {

    public static final String DBS_TAG = "BluetoothBarcodeScannerDBSConnection";

    public BluetoothBarcodeScannerDBSConnection(Device device, POSlibApp app) {
        super(device, app);
    }

    @Override
    public boolean initConnection() {
        if (this.device == null) {
            Log.i(DBS_TAG, "no bt device specified");
            return false;
        }
        PBBTUtils.enableBTWiz(this.app);
        SocketHolder sh = SOCKETS.get(device.getDeviceAddress());

        // Reconnects when no holder exists, or when its link is down and its reader is not a
        // DBSReadThread; a dead holder with a DBSReadThread is reused, because that thread waits
        // for the scanner to reconnect by itself.
        if (sh == null || (!sh.isConnected()
                && (sh.readThread == null || !(sh.readThread instanceof DBSReadThread)))) {
            // sync lookup to find the device
            BluetoothDevice bd = PBBTUtils.syncLookup(this.device.getDeviceAddress(), this.app);
            if (bd == null) {
                return false;
            }
            // wait for the device to connect to the server socket
            BluetoothSocket bluetoothSocket = null;
            try {
                // One server socket is shared with DBSReadThread through a static field, so it is
                // created only if none exists.
                if (DBSReadThread.serverSocket == null) {
                    DBSReadThread.serverSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(DBS_TAG, BTWiz.DEFAULT_SPP_UUID);
                }
                // wait without limit for persisted devices, up to 15 secs otherwise
                bluetoothSocket = DBSReadThread.serverSocket.accept(PBLDbUtils.isBeanPersisted("devices", device) ? -1 : 15000);
                socket = new BTSocket(bluetoothSocket, true);
            } catch (Exception ex) {
                Log.e(DBS_TAG, "connect socket BT error: " + ex.toString(), ex);
                socket = null;
            }
            if (socket == null) {
                // something went wrong here, set the device as disconnected and return
                if (device.isConnected()) {
                    device.setConnected(false);
                    if (PBLDbUtils.isBeanPersisted("devices", device)) {
                        PBLDeviceUtils.persistDevice(app, device);
                    }
                }
                return false;
            } else {
                // connection is up and running, initialize the read thread and put the bluetooth socket on the sockets map
                if (!device.isConnected()) {
                    device.setConnected(true);
                    if (PBLDbUtils.isBeanPersisted("devices", device)) {
                        PBLDeviceUtils.persistDevice(app, device);
                    }
                }
                readThread = new DBSReadThread(socket, app, device);
                readThread.start();
                SOCKETS.put(device.getDeviceAddress(), new SocketHolder(device, socket, readThread, System.currentTimeMillis()));
                return true;
            }
        } else {
            // recover connection saved on the sockets map
            socket = sh.socket;
            // restart the read thread if it is no longer running
            if (sh.readThread != null && !sh.readThread.isAlive()) {
                // A Thread can be started only once, so a finished reader is replaced by a new one.
                DBSReadThread newReader = new DBSReadThread(socket, app, device);
                newReader.start();
                sh = new SocketHolder(device, socket, newReader, System.currentTimeMillis());
                SOCKETS.put(device.getDeviceAddress(), sh);
            }
            readThread = sh.readThread;
            if (readThread != null && readThread.getApp() == null) {
                readThread.setApp(app);
            }
            sh.update();
            if (!device.isConnected()) {
                device.setConnected(true);
                if (PBLDbUtils.isBeanPersisted("devices", device)) {
                    PBLDeviceUtils.persistDevice(app, device);
                }
            }
            return true;
        }
    }

}
