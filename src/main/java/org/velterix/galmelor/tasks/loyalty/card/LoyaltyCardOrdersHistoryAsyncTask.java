/*
 * Loads a client's loyalty card order history on a worker thread and passes it, together with the
 * application, to the listener on the main thread while subscribed. Every path delivers a
 * container. On a null parse result, an exception or no connection, the listener receives an empty
 * one built from two empty lists and 0d. A failure therefore looks like an empty history, apart
 * from the connection toast.
 */
package org.velterix.galmelor.tasks.loyalty.card;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.card.LoyaltyCardOrdersHistoryRequest;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.loyalty.card.OnOrdersHistoryListener;
import org.velterix.galmelor.utils.helpers.loyalty.card.LoyaltyCardOrdersHistoryContainer;
import org.velterix.galmelor.utils.helpers.loyalty.card.LoyaltyCardOrdersHistoryParser;

public class LoyaltyCardOrdersHistoryAsyncTask extends Thread implements Subscriber<OnOrdersHistoryListener> {

	public static final String LOG_TAG = LoyaltyCardOrdersHistoryAsyncTask.class.getSimpleName();
	public final Handler handler;
	public final GalmelorApplication app;
	public final String clientId;

	public OnOrdersHistoryListener listener;
	public final AtomicBoolean subscribed = new AtomicBoolean();

	public LoyaltyCardOrdersHistoryAsyncTask(final GalmelorApplication app, final String clientId) {
		this.app = app;
		this.clientId = clientId;
		this.handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void subscribe(OnOrdersHistoryListener listener) {
		this.listener = listener;
		subscribed.set(true);
		start();
	}

	@Override
	public void unsubscribe() {
		subscribed.set(false);
	}

	@Override
	public void run() {
		final long start = System.nanoTime();

		PBLUtils.setThreadName(this);

		if (PBLNetworkUtils.isDeviceConnected(app)
				&& PBLNetworkUtils.isAPIReachable(app)) {
			try {
				final JSONObject result = new LoyaltyCardOrdersHistoryRequest(app, clientId).getResponseObject();
				final LoyaltyCardOrdersHistoryParser parser = new LoyaltyCardOrdersHistoryParser(result);
				final LoyaltyCardOrdersHistoryContainer container = parser.getContainer();

				// A reply the parser cannot turn into a container is treated as an empty history
				// rather than an error.
				postHistory(container != null ? container : new LoyaltyCardOrdersHistoryContainer(new ArrayList<>(), 0d, new ArrayList<>()));
			} catch (final Exception e) {
				Log.e(LoyaltyCardOrdersHistoryAsyncTask.class.getSimpleName(), e.toString(), e);

				// Errors in the request or parsing are logged and then shown as an empty history,
				// with no toast.
				postHistory(new LoyaltyCardOrdersHistoryContainer(new ArrayList<>(), 0d, new ArrayList<>()));
			}
		} else {
			app.showToast(R.string.error_connection_api_title, 2);

			postHistory(new LoyaltyCardOrdersHistoryContainer(new ArrayList<>(), 0d, new ArrayList<>()));
		}

		Log.i(LOG_TAG, "" + (System.nanoTime() - start));
	}

	public final void postHistory(final LoyaltyCardOrdersHistoryContainer container) {
		// Checked here and again in deliverHistory, because unsubscribe can come between posting
		// and running the callback.
		if(subscribed.get()) {
			handler.post(() -> deliverHistory(container));
		}
	}

	public final void deliverHistory(final LoyaltyCardOrdersHistoryContainer container) {
		if (subscribed.get()) {
			// There is no failure callback, and the container passed here is never null.
			listener.onOrdersHistorySuccess(container, app);
		}
	}
}
