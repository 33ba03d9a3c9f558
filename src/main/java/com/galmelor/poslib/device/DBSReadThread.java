/*
 * Reader thread for scanners that connect to the phone rather than being connected to. It reads
 * barcodes with carriage return as an extra terminator. When a read fails without a stop request,
 * it waits on the static RFCOMM server socket for the scanner to reconnect, swaps in the new
 * socket and registers itself in the scanner SOCKETS map, then reads again.
 * BluetoothBarcodeScannerDBSConnection shares the server socket and uses it to accept the first
 * connection.
 */
package com.galmelor.poslib.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.btwiz.library.BTSocket;
import com.btwiz.library.BTWiz;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.IOException;

public class DBSReadThread extends BluetoothBarcodeScannerConnection.ReadThread {

    /**
     * One listener shared by all instances; null means it must be created before the next accept.
     */
    public static BluetoothServerSocket serverSocket;
    public static final String TAG = "DBSReadThread";
    public final Device device;

    public DBSReadThread(BTSocket sock, POSlibApp app, Device device) {
        super(sock, app);
        this.device = device;
        useCarriageReturn = true;
    }

    @Override
    public void run() {
        PBLUtils.setThreadName(this);
        // Only stop ends this loop; a read error leads to a reconnect wait instead of ending the
        // thread.
        do {
            try {
                readBarcode();
            } catch (IOException e) {
                if (stop) {
                    Log.i(TAG, "caught IOException on bluetooth read finish (as expected)");
                } else {
                    Log.e(TAG, "bt read error: " + e);
                    try {
                        // create a server socket without waiting for any connection
                        if (DBSReadThread.serverSocket == null) {
                            DBSReadThread.serverSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(TAG, BTWiz.DEFAULT_SPP_UUID);
                        }
                        // Blocks with no timeout until a scanner connects or stopThread closes the
                        // server socket.
                        BluetoothSocket bluetoothSocket = DBSReadThread.serverSocket.accept();
                        this.socket = new BTSocket(bluetoothSocket, true);
                        Log.e("DBS READ", "CONNECT FINISHED");
                        if (this.socket == null) {
                            continue;
                        }

                        // Replaces the map entry so callers find the new socket; the holder points
                        // at this same thread, which keeps reading.
                        BluetoothBarcodeScannerConnection.SOCKETS.put(
                                device.getDeviceAddress(), new BluetoothBarcodeScannerConnection.SocketHolder(
                                        device, this.socket, this, System.currentTimeMillis()));
                    } catch (IOException ee) {
                        // The listener is closed and rebuilt so the next pass accepts on a fresh
                        // one.
                        try {
                            // discard the server socket and create a new one to wait for the next connection
                            if (DBSReadThread.serverSocket != null) {
                                DBSReadThread.serverSocket.close();
                            }
                            DBSReadThread.serverSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(TAG, BTWiz.DEFAULT_SPP_UUID);
                        } catch (IOException eee) {
                            Log.e(TAG, "create bt server socket: " + eee);
                        }
                        Log.e(TAG, "bt connect error: " + ee);
                    }
                }
            }
        } while (!stop);
        PBLDeviceUtils.refreshDevices(app);
    }

    @Override
    public void stopThread() {
        // Closing and clearing the shared server socket also unblocks a pending accept, so run
        // sees stop and exits.
        super.stopThread();
        try {
            if (DBSReadThread.serverSocket != null) {
                DBSReadThread.serverSocket.close();
                DBSReadThread.serverSocket = null;
            }
        } catch (IOException ex) {
            Log.e(TAG, "bt socket close error: " + ex, ex);
        }
    }
}
