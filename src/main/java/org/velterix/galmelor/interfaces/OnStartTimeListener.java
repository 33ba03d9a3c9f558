/*
 * Parameterless callback signalling that a start time has been set.
 */
package org.velterix.galmelor.interfaces;

public interface OnStartTimeListener {
	public void onTimeStartSet();
}
