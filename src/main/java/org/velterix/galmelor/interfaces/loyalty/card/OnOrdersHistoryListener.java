/*
 * Callback that receives, on success, a loyalty card's order history container together with the
 * application object; no failure callback is declared.
 */
package org.velterix.galmelor.interfaces.loyalty.card;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.utils.helpers.loyalty.card.LoyaltyCardOrdersHistoryContainer;

public interface OnOrdersHistoryListener {

    void onOrdersHistorySuccess(LoyaltyCardOrdersHistoryContainer container, GalmelorApplication application);
}
