package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.LoyaltyCard;

/**
 * The choices of the loyalty-card payment error dialog: pay with the card anyway, or show it. The
 * object is the payment's own data, passed through the dialog unchanged.
 */
public interface OnLoyaltyCardErrorPayment {
    void payByLoyaltyCard(LoyaltyCard loyaltyCard, Object objectToPass);

    void showLoyaltyCard(Object objectToPass);
}
