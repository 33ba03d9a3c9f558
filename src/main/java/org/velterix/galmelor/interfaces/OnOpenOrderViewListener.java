/*
 * Extends the base open-order view callbacks with access to the current order, the application and
 * the order activity, plus handlers for clicks on an order's remove, status and target controls.
 */
package org.velterix.galmelor.interfaces;

import android.view.View;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.interfaces.OnBaseOpenOrderViewListener;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;

public interface OnOpenOrderViewListener extends OnBaseOpenOrderViewListener {
    Order getCurrentOrder();
    GalmelorApplication getApp();
    BaseOrderActivity getBaseOrderActivity();

    /**
     * The boolean queries here let a view ask its host how to treat and show a given order.
     */
    boolean isMyOrder(Order order);
    void onKitchenAlertClicked();
    void onRemoveOrderClicked(View view, Order order);
    void onOrderStatusClicked(View view, Order order);
    boolean shouldShowAlertsRed();
    void onOrderTargetClicked(View view, Order order);
    boolean areAllOrdersShown();
}
