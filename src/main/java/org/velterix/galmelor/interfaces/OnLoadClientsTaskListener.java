/*
 * Receives the loaded clients and tells the loader whether to order them by name.
 */
package org.velterix.galmelor.interfaces;

import org.velterix.galmelor.utils.handlers.LoadClientsTaskResponse;

public interface OnLoadClientsTaskListener {
	void onClientsLoaded(LoadClientsTaskResponse clients);
	boolean orderByName();
}
