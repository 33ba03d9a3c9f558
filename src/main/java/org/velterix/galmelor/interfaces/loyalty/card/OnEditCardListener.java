/*
 * Callback with separate success and failure results for creating a loyalty card and for editing
 * one; each success carries the card.
 */
package org.velterix.galmelor.interfaces.loyalty.card;

import com.galmelor.poslib.db.beans.LoyaltyCard;

public interface OnEditCardListener {

    void onCreateCardSuccess(LoyaltyCard loyaltyCard);
    void onCreateCardFailure();

    void onEditCardSuccess(LoyaltyCard loyaltyCard);
    void onEditCardFailure();
}
