/*
 * Looks up company details for a client's NIP number on its own thread and fills them into the
 * given Client. subscribe must come first: it takes the listener, and from it the app and handler,
 * then raises the flag and starts the thread. Because Thread.start may be called only once, each
 * instance serves one subscription. run sends the request and posts one outcome through the
 * listener's handler. Every dispatch checks the flag, so unsubscribe drops a pending result.
 */
package com.galmelor.poslib.tasks;

import android.os.Handler;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.interfaces.OnNipNumberGetListener;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.NipNumberRequest;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class NipNumberGetTask extends Thread implements Subscriber<OnNipNumberGetListener> {
	
	public final Client client;
	public OnNipNumberGetListener listener;
	public POSlibApp app;
	public Handler handler;
	public AtomicBoolean subscribed = new AtomicBoolean();
	
	public NipNumberGetTask(Client client) {
		super();
		this.client = client;
	}
	
	public final void dispatchFetched() {
		if (subscribed.get()) {
			this.listener.onNipNumberFetched(this.client);
		}
	}
	
	public final void dispatchExpired(String suspendDate) {
		if (subscribed.get()) {
			this.listener.onNipNumberExpired(suspendDate);
		}
	}
	
	public final void dispatchSuspendedError() {
		if (subscribed.get()) {
			this.listener.onNipNumberError();
		}
	}
	
	public final void dispatchUnknownError() {
		if (subscribed.get()) {
			this.listener.onNipNumberError();
		}
	}
	
	public final void dispatchException() {
		if (subscribed.get()) {
			this.listener.onNipNumberException();
		}
	}
	
	@Override
	public void run() {
		// Does nothing, as the thread was created without a Runnable.
		super.run();
		try {
			// The NIP is trimmed and URL-encoded as UTF-8 before being sent; a null NIP throws and
			// ends in dispatchException.
			JSONObject responseObject = new NipNumberRequest(this.app,
					URLEncoder.encode(this.client.getNip().trim(), "utf-8")).getResponseObject();
			if (responseObject.getBoolean("status") && !responseObject.isNull("data")) {
				JSONObject data = responseObject.getJSONObject("data");
				// isNull is true for a missing key as well as a JSON null, so each absent field
				// becomes null on the client instead of throwing. The Client is changed here on
				// the worker thread and read by the listener after the post.
				this.client.setName(!data.isNull("name") ? data.getString("name") : null);
				this.client.setStreet(!data.isNull("street") ? data.getString("street") : null);
				this.client.setBuildingNumber(!data.isNull("building_number") ? data.getString("building_number") : null);
				this.client.setApartamentNumber(!data.isNull("apartment_number") ? data.getString("apartment_number") : null);
				this.client.setPostCode(!data.isNull("postcode") ? data.getString("postcode") : null);
				this.client.setCity(!data.isNull("city") ? data.getString("city") : null);
				this.client.setRegonNumber(!data.isNull("regon") ? data.getString("regon") : null);
				handler.post(this::dispatchFetched);
			} else if ("suspended".equals(responseObject.getString("code")) && !responseObject.isNull("data")) {
				JSONObject data = responseObject.getJSONObject("data");
				if (data.has("suspended_at")) {
					String date = data.getString("suspended_at");
					handler.post(() -> dispatchExpired(date));
				} else {
					handler.post(this::dispatchSuspendedError);
				}
			} else {
				handler.post(this::dispatchUnknownError);
			}
		} catch (Exception e) {
			Log.e(NipNumberGetTask.class.getName(), e.toString(), e);
			handler.post(this::dispatchException);
		}
	}
	
	@Override
	public void unsubscribe() {
		this.subscribed.set(false);
	}
	
	@Override
	public void subscribe(OnNipNumberGetListener listener) {
		this.listener = listener;
		this.app = listener.getApp();
		this.handler = listener.getHandler();
		this.subscribed.set(true);
		start();
	}
}
