/*
 * Serializes scanned numbers from device input threads. Producers call processNumber to queue a
 * container; this thread takes each one, resolves it to a database object by barcode, and
 * broadcasts the result under a generated id. It also keeps a static registry of per-device input
 * threads so they can be found, replaced or stopped together. stopThread clears running,
 * interrupts the current instance so its blocking take wakes, and stops every registered device
 * thread.
 */
package com.galmelor.poslib.sync;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.enums.ScannedBarcodeType;
import com.galmelor.poslib.helpers.ScannedBarcodeTypeContainer;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SyncDevicesInputThread extends Thread {
	public static final String logTag = SyncDevicesInputThread.class.getName();

	/**
	 * Holds at most 10 pending numbers; the raw type is why run needs a cast.
	 */
	public static final BlockingQueue inputQueue = new LinkedBlockingQueue(10);
	public static final List<AbstractDeviceInputThread> deviceInputThreads = new ArrayList();

	/**
	 * Set by each constructor, so stopThread interrupts only the most recently created instance.
	 */
	public static SyncDevicesInputThread instance;
	public static volatile boolean running;

	public final POSlibApp app;

	public SyncDevicesInputThread(POSlibApp app) {
		this.app = app;
		this.setName(logTag);
		instance = this;
	}

	public static void registerThread(AbstractDeviceInputThread thread) {
		deviceInputThreads.add(thread);
	}

	public static boolean contains(Device device) {
		for (AbstractDeviceInputThread thread : deviceInputThreads) {
			if (device.equals(thread.getDevice())) {
				return true;
			}
		}
		return false;
	}

	public static void removeThread(AbstractDeviceInputThread thread) {
		deviceInputThreads.remove(thread);
	}

	public static boolean isRunning() {
		return running;
	}

	public static void processNumber(SyncDeviceInputContainer number) {
		try {
			// put blocks the calling device thread while 10 numbers are waiting. If that thread is
			// interrupted, the number is logged and dropped.
			inputQueue.put(number);
		} catch (InterruptedException e) {
			Log.e(logTag, e.toString(), e);
		}
	}

	public static void setRunning(boolean running) {
		SyncDevicesInputThread.running = running;
	}

	public static void stopThread() {
		running = false;
		if (instance != null) {
			instance.interrupt();
		}
		for (AbstractDeviceInputThread thread : deviceInputThreads) {
			thread.stopThread(false);
		}
		deviceInputThreads.clear();
	}

	public static void unregisterThread(Device oldDevice) {
		for (Iterator<AbstractDeviceInputThread> iterator = deviceInputThreads.iterator(); iterator.hasNext(); ) {
			AbstractDeviceInputThread thread = iterator.next();
			// Removing through the iterator avoids a concurrent modification error, and every
			// thread for that device is stopped, not just the first.
			if (thread.getDevice().equals(oldDevice)) {
				thread.stopThread(false);
				iterator.remove();
			}
		}
	}

	public final void broadcastScannedObject(ScannedBarcodeTypeContainer scannedObject) {
		Intent intent = new Intent("action_scanned_object");
		// The object is not put in the intent. Receivers read this id from the bundle and fetch
		// what the app stored under it.
		String random = PBLCommunicationUtils.getScannedObject();
		Bundle bundle = new Bundle();
		// This key differs from the one used in handleContainer, so receivers can tell new_call
		// and stop_call scans apart from other objects.
		bundle.putString("bundle_scanned_poscaller_object_id", random);
		app.addPassableObject(random, scannedObject);
		intent.putExtras(bundle);
		app.sendBroadcast(intent);
	}

	public final void handleContainer(SyncDeviceInputContainer container) {

		//	ScannedObject
		ScannedBarcodeTypeContainer scannedObject = PBLDbUtils.getObjectByBarcode(app, container);
		if (scannedObject != null) {
			// виз. карти за лоялни клиенти
			if (scannedObject.getType() == ScannedBarcodeType.loyaltyCard &&
					scannedObject.getObject() != null &&
					!((LoyaltyCard) scannedObject.getObject()).isActive()) {
				// Inactive cards show the card number. This check and the expired check below both
				// return without broadcasting anything.
				app.showToast(R.string.loyalty_card_disabled, 2, ((LoyaltyCard) scannedObject.getObject()).getNumber());
				return;
			}
			if (scannedObject.getType() == ScannedBarcodeType.loyaltyCard &&
					scannedObject.getObject() != null &&
					((LoyaltyCard) scannedObject.getObject()).isExpired()) {
				app.showToast(R.string.client_card_expired, 2);
				return;
			}
			if (scannedObject.getType() != ScannedBarcodeType.new_call
					&& scannedObject.getType() != ScannedBarcodeType.stop_call) {
				Intent intent = new Intent("action_scanned_object");
				String random = PBLCommunicationUtils.getScannedObject();
				Bundle bundle = new Bundle();
				bundle.putString("bundle_scanned_object_id", random);
				app.addPassableObject(random, scannedObject);
				intent.putExtras(bundle);
				app.sendBroadcast(intent);
			} else {
				broadcastScannedObject(scannedObject);
			}
		} else {
			Intent intent = new Intent("action_scanned_object");
			String random = PBLCommunicationUtils.getScannedObject();
			Bundle bundle = new Bundle();
			bundle.putString("bundle_scanned_object_id", random);
			// An unmatched barcode is still broadcast, as an unknown object carrying the raw
			// number.
			app.addPassableObject(random, new ScannedBarcodeTypeContainer(ScannedBarcodeType.unknown, null, container.getNumber()));
			intent.putExtras(bundle);
			app.sendBroadcast(intent);
		}
	}

	@Override
	public void run() {
		running = true;
		while (running) {
			try {
				SyncDeviceInputContainer number = (SyncDeviceInputContainer) inputQueue.take();
				Log.d(logTag, "Number: " + number.getNumber());
				// The hide-progress broadcast below follows every container, including the loyalty
				// card cases that return early.
				handleContainer(number);

				final Intent sendBroadcastIntent;
				sendBroadcastIntent = new Intent();
				sendBroadcastIntent.setAction("action_find_object_by_scanner_hide_progress");
				app.sendBroadcast(sendBroadcastIntent);

			} catch (Exception e) {
				// Any error, including the interrupt from stopThread, is logged and the loop
				// rechecks running, so only a cleared flag ends it.
				Log.d(logTag, e.toString());
			}
		}
	}
}
