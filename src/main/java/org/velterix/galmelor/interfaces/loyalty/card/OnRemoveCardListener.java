/*
 * Callback with separate success and failure outcomes for removing a loyalty card.
 */
package org.velterix.galmelor.interfaces.loyalty.card;

public interface OnRemoveCardListener {

    void onRemoveCardSuccess();
    void onRemoveCardFailure();
}
