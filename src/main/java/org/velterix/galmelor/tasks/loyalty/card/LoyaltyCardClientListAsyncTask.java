/*
 * Fetches a client's loyalty cards from the back-end on a worker thread, builds each one from its
 * JSON entry with parseCard and keeps only the cards not yet expired. The list, or null on any
 * failure, is posted to the main thread. It reaches the listener only while the subscribed flag is
 * still set. parseCard is static and needs just a JSON object and a date format.
 */
package org.velterix.galmelor.tasks.loyalty.card;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.LoyaltyCardType;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.card.LoyaltyCardClientListRequest;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.loyalty.card.OnCardListPulledListener;

public class LoyaltyCardClientListAsyncTask extends Thread implements Subscriber<OnCardListPulledListener> {

	public static final String LOG_TAG = LoyaltyCardClientListAsyncTask.class.getSimpleName();
	public final Handler handler;
	public final GalmelorApplication app;
	public final String clientId;

	public OnCardListPulledListener listener;
	public final AtomicBoolean subscribed = new AtomicBoolean();

	public LoyaltyCardClientListAsyncTask(final GalmelorApplication app, final String clientId) {
		this.clientId = clientId;
		this.app = app;
		this.handler = new Handler(Looper.getMainLooper());

	}

	@Override
	public void subscribe(OnCardListPulledListener listener) {
		this.listener = listener;
		subscribed.set(true);
		// Call only once, since a thread can be started a single time.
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
				final JSONObject result = new LoyaltyCardClientListRequest(app, clientId).getResponseObject();

				// A missing data array throws JSONException, which the catch below turns into a
				// failure.
				final JSONArray paymentMethodsJsonArray = result.getJSONArray("data");

				final List<LoyaltyCard> resultList = new ArrayList<>();
				for (int i = 0; i < paymentMethodsJsonArray.length(); i++) {
					final LoyaltyCard card = parseCard(paymentMethodsJsonArray.getJSONObject(i), AbstractBean.getDateFormat());
					// parseCard never flags a card without an expiry date as expired, so such
					// cards are always kept.
					if (!card.isExpired()) {
						resultList.add(card);
					}
				}
				// An empty data array yields an empty list, which is still reported as success.
				postList(resultList);

			} catch (final Exception e) {
				// Any parse error in a single entry, such as a malformed UUID or date, drops the
				// whole list.
				Log.e(LoyaltyCardClientListAsyncTask.class.getSimpleName(), e.toString(), e);

				postList(null);
			}
		} else {
			app.showToast(R.string.error_connection_api_title, 2);

			postList(null);
		}

		Log.i(LOG_TAG, "" + (System.nanoTime() - start));
	}

	private void postList(final List<LoyaltyCard> cards) {
		// Checked here and again in deliverList, because unsubscribe may run between the post and
		// its execution.
		if(subscribed.get()) {
			handler.post(() -> deliverList(cards));
		}
	}

	private void deliverList(final List<LoyaltyCard> cards) {
		if (subscribed.get()) {
			// A null list means failure, which the listener is told of instead.
			if(cards != null) {
				listener.onCardListPulled(cards);
			} else {
				listener.onCardListPulledFailed();
			}
		}
	}

	public static LoyaltyCard parseCard(final JSONObject json, final DateFormat dateFormat) throws JSONException, ParseException {
		final LoyaltyCard resultingCard = new LoyaltyCard();

		// Optional fields become null when they are absent or JSON null. orders_count,
		// purchase_value_total, points and discounts_sum are required: getInt or getDouble throws
		// JSONException when one is missing.
		resultingCard.setNumber(!json.isNull("number") ? json.getString("number") : null);
		resultingCard.setOrderCount(json.getInt("orders_count"));
		resultingCard.setExpiresAt(!json.isNull("expires_at") ? dateFormat.parse(json.getString("expires_at")) : null);
		resultingCard.setPurchaseValueTotal(json.getDouble("purchase_value_total"));
		resultingCard.setPoints(json.getDouble("points"));
		resultingCard.setDiscountsSum(json.getDouble("discounts_sum"));
		resultingCard.setClient(!json.isNull("client_id") ? new Client(UUID.fromString(json.getString("client_id"))) : null);
		resultingCard.setCardType(
				!json.isNull("loyalty_card_type_id") ? new LoyaltyCardType(UUID.fromString(json.getString("loyalty_card_type_id"))) : null
		);
		resultingCard.setId(!json.isNull("id") ? UUID.fromString(json.getString("id")) : null);
		// The client details persist each card, and the table requires both dates.
		resultingCard.setCreatedAt(!json.isNull("created_at") ? dateFormat.parse(json.getString("created_at")) : null);
		resultingCard.setUpdatedAt(!json.isNull("updated_at") ? dateFormat.parse(json.getString("updated_at")) : null);

		// isNull is true for an absent key as well as for JSON null, so a missing limit also
		// becomes 0.
		resultingCard.setMonthDiscountValue(json.isNull("month_discount_value") ? 0 : json.getDouble("month_discount_value"));
		resultingCard.setDailyDiscountValue(json.isNull("daily_discount_value") ? 0 : json.getDouble("daily_discount_value"));
		resultingCard.setMonthLoadValue(json.isNull("month_load_value") ? 0 : json.getDouble("month_load_value"));
		resultingCard.setDailyLoadValue(json.isNull("daily_load_value") ? 0 : json.getDouble("daily_load_value"));

		// Expiry is judged against the current date at parse time. With expires_at set to
		// yesterday, after() is true and the card is flagged expired; a null expires_at leaves it
		// unexpired.
		if(resultingCard.getExpiresAt() != null && PBLDateUtils.getDate().after(resultingCard.getExpiresAt())) {
			resultingCard.setExpired(true);
		}
		return resultingCard;
	}
}
