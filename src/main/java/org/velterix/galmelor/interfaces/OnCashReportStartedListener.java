/*
 * Callback that receives the CashReport once a cash report has been started.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.CashReport;

public interface OnCashReportStartedListener {
    public void onCashierReportStartedListener(CashReport cashReport);
}
