/*
 * Delivers one message to a device over TCP on port 4999. The stream carries a cfd broadcast
 * header, then the message encrypted with the app cipher and split into length-prefixed chunks,
 * then an end marker of -1. At most two attempts are made. After an IOException the socket is
 * closed and ClientThread.runFindOne is called with the device IP before the next try.
 */
package com.galmelor.poslib.sync;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.enums.BroadcastMessageType;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.PBLAppConnectionUtils;
import com.galmelor.poslib.utils.PBLCipherUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public class SendCFDThread implements Runnable {

    public final String message;
    public final BistroDevice device;
    public final POSlibApp app;
    public int attempts = 0;
    public final PBLCipherUtils cipher;
    public boolean sent = false;

    public SendCFDThread(String message, BistroDevice device, POSlibApp app) {
        this.message = message;
        this.device = device;
        this.app = app;
        this.cipher = app.getCipher();
    }

    public final void writeEndMarker(final DataOutputStream out) throws IOException {
        out.writeInt(-1);
    }

    public final void writeEncrypted(final DataOutputStream out, String text) throws IOException {
        byte[] bytes;
        // Encryption holds the cipher's lock, so senders that get the same cipher from the app
        // take turns. The terminal short id must parse as an int.
        synchronized (cipher) {
            bytes = cipher.encrypt(text, Integer.parseInt(app.getTerminalShortId()));
        }
        // Splits the bytes into 1024-byte chunks, each preceded by its length, with the chunk
        // count written after the first length. The last chunk always carries the remainder, even
        // when it is 0. For 2500 bytes, fullCount is 2 and lastInt 452, so out gets 1024, 2, 1024
        // bytes, then 1024, 1024 bytes, then 452, 452 bytes. For 1000 bytes it gets 1000, 0, 1000
        // bytes.
        int fullInt = 1024;
        int fullCount = bytes.length / fullInt;
        int lastInt = bytes.length % fullInt;
        for (int i = 0; i < fullCount + 1; i++) {
            if (i == fullCount) {
                out.writeInt(lastInt);
                if (i == 0) {
                    out.writeInt(fullCount);
                }
                out.write(bytes, i * fullInt, lastInt);
            } else {
                out.writeInt(fullInt);
                if (i == 0) {
                    out.writeInt(fullCount);
                }
                out.write(bytes, i * fullInt, fullInt);
            }
        }
    }

    @Override
    public void run() {
        PBLUtils.setThreadName(this);
        final long start = System.currentTimeMillis();
        Socket socket = null;
        while (attempts < 2 && !sent) {
            try {
                socket = new Socket();
                attempts++;
                final String myIp = PBLNetworkUtils.getIPAddress(true);
                final BroadcastObject broadcastObject = new BroadcastObject(myIp, "4999", app.getTerminalShortId(), BroadcastMessageType.cfd, app.getLocationId(), new ArrayList(), null, app);
                // A connect that takes over 10 s or a read that takes over 20 s throws a timeout,
                // which the IOException catch handles like any other failed attempt.
                socket.setSoTimeout(20000);
                socket.connect(new InetSocketAddress(device.getIP(), Integer.parseInt("4999")), 10000);
                final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                final byte[] broadcastObjectBytes = broadcastObject.toString().getBytes("UTF8");
                device.setBlocked(true);
                PBLAppConnectionUtils.sendBroadCastObject(out, broadcastObjectBytes);
                writeEncrypted(out, message);
                writeEndMarker(out);
                out.flush();
                out.close();
                socket.close();
                Log.i(SendCFDThread.class.getName(), "Sending time: " + (System.currentTimeMillis() - start));
                sent = true;
            } catch (IOException e) {
                Log.e(SendCFDThread.class.getName(), e.toString(), e);
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
                ClientThread.getClientThread(app).runFindOne(device.getIP());
            }
        }
    }
}
