package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.interfaces.BistroActivityInterface;

import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardAddPointsAsyncTask;

/**
 * Extends BistroActivityInterface with order removal by item.
 */
public interface OnRemoveOrderItemListener extends BistroActivityInterface {
    void onRemoveOrderByOrderItem();
    /**
     * Hands the listener the running add-points task so it can track it.
     */
    void setLoyaltyCardAddPointsAsyncTask(LoyaltyCardAddPointsAsyncTask currentAddPointsAsyncTask);
}
