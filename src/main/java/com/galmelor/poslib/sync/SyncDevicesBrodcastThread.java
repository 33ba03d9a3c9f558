/*
 * Listens for UDP broadcasts on port 5003 and passes each to SyncDevicesUtils.receiveBroadcast
 * while the device is online and a user is logged in. While offline it shows up to three warnings,
 * then schedules NetworkRunnable on the main thread, which raises an alert dialog broadcast and
 * repeats every six hours while the network stays down. Logging out ends the loop. Coming back
 * online clears known devices and reruns client discovery.
 */
package com.galmelor.poslib.sync;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.utils.PBLNetworkUtils;

import java.net.DatagramSocket;

class SyncDevicesBrodcastThread extends Thread {
	public static final String logTag = SyncDevicesBrodcastThread.class.getName();
	public static volatile boolean running;
	public static DatagramSocket socket;

	/**
	 * Counts offline passes while logged in. Values 0 to 2 show a toast, 3 schedules the alert,
	 * and 4 stays silent; the count resets to 0 once connected.
	 */
	public int i = 0;

	public final POSlibApp app;

	public SyncDevicesBrodcastThread(POSlibApp app) {
		this.app = app;
		this.setName(logTag);
		Log.i(logTag, "start");
	}

	public static boolean isRunning() {
		return running;
	}

	public static void setRunning(boolean running) {
		SyncDevicesBrodcastThread.running = running;
	}

	public static void stopThread() {
		running = false;
		if (socket != null) {
			try {
				socket.close();
				socket = null;
			} catch (Exception e) {
				Log.e(logTag, e.toString(), e);
			}
		}
	}

	@Override
	public void run() {
		try {
			running = true;
			socket = new DatagramSocket(5003);
			socket.setSoTimeout(60000);
			socket.setReuseAddress(true);

			Log.d("LOCAL_PORT", String.valueOf(socket.getLocalPort()));

			boolean firstRun = true;

			while (running) {
				if (!PBLNetworkUtils.isDeviceConnected(app) || !app.isLoggedIn()) {
					try {
						if (app.isLoggedIn()) {
							if(i < 3) {
								app.showToast(R.string.error_connection, 2);
								i++;
							} else if (i == 3){
								Handler handler = new Handler(Looper.getMainLooper());
								Runnable r = new NetworkRunnable();
								handler.postDelayed(r, 1000 * 60 * 60 * 6);
								i++;
							}
						} else {
							running = false;
						}
						// Each offline pass waits 10 seconds, so the toasts come about 10 seconds
						// apart and the alert is scheduled on the fourth pass.
						Thread.sleep(1000 * 10);
					} catch (InterruptedException e) {
						Log.e(logTag, "network devices service error", e);
					}

					Log.d("No connection", "recreate socket and start after connect to network");
					// Marks the next online pass as a fresh start, so devices are cleared and
					// rediscovered after every outage.
					firstRun = true;
					continue;
				}
				if (firstRun) {
					firstRun = false;
					app.clearConnectedDevices();
					// run() is called directly, so discovery executes on this thread and receiving
					// waits until it returns.
					ClientThread.getClientThread(app).run();
				}
				i = 0;
				Log.i(logTag, "waiting for new device");
				// If the static socket has been cleared, a new one is bound on the same port and
				// the next pass reruns discovery.
				if (socket != null) {
					SyncDevicesUtils.receiveBroadcast(socket, app);
				} else {
					socket = new DatagramSocket(5003);
					socket.setSoTimeout(60000);
					socket.setReuseAddress(true);
					firstRun = true;
				}
			}
		} catch (Exception e) {
			Log.e(logTag, "network devices service error", e);
		} finally {
			running = false;
			if (socket != null) {
				socket.close();
				socket = null;
			}
			running = false;
		}
	}

	public class NetworkRunnable implements Runnable {
		@Override
		public void run() {
			if (!PBLNetworkUtils.isDeviceConnected(app)) {
				if(!app.isVisibleNetworkAlert()){
					app.setVisibleNetworkAlert(true);
					Intent intent = new Intent();
					intent.setAction("action_show_alert_dialog");
					Bundle bundle = new Bundle();
					bundle.putString("dialog_title", app.getString(R.string.error_connection_title));
					bundle.putString("dialog_message", app.getString(R.string.error_connection_full));
					bundle.putString("dialog_image", String.valueOf(R.drawable.dialog_alert_internet));
					bundle.putSerializable("dialog_alert", AlertType.networkAlert);
					intent.putExtras(bundle);
					app.sendBroadcast(intent);
				}
				Handler handler = new Handler(Looper.getMainLooper());
				// Rescheduling happens only while disconnected, so the chain ends at the first run
				// that finds a connection.
				handler.postDelayed(this, 1000 * 60 * 60 * 6);
			}
		}
	}
}
