package org.velterix.galmelor.interfaces;

import android.content.Intent;

import com.galmelor.poslib.interfaces.BaseOrderActivityInterface;
import com.galmelor.poslib.interfaces.BistroActivityInterface;

import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardAddPointsAsyncTask;

/**
 * Extends BistroActivityInterface with order removal by item: the order screen that removes a
 * line sends and redraws the order (BaseOrderActivityInterface), tells the user and the other
 * screens.
 */
public interface OnRemoveOrderItemListener extends BistroActivityInterface, BaseOrderActivityInterface {
    void onRemoveOrderByOrderItem();
    /**
     * Hands the listener the running add-points task so it can track it.
     */
    void setLoyaltyCardAddPointsAsyncTask(LoyaltyCardAddPointsAsyncTask currentAddPointsAsyncTask);

    void showToast(int resId, int duration, Object... formatArgs);

    void sendBroadcast(Intent intent);
}
