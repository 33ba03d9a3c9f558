/*
 * Receives the order history once it is loaded, as a LoadOrderHistoryTaskResponse.
 */
package org.velterix.galmelor.interfaces;

import org.velterix.galmelor.tasks.LoadOrderHistoryTaskResponse;

public interface OnLoadOrderHistoryTaskListener {
	void onHistoryLoaded(LoadOrderHistoryTaskResponse historyResponse);
}
