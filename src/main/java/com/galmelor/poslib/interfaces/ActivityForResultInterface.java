package com.galmelor.poslib.interfaces;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.helpers.activityresult.OnActivityCancel;
import com.galmelor.poslib.helpers.activityresult.OnActivitySuccess;
import com.galmelor.poslib.interfaces.reports.OnCashReportStartedListener;

/**
 * A screen that starts other screens for a result and opens shift reports.
 */
public interface ActivityForResultInterface {
    POSlibApp getApp();

    Handler getHandler();

    User getCurrentCashier();

    boolean isDestroyed();

    void handleOpenReportShift(Intent data, OnCashReportStartedListener listener);

    void openCashReportStartDialog(long startTime, User cashier, OnCashReportStartedListener listener, CashReport.CashReportType shiftType);

    void closeCashReportStartDialog();

    void openActivityForResult(Intent intent, Class<?> activityClass, OnActivitySuccess onActivitySuccess);

    void openActivityForResult(Intent intent, Class<?> activityClass, OnActivitySuccess onActivitySuccess, OnActivityCancel onActivityCancel);

    void openActivityForResult(String action, Class<?> activityClass, Bundle bundle, OnActivitySuccess onActivitySuccess);

    void openActivityForResult(String action, Class<?> activityClass, Bundle bundle, OnActivitySuccess onActivitySuccess, OnActivityCancel onActivityCancel);
}
