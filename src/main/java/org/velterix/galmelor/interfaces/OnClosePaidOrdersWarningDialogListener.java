/*
 * A confirmation callback from the close-paid-orders warning, carrying the set of
 * ClosePaidOrdersTask options that were chosen.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.tasks.ClosePaidOrdersTask;

import java.util.Set;

public interface OnClosePaidOrdersWarningDialogListener {
	void onClosePaidOrdersConfirmed(Set<ClosePaidOrdersTask.ClosePaidOrdersOptions> options);
}
