/*
 * Parameterless callback signalling that a stop time has been set.
 */
package org.velterix.galmelor.interfaces;

public interface OnStopTimeListener {
	public void onTimeStopSet();
}
