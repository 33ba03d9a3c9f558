/*
 * Runs the login sequence on a worker thread and reports back on the main thread. It sends a login
 * request and stores the returned grant key and user id in the shared credentials. It then sets a
 * device-based client id and a 20-digit random client secret, pulls the location list and parses
 * each entry into a LoginResult. Start and result callbacks are posted through a main-looper
 * handler. Certificate-validity failures are flagged as a wrong-time condition.
 */
package com.galmelor.poslib.tasks;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.interfaces.OnLocationListPulledListener;
import com.galmelor.poslib.sync.requests.login.LoginRequest;
import com.galmelor.poslib.sync.requests.login.PullLocationsRequest;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.UserCredentials;

import java.security.SecureRandom;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Random;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welroria.generated.LocationTableWelroRia;

public class LoginTask extends Thread implements Constants {
	
	public static final String logTag = LoginTask.class.getName();
	
	public final OnLocationListPulledListener listener;
	public final POSlibApp app;
	
	/**
	 * Bound to the main looper, so every listener callback posted through it runs on the main
	 * thread rather than on this worker.
	 */
	public final Handler handler;
	
	public final UserCredentials credentials;
	
	public LoginTask(POSlibApp app, OnLocationListPulledListener listener, UserCredentials credentials) {
		this.app = app;
		this.listener = listener;
		this.credentials = credentials;
		this.handler = new Handler(Looper.getMainLooper());
	}
	
	private void notifyStarted() {
		// Queued on the main thread before any request is sent, so loginTaskStarted precedes the
		// result callback in the queue.
		handler.post(this::dispatchLoginStarted);
	}
	
	/**
	 * Appends a suffix for the first matching app variant, checked in the order walker, eMenu,
	 * kiosk, table; e.g. an id X on a kiosk build becomes Xkiosk, and with no match the id is
	 * returned unchanged. Any exception is logged and yields null.
	 */
	public static String getClientId(POSlibApp app) {
		try {
			String result = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (app.isPOSwalker()) {
				result += "wal";
			} else if (app.isEMenu()) {
				result += "eMenu";
			} else if (app.isPOSkiosk()) {
				result += "kiosk";
			} else if (app.isPOStable()) {
				result += "table";
			}
			return result;
		} catch (Exception e) {
			Log.e(logTag, e.toString(), e);
		}
		return null;
	}
	
	public final void dispatchLocationsPulled(LoginResult result) {
		listener.onLocationListPulled(result);
	}
	
	public final void dispatchLoginStarted() {
		listener.loginTaskStarted();
	}
	
	public final void postResult(final LoginResult result) {
		handler.post(() -> dispatchLocationsPulled(result));
	}
	
	@Override
	public void run() {
		notifyStarted();
		PBLUtils.setThreadName(this);
		Log.i(logTag, "Login started");
		// The result wraps the same credentials object that the steps below fill in.
		final LoginResult result = new LoginResult(credentials);
		try {
			JSONObject responseObject = new LoginRequest(app, credentials).getResponseObject();
			credentials.setGrantKey(responseObject.getString("grant_key"));
			credentials.setUserId(responseObject.getString("user_id"));
			// client secret: 20 random digits
			StringBuilder clientSecret = new StringBuilder();
			Random r = new SecureRandom();
			clientSecret.append(Math.abs(r.nextLong()));
			// Each nextLong adds up to 19 digits, so the loop appends until at least 20 characters
			// exist and the substring keeps the first 20; e.g. 18 + 19 digits gives 37 characters,
			// cut to 20.
			while (clientSecret.length() < 20) {
				clientSecret.append(Math.abs(r.nextLong()));
			}
			clientSecret = new StringBuilder(clientSecret.substring(0, 20));
			credentials.setClientId(getClientId(app));
			credentials.setClientSecret(clientSecret.toString());
			// This request is built only after the credentials carry the grant key, user id,
			// client id and secret set above.
			responseObject = new PullLocationsRequest(app, credentials).getResponseObject();
			JSONArray locationsArray = responseObject.getJSONArray("results");
			// Each element of results is parsed with the bean date format; an empty array still
			// yields a successful result with no locations.
			for (int i = 0; i < locationsArray.length(); i++) {
				result.addLocation(LocationTableWelroRia.parseBean(locationsArray.getJSONObject(i), AbstractBean.getDateFormat()));
			}
			postResult(result.setSuccessful(true));
		} catch (CertificateExpiredException e) {
			postResult(result.setSuccessful(false).setException(e).setWrongTime(true));
		} catch (CertificateNotYetValidException e) {
			postResult(result.setSuccessful(false).setException(e).setWrongTime(true));
		} catch (javax.security.cert.CertificateNotYetValidException e) {
			postResult(result.setSuccessful(false).setException(e).setWrongTime(true));
		} catch (javax.security.cert.CertificateExpiredException e) {
			postResult(result.setSuccessful(false).setException(e).setWrongTime(true));
		} catch (SSLHandshakeException e) {
			postResult(result.setSuccessful(false).setException(e));
		} catch (Exception e) {
			postResult(result.setSuccessful(false).setException(e));
		}
	}
}
