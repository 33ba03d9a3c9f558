/*
 * Callback that receives the loyalty card and the UUID of the cart that card paid.
 */
package org.velterix.galmelor.interfaces.emenu;

import com.galmelor.poslib.db.beans.LoyaltyCard;

import java.util.UUID;

public interface OnCartPayByLoyaltyCard {

    void onCartPaidByLoyaltyCard(LoyaltyCard loyaltyCard, UUID cartUuid);
}
