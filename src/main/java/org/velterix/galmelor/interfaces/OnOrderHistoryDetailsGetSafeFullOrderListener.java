/*
 * Receives the result object produced by OrderHistoryDetailsGetSafeFullOrderTask through one
 * callback that carries whatever that result holds.
 */
package org.velterix.galmelor.interfaces;

import org.velterix.galmelor.tasks.OrderHistoryDetailsGetSafeFullOrderTask;

public interface OnOrderHistoryDetailsGetSafeFullOrderListener {
    void onGetSafeFullOrder(OrderHistoryDetailsGetSafeFullOrderTask.OrderHistoryDetailsGetSafeFullOrderTaskResult orderHistoryDetailsGetSafeFullOrderTaskResult);
}
