/*
 * A parameterless notification that the database has been updated.
 */
package org.velterix.galmelor.interfaces;

public interface OnDBUpdateListener {
	void onDBUpdated();
}
