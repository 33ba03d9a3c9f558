/*
 * Sends a call-waiter request for either a table or a room on a background thread and reports
 * success or failure to the listener on the main thread. The constructor used decides which of
 * tableId and roomId is set, and run checks tableId first. Without a connection or a reachable API
 * it shows a toast and reports failure without sending anything. Otherwise the result is the
 * response's "status" flag, and any exception also reports failure. subscribe starts the thread
 * and must be called once.
 */
package org.velterix.galmelor.tasks.emenu;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.enums.CallWaiterType;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.CallWaiterRequest;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.emenu.OnCallWaiterListener;

public class EmenuCallWaiterAsyncTask extends Thread implements Subscriber<OnCallWaiterListener>, Constants {
	public static final String LOG_TAG = EmenuCallWaiterAsyncTask.class.getSimpleName();
	/** Posts results to the main thread */
    public final Handler mainHandler;
    /** Whether a listener is subscribed */
	public final AtomicBoolean subscribed = new AtomicBoolean();
	/** Reference to the main application class */
	public final GalmelorApplication application;
	public OnCallWaiterListener listener;
	public final CallWaiterType callType;	
	public final UUID roomId;
	public final UUID tableId;
	public final String terminalShortId;

	/**
	 * The table form leaves roomId null; the terminal short id is captured but is not sent with
	 * the table request.
	 */
	public EmenuCallWaiterAsyncTask(GalmelorApplication application, CallWaiterType callType, Table userTable) {
		this.application = application;
		this.callType = callType;
		this.tableId = userTable.getId();
		this.roomId = null;
		this.terminalShortId = application.getTerminalShortId();
		this.mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * The room form leaves tableId null and sends the terminal short id along with the room id.
	 */
	public EmenuCallWaiterAsyncTask(GalmelorApplication application, CallWaiterType callType, Room room) {
		this.application = application;
		this.callType = callType;
		this.roomId = room.getId();
		this.tableId = null;
		this.terminalShortId = application.getTerminalShortId();
		this.mainHandler = new Handler(Looper.getMainLooper());
	}
	
	private void notifyResult(final Boolean response) {
		if(subscribed.get()) {
			if(response) {
				listener.onCallWaiterSuccess();
			} else {
				listener.onCallWaiterFailure();
			}
		}
	}
	
	/**
	 * The flag is checked before posting and again in notifyResult on the main thread, so an
	 * unsubscribe at either point drops the result.
	 */
	private void postResult(final Boolean response) {
		if (subscribed.get()) {
			mainHandler.post(() -> notifyResult(response));
		}
	}
	
	@Override
	public void run() {
		long startRun = System.nanoTime();
		PBLUtils.setThreadName(this);
		// The API reachability check runs only when the device reports a connection, because of
		// the short-circuit OR.
		if (!PBLNetworkUtils.isDeviceConnected(application) || !PBLNetworkUtils.isAPIReachable(application)) {
			application.showToast(R.string.error_connection_api_title, 2, new Object[0]);
			this.postResult(false);
		} else if (tableId != null) {
			try {
				CallWaiterRequest apiRequest = new CallWaiterRequest(application, tableId, callType);
				// The request is sent by getResponseObject; a missing "status" field throws and
				// ends in the failure branch below.
				this.postResult(apiRequest.getResponseObject().getBoolean("status"));
			} catch(Exception e) {
				Log.e(EmenuCallWaiterAsyncTask.class.getSimpleName(), e.toString(), e);
				this.postResult(false);
			}
		} else if (roomId != null) {
			try {
				CallWaiterRequest apiRequest = new CallWaiterRequest(application, roomId, terminalShortId, callType);
				this.postResult(apiRequest.getResponseObject().getBoolean("status"));
			} catch(Exception e) {
				Log.e(EmenuCallWaiterAsyncTask.class.getSimpleName(), e.toString(), e);
				this.postResult(false);
			}
		} else {
			// Reached only if the table or room id given to the constructor was null.
			this.postResult(false);
		}
		Log.i(LOG_TAG, "" + (System.nanoTime() - startRun));
	}
	
	@Override
	public void unsubscribe() {
		this.subscribed.set(false);
	}
	
	@Override
	public void subscribe(OnCallWaiterListener type) {
		this.listener = type;
		this.subscribed.set(true);
		start();
	}
	
	
}
