/*
 * Reads broadcast messages from one Bluetooth socket until it is stopped or a read fails. Each
 * validated cfd message is handed, with the same stream and the remote device address, to
 * PBAppConnectionUtils.handleBTCFD. A message counts only when it is not from a POS caller or
 * ObdeRa and its hash sum equals one recomputed from this app's location id and the message
 * timestamp. SendBTCFDThread starts these per device address and stops them through stopTread.
 */
package com.galmelor.poslib.sync;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.enums.BroadcastMessageType;
import com.galmelor.poslib.printer.app.PBAppConnectionUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.util.UUID;

public class ReceiveBTCFDThread extends Thread {

    public final BluetoothSocket socket;
    public final POSlibApp app;
    /**
     * Volatile because stopTread is called from other threads, such as a main-looper handler. The
     * flag is only checked between messages, so a read in progress is not interrupted by it.
     */
    public volatile boolean running = true;
    /**
     * Gives equals and hashCode their identity, so two threads on the same socket never compare
     * equal.
     */
    public final UUID uuid = UUID.randomUUID();

    public ReceiveBTCFDThread(BluetoothSocket socket, POSlibApp app) {
        this.socket = socket;
        this.app = app;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReceiveBTCFDThread
                && uuid.equals(((ReceiveBTCFDThread) o).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        try {
            // One buffered stream for the socket's life: messages that arrive together (a terminal
            // sends one per change) are read one after another, none lost in a dropped buffer.
            final DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (running) {
                final BroadcastObject broadcastObject = SyncDevicesUtils.getBroadcastObject(dataInputStream);
                if (broadcastObject != null && !broadcastObject.isPOScaller() && !broadcastObject.isObdeRa()) {
                    final String hashSum = BroadcastObject.createHashSum(app.getLocationId(), broadcastObject.getTimestamp(), app);
                    if (broadcastObject.getHashSum().equals(hashSum)) {
                        if (broadcastObject.getMessageType() == BroadcastMessageType.cfd) {
                            PBAppConnectionUtils.handleBTCFD(socket.getRemoteDevice().getAddress(), dataInputStream, app);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(ReceiveBTCFDThread.class.getName(), e.toString(), e);
            // Any read or handling failure ends the loop for good; a new thread must be started to
            // read again.
            running = false;
        }
    }

    public void stopTread() {
        running = false;
    }

}
