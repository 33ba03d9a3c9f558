/*
 * Resolves a scanned barcode on a worker thread into a ScannedBarcodeTypeContainer and delivers it
 * on the main thread. There, disabled and expired cards become toasts, and only a usable card
 * reaches onFindSuccess. The subscribed flag, set in subscribe and cleared in unsubscribe, is
 * checked when posting and again before delivery, so a late result is dropped. onFindFinish
 * follows every delivered result, whatever branch it took.
 */
package org.velterix.galmelor.tasks.loyalty.card;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.enums.ScannedBarcodeType;
import com.galmelor.poslib.helpers.ScannedBarcodeTypeContainer;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.SyncDeviceInputContainer;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.loyalty.card.OnFindCardListener;

/**
 * Looks up a barcode in the local database and, when nothing there has it, asks the back-end for a
 * loyalty card with that number; a card found locally is re-read from the back-end by its id (its
 * points, purchases and state as credited there since), the stored copy kept when no card comes back.
 * Reports whether it is an active, valid loyalty card.
 */
public class LoyaltyCardFindAsyncTask extends Thread implements Subscriber<OnFindCardListener> {

	public static final String LOG_TAG = LoyaltyCardFindAsyncTask.class.getSimpleName();
	public final GalmelorApplication app;
	public final DeviceType deviceType;
	public final String barcode;
	public final Handler handler;

	public OnFindCardListener listener;

	public final AtomicBoolean subscribed = new AtomicBoolean();

	public LoyaltyCardFindAsyncTask(final GalmelorApplication app, final DeviceType deviceType, final String barcode) {
		this.app = app;
		this.deviceType = deviceType;
		this.barcode = barcode;
		this.handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void subscribe(OnFindCardListener listener) {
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

		final SyncDeviceInputContainer container = new SyncDeviceInputContainer(barcode, deviceType, null);
		final ScannedBarcodeTypeContainer objectContainer = PBLDbUtils.getObjectByBarcode(app, container);
		// Only a local hit of type loyaltyCard that has an object is refreshed; other barcode
		// types keep their container as found.
		if(objectContainer != null && objectContainer.getType() == ScannedBarcodeType.loyaltyCard && objectContainer.getObject() != null) {
			final LoyaltyCard fresh = PBLNetworkUtils.getLoyaltyCardById(app, ((LoyaltyCard) objectContainer.getObject()).getId());
			// The field is assigned directly and replaces the stored card only when the back-end
			// returned a fresh one.
			objectContainer.object = fresh != null ? fresh : objectContainer.getObject();
		}

		// The back-end search by number runs only when the local lookup found nothing at all; a
		// local hit of any type skips it.
		final LoyaltyCard loyaltyCard = objectContainer == null ? PBLNetworkUtils.getLoyaltyCard(app, container.getNumber()) : null;
		if(objectContainer != null) {
			// A local hit of any type is posted as is; a type other than loyaltyCard ends in
			// onFindFailure with that container.
			postResult(objectContainer);
		} else if(loyaltyCard != null) {
			postResult(new ScannedBarcodeTypeContainer(ScannedBarcodeType.loyaltyCard, loyaltyCard, container.getNumber()));
		} else {
			// With no match anywhere, the container is typed unknown with a null object but still
			// carries the number.
			postResult(new ScannedBarcodeTypeContainer(ScannedBarcodeType.unknown, null, container.getNumber()));
		}

		Log.i(LOG_TAG, "" + (System.nanoTime() - start));
	}

	public final void postResult(final ScannedBarcodeTypeContainer container) {
		if(subscribed.get()) {
			handler.post(() -> deliverResult(container));
		}
	}

	public final void deliverResult(final ScannedBarcodeTypeContainer container) {
		if (subscribed.get()) {
			// Inactive is checked before expired, so a card that is both shows only the disabled
			// toast; neither toast case calls onFindSuccess or onFindFailure.
			if(container != null
					&& container.getType() == ScannedBarcodeType.loyaltyCard
					&& container.getObject() != null && !((LoyaltyCard)container.getObject()).isActive()) {
				app.showToast(R.string.loyalty_card_disabled, 2, ((LoyaltyCard)container.getObject()).getNumber());
			} else if(container != null
					&& container.getType() == ScannedBarcodeType.loyaltyCard
					&& container.getObject() != null && ((LoyaltyCard)container.getObject()).isExpired()) {

				app.showToast(((LoyaltyCard)container.getObject()).getExpiredMessage(app), 2);
			} else if(container != null
					&& container.getType() == ScannedBarcodeType.loyaltyCard
					&& container.getObject() != null) {
				listener.onFindSuccess((LoyaltyCard) container.getObject());
			} else {
				listener.onFindFailure(container);
			}

			// Called after every branch, including the toast-only ones.
			listener.onFindFinish();
		}
	}
}
