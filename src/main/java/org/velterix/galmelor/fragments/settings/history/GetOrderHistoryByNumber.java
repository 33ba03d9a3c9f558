/*
 * Fetches one order by its number from the server, rebuilds it and its related records from the
 * JSON reply, stores them, and reports the outcome to a listener. The caller builds the object
 * with the order number, listener and application, then runs it with run(), usually on a worker
 * thread since the request is made inline. The reply flows from the request into the parsers, one
 * child array at a time, and finally into the order bean. Every outcome, success or any exception,
 * ends in exactly one listener callback.
 */
package org.velterix.galmelor.fragments.settings.history;

import android.util.Log;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.sync.requests.GetOrderByNumberRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.interfaces.OnOrderGetByNumberListener;
import org.welroria.generated.AppliedDiscountTableWelroRia;
import org.welroria.generated.OrderClientTableWelroRia;
import org.welroria.generated.OrderItemIngredientTableWelroRia;
import org.welroria.generated.OrderItemTableWelroRia;
import org.welroria.generated.OrderPrintEventTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;
import org.welroria.generated.OrderTaxTotalizerTableWelroRia;
import org.welroria.generated.PaymentTableWelroRia;

/**
 * Holds no mutable state, so each instance handles one lookup, and run() may be called again to
 * repeat the same fetch.
 */
public class GetOrderHistoryByNumber implements Runnable {

    public final GalmelorApplication application;

    public final OnOrderGetByNumberListener listener;

    public final String orderNumber;

    /**
     * All three arguments are stored as given and not checked, so a null listener only fails once
     * run() reaches a callback.
     */
    public GetOrderHistoryByNumber(String orderNumber, OnOrderGetByNumberListener listener, GalmelorApplication application) {
        super();
        this.application = application;
        this.listener = listener;
        this.orderNumber = orderNumber;
    }

    /**
     * The listener is called on whatever thread runs this, so a listener that touches views must
     * switch to the UI thread itself.
     */
    @Override
    public void run() {
        try {
            GetOrderByNumberRequest request = new GetOrderByNumberRequest(orderNumber, application);
            JSONObject response = request.getResponseObject();
            // getBoolean throws when "status" is missing, which lands in the catch below and
            // reports failure rather than crashing.
            if (response.getBoolean("status")) {
                JSONObject orderObject = response.getJSONObject("order");
                // The order is parsed first but persisted only after all its child records, so the
                // bean passed to the listener is stored last.
                Order order = OrderTableWelroRia.parseBean(orderObject, AbstractBean.getDateFormat());
                // getJSONArray throws when a key is absent, so each of these six arrays must be
                // present, even if empty, or the whole pull fails.
                JSONArray array = orderObject.getJSONArray("orderItems");
                for (int i = 0; i < array.length(); i++) {
                    OrderItemTableWelroRia.parseBean(array.getJSONObject(i), AbstractBean.getDateFormat()).persist();
                }
                array = orderObject.getJSONArray("orderTaxTotalizers");
                for (int i = 0; i < array.length(); i++) {
                    OrderTaxTotalizerTableWelroRia
                            .parseBean(array.getJSONObject(i), AbstractBean.getDateFormat()).persist();
                }
                array = orderObject.getJSONArray("orderItemIngredients");
                for (int i = 0; i < array.length(); i++) {
                    OrderItemIngredientTableWelroRia
                            .parseBean(array.getJSONObject(i), AbstractBean.getDateFormat()).persist();
                }
                array = orderObject.getJSONArray("appliedDiscounts");
                for (int i = 0; i < array.length(); i++) {
                    AppliedDiscountTableWelroRia
                            .parseBean(array.getJSONObject(i), AbstractBean.getDateFormat()).persist();
                }
                array = orderObject.getJSONArray("payments");
                for (int i = 0; i < array.length(); i++) {
                    PaymentTableWelroRia.parseBean(array.getJSONObject(i), AbstractBean.getDateFormat()).persist();
                }
                array = orderObject.getJSONArray("orderClients");
                for (int i = 0; i < array.length(); i++) {
                    OrderClientTableWelroRia.parseBean(array.getJSONObject(i), AbstractBean.getDateFormat()).persist();
                }
                // Unlike the arrays above, print events are optional: a reply without this key
                // still succeeds, with no print events stored.
                if (orderObject.has("orderPrintEvents")) {
                    array = orderObject.getJSONArray("orderPrintEvents");
                    for (int i = 0; i < array.length(); i++) {
                        OrderPrintEventTableWelroRia
                                .parseBean(array.getJSONObject(i), AbstractBean.getDateFormat()).persist();
                    }
                }
                order.persist();
                listener.orderPulled(order);
            } else {
                listener.orderPulledFailed();
            }
        } catch (Exception ex) {
            // Any exception is logged and reported as a failure, including one thrown after some
            // child beans were already persisted.
            Log.e(GetOrderByNumberRequest.class.getSimpleName(), ex.toString(), ex);
            listener.orderPulledFailed();
        }
    }
}
