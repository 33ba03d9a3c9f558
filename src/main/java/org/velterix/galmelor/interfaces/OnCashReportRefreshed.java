/*
 * Callback that receives a finished cash report refresh: the current report, its state, the full
 * report list and whether report fragments should reload.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.CashReport;

import java.util.List;

import org.velterix.galmelor.fragments.settings.cash.reports.CashReportAbstractFragment;

public interface OnCashReportRefreshed {
    void onRefreshCompleted(CashReport cashReport, CashReportAbstractFragment.CashReportState state, List<CashReport> cashReportList, boolean reloadCashReportFragments);
}
