package com.galmelor.poslib.sync;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.enums.BroadcastMessageType;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.PBLNetworkUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the other devices of the location on the LAN: a hello broadcast (UDP 5003), answered by
 * each device over TCP 4999 (SyncDevicesUtils.receiveBroadcast / sendResponse), or a hello sent
 * straight to one known address.
 */
public class ClientThread implements Runnable {

    public static final String LOG_TAG = ClientThread.class.getName();

    public static ClientThread clientThread;

    public final POSlibApp app;

    public ClientThread(POSlibApp app) {
        this.app = app;
    }

    public static synchronized ClientThread getClientThread(POSlibApp app) {
        if (clientThread == null || clientThread.app != app) {
            clientThread = new ClientThread(app);
        }
        return clientThread;
    }

    /**
     * Broadcasts a hello on the current thread.
     */
    @Override
    public void run() {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            byte[] hello = new BroadcastObject(PBLNetworkUtils.getIPAddress(true), "4999", app.getTerminalShortId(),
                    BroadcastMessageType.hello, app.getLocationId(), new ArrayList<>(), null, app)
                    .toString().getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(hello, hello.length, InetAddress.getByName("255.255.255.255"), 5003));
        } catch (Exception e) {
            Log.e(LOG_TAG, "unable to broadcast hello", e);
        }
    }

    /**
     * Broadcasts a hello on a new thread.
     */
    public void runFullScan() {
        new Thread(this).start();
    }

    /**
     * Sends a hello to one address on a new thread, so the device there answers again.
     */
    public void runFindOne(String ip) {
        if (ip == null) {
            return;
        }
        new Thread(() -> SyncDevicesUtils.sendHello(ip, app)).start();
    }

    /**
     * Greets each known device again, then broadcasts for new ones, on a new thread.
     */
    public void refreshConnectedDevice() {
        final List<BistroDevice> devices = new ArrayList<>(app.getConnectedToNetworkDevices());
        new Thread(() -> {
            for (BistroDevice device : devices) {
                SyncDevicesUtils.sendHello(device.getIP(), app);
            }
            run();
        }).start();
    }
}
