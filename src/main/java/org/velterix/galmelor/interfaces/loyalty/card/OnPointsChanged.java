/*
 * Callback for loyalty point changes: success with card and transaction id, a message when
 * unchanged, or an error.
 */
package org.velterix.galmelor.interfaces.loyalty.card;

import com.galmelor.poslib.db.beans.LoyaltyCard;

import java.util.UUID;

public interface OnPointsChanged {
    public void onPointsChanged(LoyaltyCard card, UUID transactionId);

    public void onPointsNotChanged(String message);

    public void onPointsChangedError();
}
