/*
 * Receives the LoadOrdersTask result once the orders have been loaded.
 */
package org.velterix.galmelor.interfaces;

import org.velterix.galmelor.tasks.LoadOrdersTask;

public interface OnLoadOrdersListener {
	void onLoadOrdersListener(LoadOrdersTask.LoadOrdersResult loadOrdersResult);
}
