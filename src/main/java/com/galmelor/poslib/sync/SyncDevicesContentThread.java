/*
 * Accepts TCP connections on port 4998, the port SendOrderThread connects to, and hands each
 * socket to SyncDevicesUtils.handleConnectionAsync on the app-connection pool. It also owns three
 * static pools: five threads for general work, one for cfd tasks and one for app connections.
 * Server-socket handling mirrors the signaling listener: stopThread closes the shared socket,
 * accept throws, and the loop ends.
 */
package com.galmelor.poslib.sync;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncDevicesContentThread extends Thread {
	public static volatile boolean running;
	public static final String logTag = SyncDevicesContentThread.class.getName();
	public static final ExecutorService executor;
	public static final ExecutorService executorForCfd;
	public static final ExecutorService executorServiceForAppConnection;

	static {
		executor = Executors.newFixedThreadPool(5);
		executorForCfd = Executors.newFixedThreadPool(1);
		// The signaling listener passes its connections to this same pool, so accepted sockets
		// from both ports share one worker thread.
		executorServiceForAppConnection = Executors.newFixedThreadPool(1);
	}

	public POSlibApp app;

	public static ServerSocket serverSocket = null;

	public SyncDevicesContentThread(POSlibApp app) {
		this.app = app;
		//thread name
		this.setName(logTag);
	}

	public static ExecutorService getExecutor() {
		return executor;
	}

	public static ExecutorService getExecutorForCfd() {
		return executorForCfd;
	}

	public static ExecutorService getExecutorForHandlingAppConnection() {
		return executorServiceForAppConnection;
	}

	public static boolean isRunning() {
		return running;
	}

	public static void setRunning(boolean running) {
		SyncDevicesContentThread.running = running;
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
		int port = Integer.valueOf("4998");
		running = true;
		try {
			if (SyncDevicesContentThread.serverSocket == null) {
				SyncDevicesContentThread.serverSocket = new ServerSocket(port);
			}
			while (running) {
				// Blocks until a client connects or stopThread closes the socket. Each accepted
				// socket is handed off and no longer tracked here.
				Socket clientSocket = SyncDevicesContentThread.serverSocket.accept();
				SyncDevicesUtils.handleConnectionAsync(clientSocket, app, executorServiceForAppConnection);
				Log.i(logTag, "Waiting for communication");
			}
		} catch (Exception e) {
			Log.e(logTag, "Could not listen on port: " + e);
			running = false;
		} finally {
			try {
				if (SyncDevicesContentThread.serverSocket != null) {
					SyncDevicesContentThread.serverSocket.close();
					SyncDevicesContentThread.serverSocket = null;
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
