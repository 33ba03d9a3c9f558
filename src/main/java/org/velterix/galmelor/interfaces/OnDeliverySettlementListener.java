/*
 * Receives the LoadDeliverySettlementTask response that carries the loaded delivery settlement.
 */
package org.velterix.galmelor.interfaces;

import org.velterix.galmelor.tasks.LoadDeliverySettlementTask;

public interface OnDeliverySettlementListener {
	void onDeliverySettlementReceived(LoadDeliverySettlementTask.LoadDeliverySettlementTaskResponse response);
}
