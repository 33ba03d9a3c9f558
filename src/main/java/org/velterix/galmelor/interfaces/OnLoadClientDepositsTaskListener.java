/*
 * Receives client deposits in the same LoadClientsTaskResponse type that is used for loading
 * clients.
 */
package org.velterix.galmelor.interfaces;

import org.velterix.galmelor.utils.handlers.LoadClientsTaskResponse;

public interface OnLoadClientDepositsTaskListener {
	void onClientDepositsLoaded(LoadClientsTaskResponse clientDeposits);
}
