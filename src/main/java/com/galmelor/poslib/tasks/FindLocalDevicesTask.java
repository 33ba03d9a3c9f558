/*
 * Sweeps the local subnet for devices accepting TCP connections on port 4999 and sends each one a
 * hello through SyncDevicesUtils. run acts only when the device is connected and a user is logged
 * in. It splits the range over ten threads and waits for all of them. The static isWorking flag is
 * set while run executes and cleared once the threads have joined.
 */
package com.galmelor.poslib.tasks;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.sync.SyncDevicesUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class FindLocalDevicesTask implements Runnable {

    public final POSlibApp app;
    /**
     * Static and volatile, so any thread can see whether a sweep is running. It is set even when
     * the preconditions fail, and then cleared right away.
     */
    public volatile static boolean isWorking;


    public FindLocalDevicesTask(final POSlibApp app) {
        this.app = app;
    }

    /**
     * Connects within 10 seconds and, on success, sends the hello over the same socket before
     * try-with-resources closes it. IOExceptions are ignored, so unreachable hosts are skipped
     * silently.
     */
    public void isLocalDevice(final String host, int port) {
        Socket soc = new Socket();
        try (Socket s = soc) {
            s.setSoTimeout(20000);
            s.connect(new InetSocketAddress(host, port), 10000);
            Log.e(FindLocalDevicesTask.class.getSimpleName(), "found local device at: " + host);
            SyncDevicesUtils.sendHello(s, app);
        } catch (IOException ignored) {
        }

    }

    @Override
    public void run() {
        isWorking = true;
        PBLUtils.setThreadName(this);

        if (PBLNetworkUtils.isDeviceConnected(app) && app.isLoggedIn()) { // network availability and if user is logged

            long broadcast = PBLNetworkUtils.ipToLong(PBLNetworkUtils.getLocalBroadcastAddress());

            if (broadcast != -1) {
                // Uses the same range rule as the printer scan: at most 1024 addresses below the
                // broadcast address.
                long lowerLimitIP = broadcast - Math.min(PBLNetworkUtils.getNumberOfHosts(PBLNetworkUtils.getIPAddress()), 1024);
                final int port = Integer.parseInt("4999");

                Thread[] threads = new Thread[10];

                // Thread i probes lowerLimitIP+i, then +10, +20 and so on below the broadcast. For
                // a .1 to .254 range, each thread makes about 25 probes of up to 10 seconds each.
                for (int i = 0; i < 10; i++) {
                    final int index = i;
                    (threads[i] = new Thread() {
                        @Override
                        public void run() {
                            PBLUtils.setThreadName(this);
                            long ip = lowerLimitIP + index;
                            while (ip < broadcast) {
                                String currentIP = PBLNetworkUtils.longToIp(ip);
                                isLocalDevice(currentIP, port);
                                ip += 10;
                            }
                        }
                    }).start();
                }

                // Joining keeps isWorking true until every thread has finished. An interrupted
                // join is logged, and the next thread is still joined.
                for (int i = 0; i < 10; i++) {
                    Thread t = threads[i];
                    try {
                        t.join();
                    } catch (InterruptedException e) {
                        Log.e(FindLocalDevicesTask.class.getSimpleName(), "thread join interrupted", e);
                    }
                }
            }
        }
        isWorking = false;
    }

}
