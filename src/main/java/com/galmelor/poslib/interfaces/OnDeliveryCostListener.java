package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.helpers.DeliveryCostContainer;

/**
 * Gets the delivery cost computed for an address.
 */
public interface OnDeliveryCostListener {
    void onDeliveryCostSuccess(DeliveryCostContainer deliveryCostContainer);

    void onDeliveryCostFailed(String message);

    void onDeliveryCostTooFar();
}
