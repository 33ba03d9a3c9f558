package com.galmelor.poslib.tasks.stava;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.enums.StavaAddressResponseCode;
import com.galmelor.poslib.enums.StavaResponseCode;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.interfaces.stava.OnStavaCreateRequest;
import com.galmelor.poslib.sync.requests.stava.StavaCreateRequest;
import com.galmelor.poslib.utils.integrations.StavaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Checks that the order can be delivered (items, recipient with a full address and coordinates),
 * then sends it to Stava on a worker thread; the server's answer reaches the listener on the main
 * looper.
 */
public class StavaCreateTask extends Thread implements Subscriber<OnStavaCreateRequest> {

    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final POSlibApp app;
    public final Order order;
    public final int packageSize;
    public final StavaUtils.PaymentType paymentType;
    public final Handler handler;

    public OnStavaCreateRequest listener;

    public StavaCreateTask(final POSlibApp app, final Order order, final int packageSize, final StavaUtils.PaymentType paymentType) {
        super();
        this.app = app;
        this.order = order;
        this.packageSize = packageSize;
        this.paymentType = paymentType;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The reason the order cannot be sent yet, or null; address gaps go to the listener as a list.
     */
    public final StavaResponseCode checkOrder(List<StavaAddressResponseCode> addressResponseCodes) {
        final OrderClient orderRecipient = order.getOrderRecipient();
        if (!order.hasActiveOrderItems()) {
            return StavaResponseCode.noItems;
        }
        if (orderRecipient == null) {
            return StavaResponseCode.recipient;
        }
        if (!orderRecipient.hasName()) {
            addressResponseCodes.add(StavaAddressResponseCode.name);
        }
        if (!orderRecipient.hasCity()) {
            addressResponseCodes.add(StavaAddressResponseCode.city);
        }
        if (!orderRecipient.hasStreet()) {
            addressResponseCodes.add(StavaAddressResponseCode.street);
        }
        if (!orderRecipient.hasBuilding()) {
            addressResponseCodes.add(StavaAddressResponseCode.houseNumber);
        }
        if (!orderRecipient.hasPhone()) {
            addressResponseCodes.add(StavaAddressResponseCode.phone);
        }
        if (addressResponseCodes.isEmpty() && (orderRecipient.getLatitude() == null || orderRecipient.getLongitude() == null)) {
            return StavaResponseCode.coordinates;
        }
        return null;
    }

    @Override
    public void run() {
        try {
            final List<StavaAddressResponseCode> addressResponseCodes = new ArrayList<>();
            final StavaResponseCode orderProblem = checkOrder(addressResponseCodes);
            if (orderProblem != null || !addressResponseCodes.isEmpty()) {
                if (subscribed.get()) {
                    handler.post(() -> {
                        if (orderProblem != null) {
                            listener.onStavaResponseCode(orderProblem);
                        } else {
                            listener.onStavaResponseCodes(addressResponseCodes);
                        }
                    });
                }
                return;
            }

            final JSONObject responseObject = new StavaCreateRequest(app, order, packageSize, paymentType).getResponseObject();
            Log.d(StavaCreateTask.class.getSimpleName(), responseObject.toString());
            if (!subscribed.get()) {
                return;
            }
            if (responseObject.getBoolean("status")) {
                handler.post(() -> listener.onStavaCreated());
            } else {
                final String code = responseObject.optString("code");
                final StavaResponseCode responseCode;
                if ("order_already_sent".equals(code)) {
                    responseCode = StavaResponseCode.alreadyExist;
                } else if ("missing_client_data".equals(code) && responseObject.optString("extraInfo").contains("tooFar")) {
                    responseCode = StavaResponseCode.tooFar;
                } else {
                    responseCode = StavaResponseCode.unknown;
                }
                handler.post(() -> listener.onStavaResponseCode(responseCode));
            }
        } catch (Exception e) {
            Log.e(StavaCreateTask.class.getName(), e.toString(), e);
            if (subscribed.get()) {
                handler.post(() -> listener.onStavaCreateError(e.toString()));
            }
        }
    }

    @Override
    public void unsubscribe() {
        subscribed.set(false);
    }

    @Override
    public void subscribe(OnStavaCreateRequest listener) {
        this.listener = listener;
        subscribed.set(true);
        this.start();
    }
}
