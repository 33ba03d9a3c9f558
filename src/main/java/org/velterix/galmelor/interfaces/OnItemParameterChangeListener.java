/*
 * Reports that a named parameter changed to a new double value.
 */
package org.velterix.galmelor.interfaces;

public interface OnItemParameterChangeListener {
	void onParameterChanges(String parameter, double newValue);
}
