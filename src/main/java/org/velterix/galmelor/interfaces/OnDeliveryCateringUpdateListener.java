/*
 * Three parameterless refresh requests: the note, the driver info and the predicted time info.
 */
package org.velterix.galmelor.interfaces;

public interface OnDeliveryCateringUpdateListener {
	void onNoteRefresh();
	void onDriverInfoRefresh();
	void onPredictedTimeInfoRefresh();
}
