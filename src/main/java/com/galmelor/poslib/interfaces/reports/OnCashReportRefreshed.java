package com.galmelor.poslib.interfaces.reports;

import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.tasks.reports.CashReportState;

import java.util.List;

/**
 * Gets a refreshed cash report, its state, its child reports (null for types without any) and
 * whether the refresh was forced.
 */
public interface OnCashReportRefreshed {
    void onRefreshCompleted(CashReport cashReport, CashReportState state, List<CashReport> childReports, boolean forceRefresh);
}
