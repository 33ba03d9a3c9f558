/*
 * Starts cashier, shift and tablet cash reports for a point-of-sale terminal, and decides whether
 * an already open report still covers the recorded payments. The static start methods look for an
 * open shift report. They then either go through a pattern-lock permission screen or launch this
 * thread. The thread moves the start time back to the first payment not covered by a finished
 * report, asks the server to open the shift report (when shiftType is set) and then the cashier
 * report, and stores them locally under the ids the server returns. On an exception or a false
 * status, the thread reopens the start dialog through the activity interface.
 */
package com.galmelor.poslib.tasks.reports;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.interfaces.ActivityForResultInterface;
import com.galmelor.poslib.interfaces.reports.OnCashReportStartedListener;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.sync.requests.reports.CashReportStartRequest;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.welroria.generated.CashReportTableWelroRia;
import org.welroria.generated.PaymentTableWelroRia;

/**
 * One instance carries out one start sequence in run; the fields hold the inputs for that
 * sequence.
 */
public class CashReportStartAsync extends Thread {
    /**
     * Report type sent in the second server request, the one whose result is stored through
     * getOrCreateCashierReport.
     */
    public final CashReport.CashReportType cashierType;
    /**
     * When null, run skips the shift request entirely and only the cashier report is requested.
     */
    public final CashReport.CashReportType shiftType;
    public final User user;
    /**
     * run calls closeCashReportStartDialog and openCashReportStartDialog on this without a null
     * check, although the warning post does check for null.
     */
    public final ActivityForResultInterface activity;
    /**
     * May be null; its presence picks which startCashierReportOnly overload run uses.
     */
    public final OnCashReportStartedListener listener;
    public final POSlibApp app;
    /**
     * Not final because run lowers it to the earliest uncovered payment; the lowered value goes to
     * the server request and to the reopened dialog.
     */
    public long startTime;

    public CashReportStartAsync(ActivityForResultInterface afri, long startTime, User user, OnCashReportStartedListener listener, CashReport.CashReportType cashierType, CashReport.CashReportType shiftType, POSlibApp app) {
        this.user = user;
        this.startTime = startTime;
        this.cashierType = cashierType;
        this.shiftType = shiftType;
        this.activity = afri;
        this.app = app;
        this.listener = listener;
    }

    /**
     * Same as the main constructor with a null listener.
     */
    public CashReportStartAsync(ActivityForResultInterface afri, long startTime, User user, CashReport.CashReportType cashierType, CashReport.CashReportType shiftType, POSlibApp app) {
        this(afri, startTime, user, null, cashierType, shiftType, app);
    }

    /**
     * Returns false only when the user has an active payment after the latest finished boundary
     * that is earlier than the open report's start. For example, with a cutoff of 1000, report
     * start 1500 and first payment 1200, it returns false because the report misses that sale. It
     * returns true when there is no such payment or the payment falls at or after the start.
     */
    public static boolean checkOrders(User user, CashReport report, String terminalShortId) {

        // Latest finished cashier report of this user, latest finished shift of any terminal, and
        // latest finished tablet report of this terminal, each ordered by ends_at descending.
        CashReport lastCashier = CashReportTableWelroRia.getFirst("active=1 AND type='" +
                CashReport.CashReportType.cashier + "' AND finished=1 AND ends_at IS NOT NULL AND cashier_id='" + user.getId() + "'", "ends_at DESC");
        CashReport lastShift = CashReportTableWelroRia.getFirst("active=1 AND type='" +
                CashReport.CashReportType.shift + "' AND finished=1 AND ends_at IS NOT NULL", "ends_at DESC");
        CashReport lastTablet = CashReportTableWelroRia.getFirst("active=1 AND type='" +
                CashReport.CashReportType.tablet + "' AND finished=1 AND ends_at IS NOT NULL AND terminal_short_id='" + terminalShortId + "'", "ends_at DESC");
        // A tablet report that ended later than the last shift takes the shift's place as the
        // boundary.
        if (lastTablet != null && lastShift != null)
            if (lastTablet.getEndsAt().after(lastShift.getEndsAt())) {
                lastShift = lastTablet;
            }
        // The cutoff is the later end of the boundary shift and the user's last cashier report, or
        // whichever one exists; it stays null when neither exists.
        Date cashierEndsAt = null;
        if (lastShift != null && lastCashier != null) {
            cashierEndsAt = lastShift.getEndsAt();
            if (cashierEndsAt.getTime() < lastCashier.getEndsAt().getTime())
                cashierEndsAt = lastCashier.getEndsAt();
        } else if (lastShift != null)
            cashierEndsAt = lastShift.getEndsAt();
        else if (lastCashier != null)
            cashierEndsAt = lastCashier.getEndsAt();
        List<Payment> res;
        if (cashierEndsAt != null) {
            // Results are in ascending created_at order, so element 0 is the earliest payment;
            // getMinCreatedAt is a floor applied in both branches.
            res = PaymentTableWelroRia.get("active=1 AND cashier_id='" + user.getId() + "' AND created_at > " + cashierEndsAt.getTime() + " AND created_at > " + CashReport.getMinCreatedAt().getTime(), "created_at ASC", 1, 0);
            if (res.isEmpty()) {
                return true;
            }
        } else {
            res = PaymentTableWelroRia.get("active=1 AND cashier_id='" + user.getId() + "' AND created_at > " + CashReport.getMinCreatedAt().getTime(), "created_at ASC", 1, 0);
            if (res.isEmpty()) {
                return true;
            }
        }

        // res is non-empty here because both branches return on empty.
        Payment payment = res.get(0);

        if (payment.getCreatedAt().getTime() < report.getStartsAt().getTime()) return false;
        else return true;

    }

    /**
     * Shift version of checkOrders: it counts payments by any cashier and uses no cashier cutoff.
     * When no finished shift or tablet report exists, it returns true without looking at payments.
     */
    public static boolean checkShiftOrders(CashReport report, String terminalShortId) {
        CashReport lastShift = CashReportTableWelroRia.getFirst("active=1 AND type='" +
                CashReport.CashReportType.shift + "' AND finished=1 AND ends_at IS NOT NULL", "ends_at DESC");
        CashReport lastTablet = CashReportTableWelroRia.getFirst("active=1 AND type='" +
                CashReport.CashReportType.tablet + "' AND finished=1 AND ends_at IS NOT NULL AND terminal_short_id='" + terminalShortId + "'", "ends_at DESC");
        if (lastTablet != null && lastShift != null)
            if (lastTablet.getEndsAt().after(lastShift.getEndsAt())) {
                lastShift = lastTablet;
            }
        if (lastShift != null) {
            List<Payment> res = PaymentTableWelroRia.get("active=1 AND created_at > " + lastShift.getEndsAt().getTime() +
                    " AND created_at > " + CashReport.getMinCreatedAt().getTime(), "created_at ASC", 1, 0);
            if (!res.isEmpty()) {
                Payment payment = res.get(0);
                if (payment.getCreatedAt().getTime() < report.getStartsAt().getTime())
                    return false;
            }
        }
        return true;
    }


    /**
     * A null user yields null; an open cashier report is returned only when checkOrders accepts
     * it.
     */
    public static CashReport getCashierReportStarted(User user, POSlibApp app) {
        if (user == null) {
            return null;
        }
        CashReport lastCashier = PBLDbUtils.getOpenReport(CashReport.CashReportType.cashier, user, app);
        if (lastCashier != null) {
            if (checkOrders(user, lastCashier, app.getTerminalShortId())) {
                return lastCashier;
            }
        }
        return null;
    }

    /**
     * The open shift report is returned only if checkShiftOrders finds no earlier uncovered
     * payment.
     */
    public static CashReport getShiftReportStarted(POSlibApp app) {
        CashReport lastShift = PBLDbUtils.getOpenReport(CashReport.CashReportType.shift, null, app);
        if (lastShift != null) {
            if (checkShiftOrders(lastShift, app.getTerminalShortId())) {
                return lastShift;
            }
        }
        return null;
    }

    /**
     * Unlike the cashier and shift lookups, an open tablet report is returned without any payment
     * check.
     */
    public static CashReport getTabletReportStarted(POSlibApp app) {
        CashReport lastTabletReport = PBLDbUtils.getOpenReport(CashReport.CashReportType.tablet, null, app);
        if (lastTabletReport != null) {
            return lastTabletReport;
        } else {
            return null;
        }
    }

    /**
     * Both overloads simply delegate to startShiftAndCashierReport, so a cashier start always
     * checks the shift first.
     */
    public static boolean startCashierReport(POSlibApp app, ActivityForResultInterface afri, User user, long startTime) {
        return startShiftAndCashierReport(app, afri, startTime, user);
    }

    public static boolean startCashierReport(POSlibApp app, ActivityForResultInterface afri, OnCashReportStartedListener listener, User user, long startTime) {
        return startShiftAndCashierReport(app, afri, listener, startTime, user);
    }

    /**
     * This method for the combined cashier and shift report
     */
    public static boolean startShiftAndCashierReport(POSlibApp app, ActivityForResultInterface afri, long startTime, User user) {
        // A null result means no open shift, or an open shift that misses earlier payments; both
        // cases start a new shift together with the cashier report.
        final CashReport report = getShiftReportStarted(app);
        if (report == null) {
            // When permission is required, the user and start time travel as intent extras, and
            // the pattern screen's result is handed to handleOpenReportShift with no listener. The
            // method returns true because the start is pending.
            if (app.shouldAskForPermission("open_shift_report", "CashReport")) {
                Intent intent = LockPatternActivity.getOpeningIntent(afri,
                        app.getString(R.string.pattern_operation_open_shift_reports),
                        null,
                        "open_shift_report",
                        "CashReport",
                        app.getString(R.string.pattern_operation_open_shift_reports));
                intent.putExtra("bundle_user_open_report", user);
                intent.putExtra("bundle_start_time", startTime);
                afri.openActivityForResult(intent, LockPatternActivity.class, response -> afri.handleOpenReportShift(response, null));
                return true;
            } else {
                // The counter is reset before the thread starts; the thread requests both the
                // shift and the cashier report.
                app.setCashReportCounter(0);
                new CashReportStartAsync(afri, startTime, user, CashReport.CashReportType.cashier, CashReport.CashReportType.shift, app).start();
                return true;
            }
        } else {
            // With a valid shift already open, only a cashier report is started (shiftType null).
            // The method returns false only when both reports are already valid.
            CashReport report1 = getCashierReportStarted(user, app);
            if (report1 == null) {
                app.setCashReportCounter(0);
                new CashReportStartAsync(afri, startTime, user, CashReport.CashReportType.cashier, null, app).start();
                return true;
            }
            return false;
        }
    }

    /**
     * Same flow as the overload above, but the listener is passed to the thread and to
     * handleOpenReportShift, and the opening intent is built with one argument fewer.
     */
    public static boolean startShiftAndCashierReport(POSlibApp app, ActivityForResultInterface afri, OnCashReportStartedListener listener, long startTime, User user) {
        final CashReport report = getShiftReportStarted(app);
        if (report == null) {
            if (app.shouldAskForPermission("open_shift_report", "CashReport")) {
                Intent intent = LockPatternActivity.getOpeningIntent(afri,
                        app.getString(R.string.pattern_operation_open_shift_reports),
                        null,
                        "open_shift_report",
                        "CashReport");
                intent.putExtra("bundle_user_open_report", user);
                intent.putExtra("bundle_start_time", startTime);
                afri.openActivityForResult(intent, LockPatternActivity.class, response -> afri.handleOpenReportShift(response, listener));
                return true;
            } else {
                app.setCashReportCounter(0);
                new CashReportStartAsync(afri, startTime, user, listener, CashReport.CashReportType.cashier, CashReport.CashReportType.shift, app).start();
                return true;
            }
        } else {
            CashReport report1 = getCashierReportStarted(user, app);
            if (report1 == null) {
                app.setCashReportCounter(0);
                new CashReportStartAsync(afri, startTime, user, listener, CashReport.CashReportType.cashier, null, app).start();
                return true;
            }
            return false;
        }
    }

    /**
     * Creates the tablet report locally and synchronously, with no server request. It returns
     * false when one is already open.
     */
    public static boolean startTabletReport(long startTime, User user, POSlibApp app) {
        CashReport report = getTabletReportStarted(app);
        if (report == null) {
            app.setCashReportCounter(0);
            report = new CashReport();
            report.setActive(true);
            report.setFinished(false);
            report.setCreatedAt(new Date(startTime));
            report.setStartsAt(new Date(startTime));
            report.setCashierName(PBLUtils.getUserFullName(user));
            report.setInitialValue(0.0);
            report.setCashier(user);
            // The terminal short id ties the report to this terminal, which is what checkOrders
            // and run filter tablet reports on.
            report.setTerminalId(app.getTerminalShortId());
            report.setFinalValue(0.0);
            report.setIncome(0.0);
            report.setOrdersCount(0);
            report.setType(CashReport.CashReportType.tablet);
            report.setCounted(0.0d);
            report.setComment("");
            report.setEntries(new LinkedList<>());
            // Persisted with the given start time rather than the current time.
            report.persistWithTime(new Date(startTime));
            Log.i(CashReportStartAsync.class.getSimpleName(), "new tablet report started");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the server-assigned id first, so repeated calls with the same id return the stored
     * report instead of creating a duplicate. Next, any open cashier report of the user is
     * returned, even one with a different id. A new report is created only when neither exists,
     * and the toast appears only in that case.
     */
    public final CashReport getOrCreateCashierReport(User user, long startTime, UUID cashReportId) {
        if (user == null) {
            return null;
        }
        CashReport report = CashReportTableWelroRia.getCashReport(cashReportId);
        if (report != null) return report;

        CashReport.CashReportType type = CashReport.CashReportType.cashier;
        report = PBLDbUtils.getOpenReport(type, user, app);

        if (report == null) {
            report = new CashReport(cashReportId);
            report.setActive(true);
            report.setFinished(false);
            report.setCreatedAt(new Date(startTime));
            report.setStartsAt(new Date(startTime));
            report.setCashierName(PBLUtils.getUserFullName(user));
            report.setInitialValue(0.0);
            report.setCashier(user);
            report.setUpdatedAt(PBLDateUtils.getDate());
            report.setFinalValue(0.0);
            report.setIncome(0.0d);
            report.setCounted(0.0d);
            report.setOrdersCount(0);
            report.setType(type);
            report.setComment("");
            report.setEntries(new LinkedList<>());
            // Marked unsynced because the record was built locally from the server response.
            report.setSynced(false);
            report.persistWithTime(new Date(startTime));
            Log.i("cashier report", user.getFullNameOrEmail() + " " + user.getId().toString() + " " + report.getCreatedAt().toString());
            app.showToast(R.string.users_no_change_cashier_report, Toast.LENGTH_SHORT);
        }
        return report;
    }

    /**
     * Does nothing when a report with this id already exists; otherwise it resets the counter and
     * creates an unowned shift report for this terminal.
     */
    public final void createShiftReport(long startTime, UUID shiftId) {
        CashReport report = CashReportTableWelroRia.getCashReport(shiftId);
        if (report == null) {
            app.setCashReportCounter(0);
            report = new CashReport(shiftId);
            report.setActive(true);
            report.setFinished(false);
            report.setStartsAt(new Date(startTime));
            report.setCreatedAt(new Date(startTime));
            report.setCashierName("");
            report.setInitialValue(0.0);
            report.setCashier(null);
            report.setTerminalId(app.getTerminalShortId());
            report.setFinalValue(0.0);
            report.setIncome(0.0);
            report.setOrdersCount(0);
            report.setType(CashReport.CashReportType.shift);
            report.setCounted(0.0d);
            report.setComment("");
            report.setEntries(new LinkedList<>());
            report.persistWithTime(new Date(startTime));
            // The toast is shown only when the stored default cash report type, read with 0 as
            // fallback, is non-zero.
            if (PBLPreferencesUtils.getDefaultCashReportType(0) != 0) {
                app.showToast(R.string.users_no_change_shift_report, 0);
            }
            Log.i(CashReportAsyncTask.class.getName(), "new shift report started");
        }
    }

    /**
     * Posted to the UI handler when the server hands back the id of a report that is already
     * finished locally.
     */
    public final void showWarning() {
        app.showToast(R.string.cash_report_warning, 2);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void run() {
        try {

            // The same boundary queries as checkOrders, using this app's terminal id.
            CashReport lastCashier = CashReportTableWelroRia.getFirst("active=1 AND type='" +
                    CashReport.CashReportType.cashier + "' AND finished=1 AND ends_at IS NOT NULL AND cashier_id='" + user.getId() + "'", "ends_at DESC");
            CashReport lastShift = CashReportTableWelroRia.getFirst("active=1 AND type='" +
                    CashReport.CashReportType.shift + "' AND finished=1 AND ends_at IS NOT NULL", "ends_at DESC");
            CashReport lastTablet = CashReportTableWelroRia.getFirst("active=1 AND type='" +
                    CashReport.CashReportType.tablet + "' AND finished=1 AND ends_at IS NOT NULL AND terminal_short_id='" + app.getTerminalShortId() + "'", "ends_at DESC");
            if (lastTablet != null && lastShift != null)
                if (lastTablet.getEndsAt().after(lastShift.getEndsAt()))
                    lastShift = lastTablet;

            Date cashierEndsAt = null;
            if (lastShift != null && lastCashier != null) {
                cashierEndsAt = lastShift.getEndsAt();
                if (cashierEndsAt.getTime() < lastCashier.getEndsAt().getTime())
                    cashierEndsAt = lastCashier.getEndsAt();
            } else if (lastShift != null)
                cashierEndsAt = lastShift.getEndsAt();
            else if (lastCashier != null)
                cashierEndsAt = lastCashier.getEndsAt();
            List<Payment> res;
            if (cashierEndsAt != null) {
                // Pulls startTime back to the user's first uncovered payment. For example, with
                // startTime 5000 and a payment at 4200, the report starts at 4200 so it includes
                // that sale.
                res = PaymentTableWelroRia.get("active=1 AND cashier_id='" + user.getId() + "' AND created_at > " + cashierEndsAt.getTime() + " AND created_at > " + CashReport.getMinCreatedAt().getTime(), "created_at ASC", 1, 0);
                if (!res.isEmpty()) {
                    if (res.get(0).getCreatedAt().getTime() < startTime) {
                        startTime = res.get(0).getCreatedAt().getTime();
                    }
                }
            } else {
                res = PaymentTableWelroRia.get("active=1 AND cashier_id='" + user.getId() + "' AND created_at > " + CashReport.getMinCreatedAt().getTime(), "created_at ASC", 1, 0);
                if (!res.isEmpty()) {
                    if (res.get(0).getCreatedAt().getTime() < startTime) {
                        startTime = res.get(0).getCreatedAt().getTime();
                    }
                }
            }

            // Created once and reused by all three warning posts below.
            Runnable runnable = this::showWarning;
            if (shiftType != null) {
                // The shift report may start earlier than the cashier report; the field keeps the cashier start
                long shiftStartTime = startTime;
                // The shift boundary ignores the user, so payments by any cashier count. For
                // example, with the shift ended at 1000, another cashier's payment at 1100 and
                // startTime 1500, the shift starts at 1100 while the cashier report keeps 1500.
                if (lastShift != null) {
                    Date shiftEndsAt = lastShift.getEndsAt();
                    res = PaymentTableWelroRia.get("active=1 AND created_at > " + shiftEndsAt.getTime() + " AND created_at > " + CashReport.getMinCreatedAt().getTime(), "created_at ASC", 1, 0);
                    if (!res.isEmpty()) {
                        if (res.get(0).getCreatedAt().getTime() < shiftStartTime) {
                            shiftStartTime = res.get(0).getCreatedAt().getTime();
                        }
                    }
                }

                // A false status here skips creating the shift, but run still goes on to request
                // the cashier report.
                JSONObject object = new CashReportStartRequest(app, shiftType, user, shiftStartTime).getResponseObject();
                if (object.getBoolean("status")) {
                    JSONObject reportJSON = object.getJSONObject("data");
                    UUID shiftId = UUID.fromString(reportJSON.getString("id"));
                    Date shiftCreatedAt = JSONParser.parseZuluDateTime(reportJSON.getString("starts_at"));
                    // The server returning the id of the last finished shift means it still sees
                    // that shift as open. The warning is posted, and the exception leads to the
                    // catch block, which reopens the dialog.
                    if (lastShift != null && lastShift.getId().equals(shiftId)) {
                        if (activity != null && activity.getHandler() != null && !activity.isDestroyed())
                            activity.getHandler().post(runnable);
                        throw new IllegalAccessException("Shift report not sent yet");
                    }

                    // Uses the server's starts_at rather than the locally computed shiftStartTime.
                    createShiftReport(shiftCreatedAt.getTime(), shiftId);
                }
            }
            JSONObject object = new CashReportStartRequest(app, cashierType, user, startTime).getResponseObject();
            if (object.getBoolean("status")) {
                JSONObject reportJSON = object.getJSONObject("data");
                UUID cashierId = UUID.fromString(reportJSON.getString("id"));
                Date cashierCreatedAt = JSONParser.parseZuluDateTime(reportJSON.getString("starts_at"));
                // The same guard applies to the cashier id, checked against both the last finished
                // cashier report and the last tablet report.
                if (lastCashier != null && lastCashier.getId().equals(cashierId)) {
                    if (activity != null && activity.getHandler() != null && !activity.isDestroyed())
                        activity.getHandler().post(runnable);
                    throw new IllegalAccessException("Cashier report not sent yet");
                }
                if (lastTablet != null && lastTablet.getId().equals(cashierId)) {
                    if (activity != null && activity.getHandler() != null && !activity.isDestroyed())
                        activity.getHandler().post(runnable);
                    throw new IllegalAccessException("Terminal report not sent yet");
                }
                // Both overloads store the report through getOrCreateCashierReport; only the
                // listener variant reports the result back.
                if (listener != null) {
                    startCashierReportOnly(listener, user, cashierCreatedAt.getTime(), cashierId);
                } else {
                    startCashierReportOnly(user, cashierCreatedAt.getTime(), cashierId);
                }
                // The success path returns here, so the dialog below is not reopened.
                activity.closeCashReportStartDialog();
                return;
            }

        } catch (Exception e) {
            // Any failure, including the three guard exceptions and JSON errors, is logged and
            // then falls through to reopen the dialog.
            Log.e(CashReportStartAsync.class.getName(), e.toString(), e);
        }
        // Reached after an exception or a false cashier status. It passes the possibly lowered
        // startTime so the dialog can retry.
        activity.openCashReportStartDialog(startTime, user, listener, shiftType);
    }

    public void startCashierReportOnly(User user, long startTime, UUID reportId) {
        getOrCreateCashierReport(user, startTime, reportId);
    }

    public void startCashierReportOnly(OnCashReportStartedListener listener, User user, long startTime, UUID reportId) {
        // The listener receives null when user is null, because getOrCreateCashierReport returns
        // null for it.
        listener.onCashierReportStartedListener(getOrCreateCashierReport(user, startTime, reportId));
    }
}
