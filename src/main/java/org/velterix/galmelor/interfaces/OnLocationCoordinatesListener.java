/*
 * The outcome of a coordinates lookup: a Location on success, and nothing on failure.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Location;

public interface OnLocationCoordinatesListener {
	void onSuccess(Location location);
	void onFailed();
}
