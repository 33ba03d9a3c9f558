package com.galmelor.poslib.interfaces.reports;

import com.galmelor.poslib.db.beans.CashReport;

/**
 * Told when a cashier's report has been started.
 */
public interface OnCashReportStartedListener {
    void onCashierReportStartedListener(CashReport cashierReport);
}
