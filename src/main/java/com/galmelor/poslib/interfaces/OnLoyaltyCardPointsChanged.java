package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.LoyaltyCard;
import java.util.UUID;

/**
 * Result of changing a loyalty card's points.
 */
public interface OnLoyaltyCardPointsChanged {
    void onPointsChanged(LoyaltyCard card, UUID transactionId);

    void onPointsChangedError();

    void onPointsNotChanged(String errorMessage, double amount);
}
