/*
 * Writes a reply over an already connected Bluetooth socket. The reply is a cfd broadcast header,
 * built from this terminal's IP, port 4999, short id and location id, followed by the message as a
 * writeUTF string. A main-looper handler posted just before the write closes the stream and socket
 * one second later unless run has set sent by then. Nothing is written when there is no Bluetooth
 * adapter or it is off.
 */
package com.galmelor.poslib.sync;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.enums.BroadcastMessageType;
import com.galmelor.poslib.utils.PBLAppConnectionUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SendBTCFDResponseThread implements Runnable{

    public final String message;
    public final BluetoothSocket socket;
    /**
     * Written by run on the worker thread and read by the one-second handler on the main thread.
     */
    public boolean sent = false;
    public final POSlibApp app;

    public SendBTCFDResponseThread(String message, BluetoothSocket socket, POSlibApp app) {
        this.message = message;
        this.socket = socket;
        this.app = app;
    }

    public final void closeIfNotSent(final DataOutputStream out, final BluetoothSocket socket) {
        if (!sent) {
            try {
                out.close();
                socket.close();
                Log.e(SendCFDThread.class.getName(), "Handler closed socket");
            } catch (IOException e) {
                Log.e(SendCFDThread.class.getName(), e.toString(), e);
            }
        }
    }

    public final void sendBroadcast(BluetoothSocket socket) throws IOException {
        final String myIp = PBLNetworkUtils.getIPAddress(true);

        final BroadcastObject broadcastObject = new BroadcastObject(myIp, "4999", app.getTerminalShortId(), BroadcastMessageType.cfd, app.getLocationId(), new ArrayList(), null, app);
        final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        PBLAppConnectionUtils.sendBroadCastObject(out, broadcastObject.toString().getBytes("UTF8"));

        // Posted before the write, so the one-second deadline also covers a write that has not
        // returned.
        new Handler(Looper.getMainLooper()).postDelayed(() -> closeIfNotSent(out, socket), 1000L);
        // writeUTF sends a two-byte length and then modified UTF-8, so the encoded message must
        // fit in 65535 bytes or UTFDataFormatException is thrown.
        out.writeUTF(message);
        out.flush();
    }

    @Override
    public void run() {
        PBLUtils.setThreadName(this);
        final long start = System.currentTimeMillis();
        try {
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isEnabled()) {
                    if (socket != null && socket.isConnected()) {
                        sendBroadcast(socket);
                    }
                    // Also reached when the socket is missing or not connected; in that case no
                    // handler was posted, so the flag changes nothing.
                    sent = true;
                    Log.i(SendCFDThread.class.getName(), "Sending time: " + (System.currentTimeMillis() - start));
                }
            }
        } catch (Exception e) {
            Log.e(SendBTCFDResponseThread.class.getName(), e.toString(), e);
        }
    }

}
