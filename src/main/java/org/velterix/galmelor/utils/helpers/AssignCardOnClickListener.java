/*
 * Passes its loyalty card to the host activity's assignLoyaltyCardToOrder on click, testing the
 * activity against two concrete activity types; a click in any other kind of activity does
 * nothing.
 */
package org.velterix.galmelor.utils.helpers;

import android.app.Activity;
import android.view.View;

import com.galmelor.poslib.db.beans.LoyaltyCard;

import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.activities.tm.TMClientsActivity;

public class AssignCardOnClickListener implements View.OnClickListener {
    /**
     * Both fields are public and not final, so a listener's card and activity can be replaced
     * after it is built.
     */
    public LoyaltyCard loyaltyCard;
    public Activity activity;

    public AssignCardOnClickListener(LoyaltyCard loyaltyCard, Activity activity) {
        this.loyaltyCard = loyaltyCard;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity instanceof ClientsPopupActivity) {
            ((ClientsPopupActivity) activity).assignLoyaltyCardToOrder(loyaltyCard);
        } else if (activity instanceof TMClientsActivity) {
            ((TMClientsActivity) activity).assignLoyaltyCardToOrder(loyaltyCard);
        }
    }
}
