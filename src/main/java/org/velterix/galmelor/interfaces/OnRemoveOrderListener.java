/*
 * Receives the user who confirmed an order removal and provides a setter for the current loyalty
 * card revert-payment task.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.User;

import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardRevertPaymentAsyncTask;

public interface OnRemoveOrderListener {
    void onRemoveOrderConfirmed(User user);
    void setLoyaltyCardRevertPaymentAsyncTask(LoyaltyCardRevertPaymentAsyncTask currentRevertPaymentAsyncTask);
}
