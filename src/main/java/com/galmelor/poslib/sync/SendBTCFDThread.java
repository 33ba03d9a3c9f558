/*
 * Sends one message to a paired Bluetooth device and keeps the link open for replies. run reuses
 * the socket cached in SOCKETS for the device address or opens a new RFCOMM socket, then sendCfd
 * writes a cfd header and the message. On success the socket is cached and a ReceiveBTCFDThread is
 * started on it unless one is running. Each failed attempt drops the cached socket and receiver
 * and closes the socket, so the next of up to MAX_RETRIES attempts connects afresh. Main-looper
 * handlers tear the same state down if connected is still false after their delay.
 */
package com.galmelor.poslib.sync;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.enums.BroadcastMessageType;
import com.galmelor.poslib.utils.PBLAppConnectionUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SendBTCFDThread implements Runnable {

    public final String message;
    public final Device device;
    public final POSlibApp app;
    public int retries = 0;
    /**
     * Per-instance flag read by both delayed handlers on the main thread; once run sets it,
     * neither handler closes anything.
     */
    public boolean connected = false;

    /**
     * SOCKETS and receiveThreads are keyed by device address and are synchronized maps touched from
     * worker and main threads.
     */
    public static final Map<String, BluetoothSocket> SOCKETS = Collections.synchronizedMap(new HashMap<String, BluetoothSocket>());

    /**
     * Raw map from device address to ReceiveBTCFDThread; callers cast the values on get.
     */
    public static final Map receiveThreads = Collections.synchronizedMap(new HashMap());
    /**
     * Bounds the connect-and-send attempts in one run, the first one included.
     */
    public static final int MAX_RETRIES = 3;

    public SendBTCFDThread(String message, Device device, POSlibApp app) {
        this.message = message;
        this.device = device;
        this.app = app;
    }

    /**
     * Header and message go out on one DataOutputStream: the header first through
     * sendBroadCastObject, then the message through writeUTF, whose modified UTF-8 form must fit
     * in 65535 bytes.
     */
    public final void sendCfd(final BluetoothSocket socket) throws IOException {

        final String myIp = PBLNetworkUtils.getIPAddress(true);

        final BroadcastObject broadcastObject = new BroadcastObject(myIp, "4999", app.getTerminalShortId(), BroadcastMessageType.cfd, app.getLocationId(), new ArrayList(), null, app);
        final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        PBLAppConnectionUtils.sendBroadCastObject(out, broadcastObject.toString().getBytes("UTF8"));

        // One second after the header, if connected is still false, the stream and socket are
        // closed and the address's cached socket and receiver are dropped. run sets connected
        // right after this method returns, so the handler acts when the write failed or had not
        // returned in time.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    try {
                        out.close();
                        socket.close();
                        SOCKETS.remove(device.getDeviceAddress());
                        ReceiveBTCFDThread receiveBTCFDThread = (ReceiveBTCFDThread) receiveThreads.get(device.getDeviceAddress());
                        if (receiveBTCFDThread != null) {
                            receiveBTCFDThread.stopTread();
                        }
                        receiveThreads.remove(device.getDeviceAddress());
                        Log.e(SendCFDThread.class.getName(), "Handler closed socket");

                    } catch (IOException e) {
                        Log.e(SendCFDThread.class.getName(), e.toString(), e);
                    }
                }
            }
        }, 1000L);
        out.writeUTF(message);
        out.flush();
    }

    public static Device getDevice(SendBTCFDThread thread) {
        return thread.device;
    }

    public static boolean isConnected(SendBTCFDThread thread) {
        return thread.connected;
    }

    /**
     * Returns the shared map itself, so changes made through it are seen by every sender.
     */
    public static Map getReceiveThreads() {
        return receiveThreads;
    }

    @Override
    public void run() {
        PBLUtils.setThreadName(this);
        final long start = System.currentTimeMillis();
        try {
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isEnabled()) {
                    final BluetoothDevice btDevice = bluetoothAdapter.getRemoteDevice(device.getDeviceAddress());
                    // An unpaired device only gets a bonding request; run returns without sending,
                    // so this message is not delivered by this run.
                    if (btDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                        btDevice.createBond();
                        return;
                    }

                    while (retries < MAX_RETRIES && !connected) {
                        retries++;

                        BluetoothSocket socket = null;
                        // a socket whose connect or send failed is closed in the catch below
                        BluetoothSocket socketToClose = null;
                        try {
                            // A cached socket is used without connect. If it is broken, the failed
                            // send lands in the catch, which clears the cache so the next attempt
                            // opens a new socket.
                            socket = SOCKETS.get(device.getDeviceAddress());
                            socketToClose = socket;
                            if (socket == null) {
                                socket = btDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                                final BluetoothSocket createdSocket = socket;
                                socketToClose = socket;
                                // Ten-second watchdog for a new socket. If this run has not set
                                // connected by then, the socket is closed, which also aborts a
                                // connect still blocked, and the address's cache entry and
                                // receiver are dropped.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!connected) {
                                            try {
                                                if (createdSocket != null) {
                                                    createdSocket.close();
                                                }
                                                SOCKETS.remove(device.getDeviceAddress());
                                                ReceiveBTCFDThread receiveBTCFDThread = (ReceiveBTCFDThread) receiveThreads.get(device.getDeviceAddress());
                                                if (receiveBTCFDThread != null) {
                                                    receiveBTCFDThread.stopTread();
                                                }
                                                receiveThreads.remove(device.getDeviceAddress());
                                                Log.e(SendCFDThread.class.getName(), "Handler closed socket");
                                            } catch (IOException e) {
                                                Log.e(SendCFDThread.class.getName(), e.toString(), e);
                                            }
                                        }
                                    }
                                }, 10000L);
                                socket.connect();
                                socketToClose = socket;
                            }
                            sendCfd(socket);
                            Log.i(SendCFDThread.class.getName(), "Sending time: " + (System.currentTimeMillis() - start));
                            // Set before caching and starting the receiver, so the delayed
                            // handlers leave the working socket alone.
                            connected = true;
                            SOCKETS.put(device.getDeviceAddress(), socket);
                            ReceiveBTCFDThread receiveBTCFDThread = (ReceiveBTCFDThread) receiveThreads.get(device.getDeviceAddress());
                            // A missing or stopped receiver is replaced by a new one reading this
                            // socket; a running one is left as it is.
                            if (receiveBTCFDThread == null || !receiveBTCFDThread.isRunning()) {
                                receiveBTCFDThread = new ReceiveBTCFDThread(socket, app);
                                receiveThreads.put(device.getDeviceAddress(), receiveBTCFDThread);
                                receiveBTCFDThread.start();
                            }
                            return;
                        } catch (Exception e) {
                            // This attempt failed: forget the socket and receiver for the address
                            // so the next attempt starts clean.
                            SOCKETS.remove(device.getDeviceAddress());
                            ReceiveBTCFDThread receiveBTCFDThread = (ReceiveBTCFDThread) receiveThreads.get(device.getDeviceAddress());
                            if (receiveBTCFDThread != null) {
                                receiveBTCFDThread.stopTread();
                            }
                            receiveThreads.remove(device.getDeviceAddress());
                            Log.e(SendCFDThread.class.getName(), e.toString(), e);
                            if (socketToClose != null) {
                                // An IOException from this close leaves the while loop and is
                                // logged by the outer catch, ending any remaining attempts.
                                socketToClose.close();
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.e(SendCFDThread.class.getName(), e.toString(), e);
        }
    }
}
