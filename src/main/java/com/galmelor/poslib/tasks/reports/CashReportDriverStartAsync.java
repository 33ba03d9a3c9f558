/*
 * Opens a driver's cash report, together with the driver shift report it belongs to, by asking the
 * server and then mirroring the returned ids and start times in local CashReport rows. The static
 * entry points start the thread only when the user has no open driver report. run first moves
 * fromTime back to the earliest order the driver took since their last finished report. It then
 * requests a shift report if none is open, and then the driver report. On server refusal or any
 * exception, it hands control back to the activity's start dialog. The static helpers also check
 * whether an already open driver report began late enough to cover the driver's first taken order.
 */
package com.galmelor.poslib.tasks.reports;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.Delivery;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.Module;
import com.galmelor.poslib.interfaces.ActivityForResultInterface;
import com.galmelor.poslib.interfaces.reports.OnCashReportStartedListener;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.sync.requests.reports.CashReportStartRequest;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.welroria.generated.CashReportTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;

/**
 * Starts a driver cash report in a background thread.
 * Opens a driver shift report and a driver report on the server and stores them locally.
 */
public class CashReportDriverStartAsync extends Thread {

    public final ActivityForResultInterface activity;
    public final POSlibApp app;
    public final User user;
    /**
     * Not final because run may lower it to an earlier order pick-up time before sending it to the
     * server.
     */
    public long fromTime;
    public final OnCashReportStartedListener listener;

    /**
     * Returns true only when a new start thread was launched. An already open driver report for
     * the user means nothing is sent and false is returned.
     */
    public static boolean startDriverReportOnline(final POSlibApp app, final ActivityForResultInterface activity,
                                                  final long fromTime, final User user) {
        final CashReport currentDriverReport = PBLDbUtils.getOpenReport(CashReport.CashReportType.driver, user, app);
        if (currentDriverReport == null) {
            new CashReportDriverStartAsync(activity, fromTime, user, null, app).start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * An open driver report is returned only if checkDeliveryOrders accepts it. Otherwise the
     * caller gets null, just as when no report is open or the user is null.
     */
    public static CashReport getDriverReportStarted(final User user, final POSlibApp app) {
        if (user == null) {
            return null;
        }
        final CashReport previousDriverReport = PBLDbUtils.getOpenReport(CashReport.CashReportType.driver, user, app);
        if (previousDriverReport != null) {
            if (!checkDeliveryOrders(user, previousDriverReport, app.getTerminalShortId())) {
                return null;
            }
            return previousDriverReport;
        }
        return null;
    }

    /**
     * Checks that the first order the driver took after the last finished report
     * was not taken before the start of the given report.
     *
     * @return false if such an order was taken before the report started
     */
    public static boolean checkDeliveryOrders(final User user, final CashReport previousReport, final String tabletPK) {
        // The cut-off starts as null and stays null when neither a finished driver report for this
        // user nor any finished driver shift exists. The shift lookup has no cashier filter, so a
        // shift ended by any user counts.
        Date from = null;
        final CashReport lastUserOpenedReport = CashReportTableWelroRia
                .getFirst("active=1 AND type='" + CashReport.CashReportType.driver +
                          "' AND finished=1 AND ends_at IS NOT NULL AND cashier_id='" + user.getId() + "'", "ends_at DESC");
        final CashReport lastOpenedDriverShift = CashReportTableWelroRia
                .getFirst("active=1 AND type='" + CashReport.CashReportType.driver_shift +
                          "' AND finished=1 AND ends_at IS NOT NULL", "ends_at DESC");
        // use the later end date of the last driver shift and the last driver report
        if (lastOpenedDriverShift != null && lastUserOpenedReport != null) {
            // Takes the later of the two end times. For example, a shift that ended at 9000 and a
            // driver report that ended at 7000 give a cut-off of 9000.
            from = lastOpenedDriverShift.getEndsAt().getTime() >= lastUserOpenedReport.getEndsAt().getTime() ?
                   lastOpenedDriverShift.getEndsAt() : lastUserOpenedReport.getEndsAt();
        } else if (lastOpenedDriverShift != null) {
            from = lastOpenedDriverShift.getEndsAt();
        } else if (lastUserOpenedReport != null) {
            from = lastUserOpenedReport.getEndsAt();
        }

        if (from != null) {
            // Fetches at most one order, the earliest one this driver took after both the cut-off
            // and the global minimum creation time.
            final List<Order> orders = OrderTableWelroRia
                    .get("active=1 AND driver_id='" + user.getId() + "' AND driver_took_at > " + from.getTime() +
                         " AND driver_took_at > " + CashReport.getMinCreatedAt().getTime(), "driver_took_at ASC", 1, 0);

            if (!orders.isEmpty()) {
                final Order order = orders.get(0);
                // Rejects the open report when that first order was taken before the report
                // started. For example, an order taken at 1500 against a report starting at 2000
                // gives false, while one taken at 2500 passes.
                if (order.getDriverTookAt() != null && order.getDriverTookAt().getTime() < previousReport.getStartsAt().getTime()) {
                    return false;
                }
            }
        } else {
            // With no cut-off, only the global minimum creation time bounds the search. The same
            // earliest-order test then applies.
            final List<Order> orders = OrderTableWelroRia
                    .get("active=1 AND driver_id='" + user.getId() + "' AND driver_took_at > " +
                         CashReport.getMinCreatedAt().getTime(), "driver_took_at ASC", 1, 0);

            if (!orders.isEmpty()) {
                final Order order = orders.get(0);
                if (order.getDriverTookAt() != null && order.getDriverTookAt().getTime() < previousReport.getStartsAt().getTime()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * This is the same as the overload above, but the listener is handed on so it receives the
     * created report once the server accepts it.
     */
    public static boolean startDriverReportOnline(final POSlibApp app, final ActivityForResultInterface activity,
                                                  final OnCashReportStartedListener listener, final long fromTime, final User user) {
        final CashReport currentDriverReport = PBLDbUtils.getOpenReport(CashReport.CashReportType.driver, user, app);
        if (currentDriverReport == null) {
            new CashReportDriverStartAsync(activity, fromTime, user, listener, app).start();
            return true;
        } else {
            return false;
        }
    }

    public CashReportDriverStartAsync(final ActivityForResultInterface activity, final long fromTime,
                               final User user, final POSlibApp app) {
        this(activity, fromTime, user, null, app);
    }

    public CashReportDriverStartAsync(final ActivityForResultInterface activity, final long fromTime,
                               final User user, final OnCashReportStartedListener listener, final POSlibApp app) {
        this.user = user;
        this.fromTime = fromTime;
        this.activity = activity;
        this.app = app;
        this.listener = listener;
    }

    public final void ensureDriverReport(final User user, final Date date, final UUID serverId) {
        getOrCreateDriverReport(user, date, serverId);
    }

    public final CashReport getOrCreateDriverReport(final User user, final Date date, final UUID serverId) {
        // A local report already carrying the server id is reused as is, so a repeated start with
        // the same id creates no duplicate row.
        final CashReport cashReport = CashReportTableWelroRia.getCashReport(serverId);
        if (cashReport != null) {
            return cashReport;
        }

        final CashReport.CashReportType type = CashReport.CashReportType.driver;
        // If the user already has some open driver report, that one is returned even though its id
        // differs from serverId.
        CashReport report = PBLDbUtils.getOpenReport(type, user, app);

        if (report == null) {
            report = new CashReport(serverId);
            report.setActive(true);
            report.setFinished(false);
            report.setStartsAt(date);
            report.setCreatedAt(date);
            report.setCashierName(PBLUtils.getUserFullName(user));
            // The new report starts empty, with every money field and the order count at zero, and
            // is stored using the server's start time.
            report.setInitialValue(0.0);
            report.setCashier(user);
            report.setTerminalId(app.getTerminalShortId());
            report.setFinalValue(0.0);
            report.setIncome(0.0);
            report.setOrdersCount(0);
            report.setType(type);
            report.setCounted(0.0);
            report.setComment("");
            report.setEntries(new LinkedList<>());
            report.persistWithTime(date);

            // The vanseller module also requests the current delivery for this user, location and
            // start time. The returned value is discarded.
            if (Preferences.getPreferences().getModule() == Module.vanseller.getIndex()) {
                Delivery.getCurrentDelivery(user, app.getCurrentLocation(), date);
            }

        }
        return report;
    }

    public final void notifyStarted(final OnCashReportStartedListener listener, final User user, final Date date, final UUID serverId) {
        // Runs on this background thread, so the listener is called off the main thread.
        listener.onCashierReportStartedListener(getOrCreateDriverReport(user, date, serverId));
    }

    public final void ensureDriverShiftReport(final User user, final Date date, final UUID serverId) {
        createDriverShiftReport(user, date, serverId);
    }

    public final void createDriverShiftReport(final User user, final Date date, final UUID serverId) {
        // Unlike the driver report, nothing is returned. The method only makes sure a matching
        // open shift row exists locally.
        final CashReport cashReport = CashReportTableWelroRia.getCashReport(serverId);
        if (cashReport != null) {
            return;
        }

        final CashReport.CashReportType type = CashReport.CashReportType.driver_shift;
        // An existing open shift found for the user is kept, and no new row is created.
        CashReport report = PBLDbUtils.getOpenReport(type, user, app);
        if (report == null) {
            report = new CashReport(serverId);
            report.setActive(true);
            report.setFinished(false);
            report.setStartsAt(date);
            report.setCreatedAt(date);
            report.setCashierName(PBLUtils.getUserFullName(user));
            report.setInitialValue(0.0);
            report.setCashier(user);
            report.setTerminalId(app.getTerminalShortId());
            report.setFinalValue(0.0);
            report.setIncome(0.0);
            report.setOrdersCount(0);
            report.setType(type);
            report.setCounted(0.0);
            report.setComment("");
            report.setEntries(new LinkedList<>());
            report.persistWithTime(date);
        }
    }

    /**
     * Starts the driver shift and driver reports on the server; opens the start dialog on failure.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void run() {
        try {
            // move the start time back to the first order the driver took after the last finished driver report
            final CashReport.CashReportType type = CashReport.CashReportType.driver;
            // Looks up the user's most recently ended finished driver report to bound the search
            // for earlier pick-ups.
            final CashReport lastDriverReport = CashReportTableWelroRia
                    .getFirst("active=1 AND type='" + type +
                              "' AND finished=1 AND ends_at IS NOT NULL AND cashier_id='" + user.getId() + "'", "ends_at DESC");

            if (lastDriverReport != null) {
                final List<Order> orders = OrderTableWelroRia
                        .get("active=1 AND driver_id='" + user.getId() + "' AND driver_took_at > " +
                             lastDriverReport.getEndsAt().getTime() + " AND driver_took_at > " +
                             CashReport.getMinCreatedAt().getTime(), "driver_took_at ASC", 1, 0);

                if (!orders.isEmpty()) {
                    final Order order = orders.get(0);
                    // fromTime only ever moves earlier. For example, with fromTime 5000 and the
                    // first order taken at 4200, the report is requested from 4200. A first order
                    // taken at 6000 leaves it at 5000.
                    if (order.getDriverTookAt() != null && order.getDriverTookAt().getTime() < fromTime) {
                        fromTime = order.getDriverTookAt().getTime();
                    }
                }
            } else {
                // With no finished driver report, the earliest order taken since the global
                // minimum creation time is used instead.
                final List<Order> orders = OrderTableWelroRia
                        .get("active=1 AND driver_id='" + user.getId() + "' AND driver_took_at > " +
                             CashReport.getMinCreatedAt().getTime(), "driver_took_at ASC", 1, 0);

                if (!orders.isEmpty()) {
                    final Order order = orders.get(0);
                    if (order.getDriverTookAt() != null && order.getDriverTookAt().getTime() < fromTime) {
                        fromTime = order.getDriverTookAt().getTime();
                    }
                }
            }

            // start a driver shift report on the server if none is open locally
            CashReport.CashReportType localtype = CashReport.CashReportType.driver_shift;
            // A shift report is requested only when none is open locally. If the server refuses
            // it, the driver report is still requested below.
            CashReport driverShiftCashReport = PBLDbUtils.getOpenReport(localtype, user, app);
            if (driverShiftCashReport == null) {
                CashReportStartRequest cashReportStartRequest = new CashReportStartRequest(app, localtype, user, fromTime);
                final JSONObject response = cashReportStartRequest.getResponseObject();
                if (response.getBoolean("status")) {
                    final JSONObject jsonResponseData = response.getJSONObject("data");
                    final UUID serverId = UUID.fromString(jsonResponseData.getString("id"));
                    final Date date = JSONParser.parseZuluDateTime(jsonResponseData.getString("starts_at"));
                    // A new Date with the same instant is stored, rather than the parsed object
                    // itself.
                    ensureDriverShiftReport(user, new Date(date.getTime()), serverId);
                }
            }

            // The driver report uses the possibly lowered fromTime.
            final CashReportStartRequest request = new CashReportStartRequest(app, type, user, fromTime);
            final JSONObject response = request.getResponseObject();
            if (response.getBoolean("status")) {
                final JSONObject jsonResponseData = response.getJSONObject("data");
                final UUID serverId = UUID.fromString(jsonResponseData.getString("id"));
                final Date date = JSONParser.parseZuluDateTime(jsonResponseData.getString("starts_at"));
                // With a listener, the report is created or found and handed to it. Without one,
                // it is only made sure to exist locally.
                if (listener != null) {
                    notifyStarted(listener, user, new Date(date.getTime()), serverId);
                } else {
                    ensureDriverReport(user, new Date(date.getTime()), serverId);
                }
                activity.closeCashReportStartDialog();
            } else {
                // On refusal the dialog is reopened with the adjusted fromTime, the user and the
                // listener, so a retry starts from the same point.
                activity.openCashReportStartDialog(fromTime, user, listener, CashReport.CashReportType.driver);
            }
        } catch (Exception e) {
            // Any failure, whether network, a missing JSON key, a bad UUID or a date parse error,
            // is logged and falls back to the start dialog, just like a server refusal.
            Log.e(CashReportDriverStartAsync.class.getName(), e.toString(), e);
            activity.openCashReportStartDialog(fromTime, user, listener, CashReport.CashReportType.driver);
        }
    }

    public static CashReport getDriverShiftReportStarted(final POSlibApp app) {
        // The lookup passes no user, unlike every other getOpenReport call here.
        return PBLDbUtils.getOpenReport(CashReport.CashReportType.driver_shift, null, app);
    }
}
