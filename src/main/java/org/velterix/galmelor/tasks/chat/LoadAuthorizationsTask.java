/*
 * Runs one paged authorizations request on a background thread and hands the parsed notifications
 * to a listener on the main thread. subscribe stores the listener, sets the flag and starts the
 * thread, so it must be called once per task, since a Thread cannot be started twice. unsubscribe
 * only clears the flag, so a result already posted is dropped when it runs. run builds the request
 * from the constructor fields, parses the "notifications" array when "status" is true, turns a
 * "not_found" code into an empty list and delivers null for any other outcome.
 */
package org.velterix.galmelor.tasks.chat;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.AuthorizationsGetRequest;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.interfaces.OnLoadUserAlertAuthorizationsListener;
import org.welroria.generated.UserNotificationTableWelroRia;

/**
 * Provides asynchronous loading of authorizations
 */
public class LoadAuthorizationsTask extends Thread implements Subscriber<OnLoadUserAlertAuthorizationsListener> {
	public static final String LOG_TAG = LoadAuthorizationsTask.class.getSimpleName();
	/** Posts results to the main thread */
	public final Handler mainHandler;
	/** Whether a listener is subscribed */
	public final AtomicBoolean subscribed = new AtomicBoolean();
    /** Reference to the main application class */
	public final GalmelorApplication application;
	public OnLoadUserAlertAuthorizationsListener listener;
	public final Date startDate;
	public final Date endDate;
	public final User user;
	public final User otherUser;
	public final String query;
	public final String authorizationType;
	public final int page;
	public final int pageSize;
	
	public LoadAuthorizationsTask(GalmelorApplication application, Date startDate, Date endDate, User user, User otherUser, String query, String authorizationType, int page, int pageSize) {
		this.application = application;
		this.startDate = startDate;
		this.endDate = endDate;
		this.user = user;
		this.otherUser = otherUser;
		this.query = query;
		this.authorizationType = authorizationType;
		this.page = page;
		this.pageSize = pageSize;
		this.mainHandler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Delivers result of task
	 */
	public final void deliverResult(final List<UserNotification> authorizations) {
		// Posting moves the listener callback onto the main looper; the subscribed flag is read
		// when the runnable runs, not when it is posted.
		mainHandler.post(() -> notifyListener(authorizations));
	}
	
	/**
	 * Notify listener of the ended task with its result
	 * @param authorizations result of task - list of loaded authorizations. Null if an error occurred
	 */
	public final void notifyListener(final List<UserNotification> authorizations) {
		// An unsubscribe between the post and this check suppresses the callback; null versus an
		// empty list is what separates an error from "no results".
		if (subscribed.get()) {
			if (authorizations != null) {
				listener.onLoadAuthorizations(authorizations);
			} else {
				listener.onErrorLoadAuthorizations();
			}
		}
	}

	@Override
	public void run() {
		final long startRun = System.nanoTime();
		PBLUtils.setThreadName(this);
		try {
			final AuthorizationsGetRequest request = new AuthorizationsGetRequest(this.application, this.startDate, this.endDate, this.user, this.otherUser, this.query, this.authorizationType, this.page, this.pageSize);
			final JSONObject response = request.getResponseObject();
			// When "status" is false the "code" field decides; if it is missing, getString throws
			// and the catch below leads to a null delivery.
			if (response.getBoolean("status")) {
				final List<UserNotification> res = new ArrayList<>();
				final JSONArray authorizations = response.getJSONArray("notifications");
				for (int i = 0; i < authorizations.length(); i++) {
					// A parse failure on any element aborts the whole page, so the listener gets
					// the error callback rather than a partial list.
					final UserNotification userNotification = UserNotificationTableWelroRia.parseBean(authorizations.getJSONObject(i), AbstractBean.getDateFormat());
					res.add(userNotification);
				}
				deliverResult(res);
				Log.i(LOG_TAG, "" + (System.nanoTime() - startRun));
				// Returning here keeps the fallback null delivery at the end of run from also
				// firing.
				return;
			} else if ("not_found".equals(response.getString("code"))) {
				deliverResult(new ArrayList<>());
				Log.i(LOG_TAG, "" + (System.nanoTime() - startRun));
				return;
			}
		} catch(Exception e) {
			Log.e(LoadAuthorizationsTask.class.getSimpleName(), e.toString(), e);
		}
		// Reached when status is false with a code other than "not_found", or after any exception
		// in the request or parsing.
		deliverResult(null);
		Log.i(LOG_TAG, "" + (System.nanoTime() - startRun));
	}

	@Override
	public void unsubscribe() {
		this.subscribed.set(false);
	}

	@Override
	public void subscribe(OnLoadUserAlertAuthorizationsListener type) {
		this.listener = type;
		this.subscribed.set(true);
		start();
	}
	
}
