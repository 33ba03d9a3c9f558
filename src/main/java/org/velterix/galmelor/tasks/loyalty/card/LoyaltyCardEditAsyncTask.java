/*
 * Sends one create or update card request on a worker thread and reports the parsed card to the
 * listener on the main thread. The concrete request class picks the callback: a
 * LoyaltyCardUpdateRequest leads to the edit callbacks, and any other request leads to the create
 * callbacks. A subscribed flag, set in subscribe and cleared in unsubscribe, gates both the
 * posting and the delivery.
 */
package org.velterix.galmelor.tasks.loyalty.card;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.helpers.LoyaltyCardFindParser;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.BistroPostAuthorizedRequest;
import com.galmelor.poslib.sync.requests.card.LoyaltyCardUpdateRequest;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.loyalty.card.OnEditCardListener;

public class LoyaltyCardEditAsyncTask extends Thread implements Subscriber<OnEditCardListener> {

	public static final String LOG_TAG = LoyaltyCardEditAsyncTask.class.getSimpleName();
	public final BistroPostAuthorizedRequest request;
	public final Handler handler;
	public final GalmelorApplication app;

	public OnEditCardListener listener;

	public final AtomicBoolean subscribed = new AtomicBoolean();

	public LoyaltyCardEditAsyncTask(final BistroPostAuthorizedRequest request, final GalmelorApplication app) {
		this.request = request;
		this.app = app;
		this.handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void subscribe(OnEditCardListener listener) {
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

		if(PBLNetworkUtils.isDeviceConnected(app)
				&& PBLNetworkUtils.isAPIReachable(app)) {
			try {
				final JSONObject result = request.getResponseObject();

				final LoyaltyCardFindParser parser = new LoyaltyCardFindParser(result);
				// A reply the parser cannot turn into a card gives null here, so it is reported
				// the same way as a network failure.
				postCard(parser.getLoyaltyCard());
			} catch (final Exception e) {
				Log.e(LoyaltyCardFindAsyncTask.class.getSimpleName(), e.toString(), e);
				postCard(null);
			}
		} else {
			app.showToast(R.string.error_connection_api_title, 2);
			// The toast is raised from the worker thread, before the failure callback is posted.
			postCard(null);
		}

		Log.i(LOG_TAG, "" + (System.nanoTime() - start));
	}

	public final void postCard(final LoyaltyCard card) {
		if(subscribed.get()) {
			handler.post(() -> deliverCard(card));
		}
	}

	/**
	 * Runs on the main thread; each delivery fires exactly one of the four callbacks.
	 */
	public final void deliverCard(final LoyaltyCard card) {
		if(subscribed.get()) {
			if(card != null) {
				if(request instanceof LoyaltyCardUpdateRequest) {
					listener.onEditCardSuccess(card);
				} else {
					listener.onCreateCardSuccess(card);
				}
			} else {
				if(request instanceof LoyaltyCardUpdateRequest) {
					listener.onEditCardFailure();
				} else {
					listener.onCreateCardFailure();
				}
			}
		}
	}
}
