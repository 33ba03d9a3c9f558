package com.galmelor.poslib.interfaces;

/**
 * Told when the loyalty card's client may be added as the invoice client.
 */
public interface OnAddInvoiceLoyaltyCard {
    void onAddInvoiceLoyaltyCard();

    /**
     * The invoice client has been set on the order: the screen shows the order again.
     */
    void onUpdateOrderAfterAddInvoice();
}
