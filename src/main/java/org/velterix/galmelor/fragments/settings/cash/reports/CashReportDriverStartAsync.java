/*
 * Starts a driver cash report on a background thread, first opening a driver shift report if none
 * is open for this driver. The requested start time is moved back to the first delivery the driver
 * took since their last finished driver report. Each report is obtained through a find-or-create
 * request to the server and then registered locally through BistroActivity. On an exception, or
 * when the server answers the driver request with status false, it shows the start dialog unless
 * one is already shown.
 */
package org.velterix.galmelor.fragments.settings.cash.reports;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReport.CashReportType;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.interfaces.OnCashReportStartedListener;
import org.welroria.generated.CashReportTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;

public class CashReportDriverStartAsync extends Thread {

    public final BistroActivity activity;
    public final OnCashReportStartedListener listener;
    public final User cashier;
    /**
     * Not final because run() may lower it to the earliest delivery found; the final value is also
     * passed to the fallback dialog.
     */
    public long startTime;
    public final GalmelorApplication app;

    public CashReportDriverStartAsync(BistroActivity activity, long startTime, User cashier, OnCashReportStartedListener listener, final GalmelorApplication app) {
        this.cashier = cashier;
        this.startTime = startTime;
        this.activity = activity;
        this.app = app;
        this.listener = listener;
    }

    /**
     * With a null listener, run() calls the startDriverReportOnly overload that takes no listener.
     */
    public CashReportDriverStartAsync(BistroActivity activity, long startTime, User cashier, final GalmelorApplication app) {
        this(activity, startTime, cashier, null, app);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void run() {
        try {
            CashReport.CashReportType cashierType = CashReport.CashReportType.driver;
            CashReportType shiftType = CashReportType.driver_shift;

            // Latest finished driver report of this driver, by end time; its end is the lower
            // bound when searching for deliveries not yet covered by a report.
            CashReport lastCashierReport = CashReportTableWelroRia.getFirst("active=1 AND type='" + cashierType + "' AND finished=1 AND ends_at IS NOT NULL AND cashier_id='" + cashier.getId() + "'", "ends_at DESC");

            if (lastCashierReport != null) {
                // Sorted by driver_took_at ascending, so element 0 is the earliest delivery taken
                // after both the last report's end and the global minimum creation time.
                List<Order> allDriverOrders = OrderTableWelroRia.get("active=1 AND driver_id='" + cashier.getId() + "' AND driver_took_at > " + lastCashierReport.getEndsAt().getTime() + " AND driver_took_at > " + CashReport.getMinCreatedAt().getTime(), "driver_took_at ASC", 1, 0);
                if (!allDriverOrders.isEmpty()) {
                    Order order = allDriverOrders.get(0);
                    // Start time only ever moves earlier: with a requested 10:00 and a first
                    // delivery taken at 09:40 the report starts at 09:40, while a delivery at
                    // 10:15 leaves it at 10:00.
                    if ((order.getDriverTookAt() != null) && (order.getDriverTookAt().getTime() < startTime))
                        startTime = order.getDriverTookAt().getTime();
                }
            } else {
                // Without any finished driver report, only the global minimum creation time bounds
                // the search.
                List<Order> allDriverOrders = OrderTableWelroRia.get("active=1 AND driver_id='" + cashier.getId() + "' AND driver_took_at > " + CashReport.getMinCreatedAt().getTime(), "driver_took_at ASC", 1, 0);
                if (!allDriverOrders.isEmpty()) {
                    Order order = allDriverOrders.get(0);
                    if ((order.getDriverTookAt() != null) && (order.getDriverTookAt().getTime() < startTime))
                        startTime = order.getDriverTookAt().getTime();
                }
            }

            // The shift request uses the same, possibly lowered, start time, and it is sent before
            // the driver report request.
            if (PBLDbUtils.getOpenReport(CashReportType.driver_shift, cashier, app) == null) {
                final CashReportStartRequest apiCall = new CashReportStartRequest(app, shiftType, cashier, startTime);
                final JSONObject response = apiCall.getResponseObject();

                // A false status throws, so the driver report is never requested and control drops
                // to the fallback dialog after the catch.
                if (response.getBoolean("status")) {
                    JSONObject cashReportJSON = response.getJSONObject("data");
                    UUID cashReportId = UUID.fromString(cashReportJSON.getString("id"));
                    Date startsAt = JSONParser.parseZuluDateTime(cashReportJSON.getString("starts_at"));

                    // The local shift is registered with the id and starts_at returned by the
                    // server, not with the requested start time.
                    BistroActivity.startDriverShiftReportOnly(app, cashier, new Date(startsAt.getTime()), cashReportId);
                } else {
                    throw new IllegalAccessException("Shift report not started");
                }
            }

            final CashReportStartRequest apiCall = new CashReportStartRequest(app, cashierType, cashier, startTime);
            final JSONObject response = apiCall.getResponseObject();

            if (response.getBoolean("status")) {
                JSONObject cashReportJSON = response.getJSONObject("data");
                UUID cashReportId = UUID.fromString(cashReportJSON.getString("id"));
                Date startsAt = JSONParser.parseZuluDateTime(cashReportJSON.getString("starts_at"));

                if (listener != null)
                    BistroActivity.startDriverReportOnly(app, listener, cashier, new Date(startsAt.getTime()), cashReportId);
                else
                    BistroActivity.startDriverReportOnly(app, cashier, new Date(startsAt.getTime()), cashReportId);

                // After a successful start, a start dialog left open by an earlier failed attempt
                // is dismissed.
                final CashReportStartDialog dialog = (CashReportStartDialog) activity.getSupportFragmentManager().findFragmentByTag(CashReportStartDialog.class.getSimpleName());
                if (dialog != null)
                    dialog.dismissAllowingStateLoss();
                // Returning here skips the fallback dialog below.
                return;
            }
        } catch (Exception e) {
            Log.e(CashReportDriverStartAsync.class.getName(), e.toString(), e);
        }
        // Reached after an exception or a false status; the destroyed check and the tag lookup
        // keep repeated failures from stacking several start dialogs.
        if (activity != null && !activity.isDestroyed()) {
            if (activity.getSupportFragmentManager().findFragmentByTag(CashReportStartDialog.class.getSimpleName()) == null) {
                final BistroDialogFragment cashReportStartDialog = CashReportStartDialog.getInstance(activity, startTime, cashier, listener, CashReport.CashReportType.driver);
                cashReportStartDialog.showAllowingStateLoss(activity.getSupportFragmentManager(), cashReportStartDialog.getClass().getSimpleName());
            }
        }
    }

}
