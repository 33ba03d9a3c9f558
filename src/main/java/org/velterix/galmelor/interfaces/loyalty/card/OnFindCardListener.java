/*
 * Callback for a card lookup: success carries the card, failure carries the scanned barcode
 * container, and a separate finish signal is declared.
 */
package org.velterix.galmelor.interfaces.loyalty.card;

import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.helpers.ScannedBarcodeTypeContainer;

public interface OnFindCardListener {

    void onFindSuccess(LoyaltyCard card);
    void onFindFailure(ScannedBarcodeTypeContainer container);
    void onFindFinish();
}
