/*
 * Listens for TCP connections on port 4999 and hands each accepted socket to
 * SyncDevicesUtils.handleConnectionAsync on the content thread's one-thread app-connection pool,
 * so both listeners share that pool. The server socket and the running flag are static. stopThread
 * can be called from any thread: it closes the socket, the blocked accept throws, and the loop
 * ends.
 */
package com.galmelor.poslib.sync;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SyncDeviceSignalingThread extends Thread {
    public static volatile boolean running;
    public static final String logTag = SyncDeviceSignalingThread.class.getName();

    public static final Executor executor = Executors.newSingleThreadExecutor();
    public POSlibApp app;

    public SyncDeviceSignalingThread(POSlibApp app) {
        this.app = app;
        this.setName(logTag);
    }

    public static ServerSocket serverSocket = null;

    public static Executor getExecutor() {
        return executor;
    }

    public static boolean isRunning() {
        return running;
    }

    public static void setRunning(boolean running) {
        SyncDeviceSignalingThread.running = running;
    }

    public static void stopThread() {
        running = false;
        if (serverSocket != null) {
            try {
                serverSocket.close();
                serverSocket = null;
            } catch (Exception e) {
                Log.e(logTag, e.toString(), e);
            }
        }
    }

    @Override
    public void run() {
        int port = Integer.valueOf("4999");
        running = true;
        try {
            // Reused if a previous run left it open; otherwise it is bound here, and a port
            // already in use throws straight to the catch.
            if (SyncDeviceSignalingThread.serverSocket == null) {
                SyncDeviceSignalingThread.serverSocket = new ServerSocket(port);
            }
            // running is checked only between accepts. Clearing it alone does not wake a blocked
            // accept, which is why stopThread also closes the socket.
            while (running) {
                Socket clientSocket = SyncDeviceSignalingThread.serverSocket.accept();
                SyncDevicesUtils.handleConnectionAsync(clientSocket, app,  SyncDevicesContentThread.getExecutorForHandlingAppConnection());
                Log.i(logTag, "Waiting for communication");
            }
        } catch (Exception e) {
            Log.e(logTag, "Could not listen on port: " + e);
            running = false;
        } finally {
            try {
                if (SyncDeviceSignalingThread.serverSocket != null) {
                    // Nulled after closing so that the next run binds a fresh socket instead of
                    // reusing a closed one.
                    SyncDeviceSignalingThread.serverSocket.close();
                    SyncDeviceSignalingThread.serverSocket = null;
                    running = false;
                    Log.i(logTag, "Close server socket");
                }
            } catch (IOException e) {
                Log.e(logTag, "sync devices service error", e);
            }
        }
        running = false;
    }
}
