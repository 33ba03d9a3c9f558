/*
 * Callback that delivers a fetched list of loyalty cards, or signals that the fetch failed.
 */
package org.velterix.galmelor.interfaces.loyalty.card;

import com.galmelor.poslib.db.beans.LoyaltyCard;

import java.util.List;

public interface OnCardListPulledListener {

    void onCardListPulled(List<LoyaltyCard> loyaltyCardList);
    void onCardListPulledFailed();
}
