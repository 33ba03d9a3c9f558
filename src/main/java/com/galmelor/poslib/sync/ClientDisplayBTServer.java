package com.galmelor.poslib.sync;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.utils.PBLDeviceUtils;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The customer display's Bluetooth side: accepts the terminals' serial-port connections
 * (SendBTCFDThread), reads their CFD messages (ReceiveBTCFDThread) and answers a terminal, named
 * by its Bluetooth address, over its open socket.
 */
public class ClientDisplayBTServer extends Thread {

    public static final String LOG_TAG = ClientDisplayBTServer.class.getName();
    public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final POSlibApp app;
    public final Map<String, BluetoothSocket> sockets = new ConcurrentHashMap<>();
    public volatile boolean running = false;
    public BluetoothServerSocket serverSocket;

    public ClientDisplayBTServer(POSlibApp app) {
        this.app = app;
        setName(LOG_TAG);
    }

    public boolean isRunning() {
        return running;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void run() {
        running = true;
        try {
            serverSocket = BluetoothAdapter.getDefaultAdapter()
                    .listenUsingInsecureRfcommWithServiceRecord(LOG_TAG, SERIAL_PORT_UUID);
            while (running) {
                BluetoothSocket socket = serverSocket.accept();
                sockets.put(socket.getRemoteDevice().getAddress(), socket);
                new ReceiveBTCFDThread(socket, app).start();
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, e.toString(), e);
        } finally {
            running = false;
        }
    }

    public void stopServer() {
        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
            for (BluetoothSocket socket : sockets.values()) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
        sockets.clear();
    }

    /**
     * Sends a message to the terminal connected from this Bluetooth address; nothing when it is not
     * connected.
     */
    public void sendMessage(String message, String pairedDevice) {
        BluetoothSocket socket = pairedDevice != null ? sockets.get(pairedDevice) : null;
        if (socket != null) {
            PBLDeviceUtils.sendCFDMessage(message, socket, app);
        }
    }
}
