/*
 * Runs a prepared authorized POST on a worker thread, parses the reply as a loyalty card result
 * and applies it to one order item on the main thread. A successful reply strips the item's
 * loyalty points discount, recalculates the order and removes the item, then prints an
 * added-points slip and broadcasts an order update. Known limit or expiry messages and every
 * failure become toasts. The listener set in subscribe supplies the application and the UI hooks,
 * and the shared subscribed flag decides whether any result is still delivered.
 */
package org.velterix.galmelor.tasks.loyalty.card;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.helpers.LoyaltyCardFindParser;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.BistroPostAuthorizedRequest;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnRemoveOrderItemListener;
import org.velterix.galmelor.utils.PBDbUtils;

public class LoyaltyCardAddPointsAsyncTask extends Thread implements Subscriber<OnRemoveOrderItemListener> {

	public static final String LOG_TAG = LoyaltyCardAddPointsAsyncTask.class.getSimpleName();

	public final Order order;
	public final OrderItem orderItem;
	public final User user;
	public final BistroPostAuthorizedRequest request;
	public final Handler handler;
	/**
	 * Set in subscribe before the thread starts, so run can read it; run calls getApp on it at
	 * once, so it must be non-null.
	 */
	public OnRemoveOrderItemListener listener;

	/**
	 * Cleared by unsubscribe and checked both before posting and again on the main thread, so a
	 * result that arrives after unsubscribing is dropped.
	 */
	public final AtomicBoolean subscribed = new AtomicBoolean();

	public LoyaltyCardAddPointsAsyncTask(BistroPostAuthorizedRequest request, Order order, OrderItem orderItem, User user) {
		this.order = order;
		this.orderItem = orderItem;
		this.user = user;
		this.request = request;

		this.handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void subscribe(OnRemoveOrderItemListener listener) {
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

		if(PBLNetworkUtils.isDeviceConnected(listener.getApp())
				&& PBLNetworkUtils.isAPIReachable(listener.getApp())) {
			try {
				final JSONObject result = request.getResponseObject();

				final LoyaltyCardFindParser parser = new LoyaltyCardFindParser(result);

				postResult(parser);
			} catch (final Exception e) {
				Log.e(LoyaltyCardFindAsyncTask.class.getSimpleName(), e.toString(), e);

				postResult(null);
			}
		} else {
			listener.showToast(R.string.error_connection_api_title, 2);

			postResult(null);
		}

		// Logs the time in nanoseconds from the start of run, whichever branch was taken.
		Log.i(LOG_TAG, "" + (System.nanoTime() - start));
	}

	public final void postResult(final LoyaltyCardFindParser parser) {
		if(subscribed.get()) {
			handler.post(() -> handleResult(parser));
		}
	}

	public final void handleResult(final LoyaltyCardFindParser parser) {
		if (subscribed.get()) {
			if (parser != null) {
				if (parser.getLoyaltyCard() != null) {

					// The discount is removed first so that calculateOrder on the next line totals
					// the order without it.
					orderItem.removeLoyaltyCardPointsDiscount();

					Calc.calculateOrder(order);

					PBDbUtils.removeOrderItem(order, orderItem, user, listener);

					PBLPrinterUtils.sendPrintAddedPoints(listener.getApp(), order, parser.getLoyaltyCard(), Collections.singletonList(orderItem));
					listener.sendBroadcast(new Intent().setAction("action_update_order"));
				} else if("month_limit_exceeded".equals(parser.getMessage())) {
					listener.showToast(R.string.client_card_month_limit_exceeded, 2);
				} else if("day_limit_exceeded".equals(parser.getMessage())) {
					listener.showToast(R.string.client_card_day_limit_exceeded, 2);
				} else if("card_expired".equals(parser.getMessage())) {
					listener.showToast(R.string.client_card_expired, 2);
				} else {
					listener.showToast(R.string.loyalty_card_remove_points_error_value, 2);
				}
			} else {
				// A null parser means there was no connection or the request or parsing threw; the
				// order view is refreshed with false before the error toast.
				listener.updateOrder(false);

				listener.showToast(R.string.loyalty_card_remove_points_error_value, 2);
			}
		}
	}
}
