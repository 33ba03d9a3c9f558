/*
 * Starts a cash report of the given cashierType on a background thread, optionally opening a shift
 * report of shiftType first. It takes the latest end among the last finished cashier, shift and
 * tablet reports and moves the start time back to this cashier's first payment after that end.
 * Each report is requested through a find-or-create call; if the server returns the id of a report
 * already finished locally, a warning toast is posted and the attempt fails. Success registers the
 * report and closes the start dialog, while any failure shows the dialog again.
 */
package org.velterix.galmelor.fragments.settings.cash.reports;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReport.CashReportType;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.interfaces.OnCashReportStartedListener;
import org.welroria.generated.CashReportTableWelroRia;
import org.welroria.generated.PaymentTableWelroRia;

public class CashReportStartAsync extends Thread {

    public final BistroActivity activity;
    public final OnCashReportStartedListener listener;
    public final User cashier;
    /**
     * cashierType is the report started for the user; shiftType, when not null, is requested first
     * and is also passed to the fallback dialog.
     */
    public final CashReportType cashierType;
    public final CashReportType shiftType;
    /**
     * Mutable because run() may lower it to the earliest uncovered payment; the final value seeds
     * the fallback dialog.
     */
    public long startTime;
    public final GalmelorApplication app;

    public CashReportStartAsync(BistroActivity activity, long startTime, User cashier, OnCashReportStartedListener listener, CashReportType cashierType, CashReportType shiftType, final GalmelorApplication app) {
        this.cashier = cashier;
        this.startTime = startTime;
        this.cashierType = cashierType;
        this.shiftType = shiftType;
        this.activity = activity;
        this.app = app;
        this.listener = listener;
    }

    /**
     * Listener-less form; run() then calls the startCashierReportOnly overload without a listener.
     */
    public CashReportStartAsync(BistroActivity activity, long startTime, User cashier, CashReportType cashierType, CashReportType shiftType, final GalmelorApplication app) {
        this(activity, startTime, cashier, null, cashierType, shiftType, app);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void run() {
        try {
            // Latest finished cashier report for this user, regardless of cashierType.
            CashReport lastCashierReport = CashReportTableWelroRia.getFirst("active=1 AND type='" + CashReportType.cashier + "' AND finished=1 AND ends_at IS NOT NULL AND cashier_id='" + cashier.getId() + "'", "ends_at DESC");
            // The shift lookup has no cashier or terminal filter, so the last finished shift of
            // any user or terminal is used.
            CashReport lastShiftReport = CashReportTableWelroRia.getFirst("active=1 AND type='" + CashReportType.shift + "' AND finished=1 AND ends_at IS NOT NULL", "ends_at DESC");
            CashReport lastTabletReport = CashReportTableWelroRia.getFirst("active=1 AND type='" + CashReportType.tablet + "' AND finished=1 AND ends_at IS NOT NULL AND terminal_short_id='" + app.getTerminalShortId() + "'", "ends_at DESC");

            // A tablet report replaces the shift only when both exist and the tablet one ended
            // later; a tablet report alone is not used as the shift bound.
            if (lastTabletReport != null && lastShiftReport != null && lastTabletReport.getEndsAt().after(lastShiftReport.getEndsAt())) {
                lastShiftReport = lastTabletReport;
            }

            // lastDate becomes the later of the two ends, or whichever exists: a shift ended at
            // 18:00 and a cashier report at 20:00 give 20:00.
            Date lastDate = null;
            if (lastShiftReport != null && lastCashierReport != null) {
                lastDate = lastShiftReport.getEndsAt();
                if (lastDate.getTime() < lastCashierReport.getEndsAt().getTime())
                    lastDate = lastCashierReport.getEndsAt();
            } else if (lastShiftReport != null)
                lastDate = lastShiftReport.getEndsAt();
            else if (lastCashierReport != null)
                lastDate = lastCashierReport.getEndsAt();

            if (lastDate != null) {
                // Sorted by created_at ascending, so element 0 is this cashier's earliest payment
                // after lastDate and after the global minimum creation time.
                List<Payment> allCashierPayments = PaymentTableWelroRia.get("active=1 AND cashier_id='" + cashier.getId() + "' AND created_at > " + lastDate.getTime() + " AND created_at > " + CashReport.getMinCreatedAt().getTime(), "created_at ASC", 1, 0);
                if (!allCashierPayments.isEmpty()) {
                    Payment payment = allCashierPayments.get(0);
                    // Start only moves earlier: with a requested 12:00 and a first payment at
                    // 11:30 the report starts at 11:30.
                    if (payment.getCreatedAt().getTime() < startTime)
                        startTime = payment.getCreatedAt().getTime();
                }
            } else {
                // No finished report exists, so only the global minimum creation time bounds the
                // payment search.
                List<Payment> allPayments = PaymentTableWelroRia.get("active=1 AND cashier_id='" + cashier.getId() + "' AND created_at > " + CashReport.getMinCreatedAt().getTime(), "created_at ASC", 1, 0);
                if (!allPayments.isEmpty()) {
                    Payment payment = allPayments.get(0);
                    if (payment.getCreatedAt().getTime() < startTime)
                        startTime = payment.getCreatedAt().getTime();
                }
            }

            // The toast is posted to the activity's handler rather than shown from this worker
            // thread.
            Runnable showToastRunnable = new Runnable() {
                @Override
                public void run() {
                    activity.showToast(R.string.cash_report_warning, 2);
                }
            };

            // With a null shiftType the shift step is skipped and only the cashier report is
            // requested.
            if (shiftType != null) {
                // The shift start begins at the cashier start and may move earlier still: any
                // user's payment at 11:00 after the last shift ended lowers it to 11:00, while the
                // cashier report keeps 11:30.
                long startShiftTime = startTime;
                if (lastShiftReport != null) {
                    // No cashier filter here, so payments by every user count toward the shift
                    // start.
                    List<Payment> allShiftPayments = PaymentTableWelroRia.get("active=1 AND created_at > " + lastShiftReport.getEndsAt().getTime() + " AND created_at > " + CashReport.getMinCreatedAt().getTime(), "created_at ASC", 1, 0);
                    if (!allShiftPayments.isEmpty()) {
                        Payment payment = allShiftPayments.get(0);
                        if (payment.getCreatedAt().getTime() < startShiftTime)
                            startShiftTime = payment.getCreatedAt().getTime();
                    }
                }

                final CashReportStartRequest shiftApiCall = new CashReportStartRequest(app, shiftType, cashier, startShiftTime);
                final JSONObject response = shiftApiCall.getResponseObject();

                if (response.getBoolean("status")) {
                    JSONObject cashReportJSON = response.getJSONObject("data");
                    UUID cashReportId = UUID.fromString(cashReportJSON.getString("id"));
                    Date startsAt = JSONParser.parseZuluDateTime(cashReportJSON.getString("starts_at"));

                    // An id equal to the last finished shift, or to the later tablet report
                    // standing in for it, means no new shift is created; the warning is posted and
                    // the exception sends control to the fallback dialog.
                    if (lastShiftReport == null || !lastShiftReport.getId().equals(cashReportId)) {
                        startShiftReport(startsAt.getTime(), cashReportId);
                    } else {
                        // The toast needs a live activity with a handler, but the exception below
                        // is thrown in either case.
                        if (activity != null && activity.getHandler() != null && !activity.isDestroyed()) {
                            activity.getHandler().post(showToastRunnable);
                        }
                        throw new IllegalAccessException("Shift report not sent yet");
                    }
                } else {
                    throw new IllegalAccessException("Shift report not started");
                }
            }

            // Uses the cashier's own startTime, not the possibly earlier startShiftTime.
            final CashReportStartRequest apiCall = new CashReportStartRequest(app, cashierType, cashier, startTime);
            final JSONObject response = apiCall.getResponseObject();

            // A false status throws nothing; control skips this block and reaches the fallback
            // dialog after the catch.
            if (response.getBoolean("status")) {
                JSONObject cashReportJSON = response.getJSONObject("data");
                UUID cashReportId = UUID.fromString(cashReportJSON.getString("id"));
                Date startsAt = JSONParser.parseZuluDateTime(cashReportJSON.getString("starts_at"));

                // The returned id must differ from both the last finished cashier report and the
                // last finished tablet report; matching either posts the warning and fails the
                // start.
                if (lastCashierReport == null || !lastCashierReport.getId().equals(cashReportId)) {
                    if (lastTabletReport == null || !lastTabletReport.getId().equals(cashReportId)) {
                        if (listener != null)
                            BistroActivity.startCashierReportOnly(app, activity, listener, cashier, startsAt.getTime(), cashReportId);
                        else
                            BistroActivity.startCashierReportOnly(app, activity, cashier, startsAt.getTime(), cashReportId);
                        // After a successful start, a start dialog left open by an earlier failed
                        // attempt is dismissed.
                        final CashReportStartDialog dialog = (CashReportStartDialog) activity.getSupportFragmentManager().findFragmentByTag(CashReportStartDialog.class.getSimpleName());
                        if (dialog != null)
                            dialog.dismissAllowingStateLoss();
                        // Returning here skips the fallback dialog.
                        return;
                    } else {
                        if (activity != null && activity.getHandler() != null && !activity.isDestroyed()) {
                            activity.getHandler().post(showToastRunnable);
                        }
                        throw new IllegalAccessException("Terminal report not sent yet");
                    }
                } else {
                    if (activity != null && activity.getHandler() != null && !activity.isDestroyed()) {
                        activity.getHandler().post(showToastRunnable);
                    }
                    throw new IllegalAccessException("Cashier report not sent yet");
                }
            }
        } catch (Exception e) {
            Log.e(CashReportStartAsync.class.getName(), e.toString(), e);
        }
        // Reached after an exception or a false status; shows the dialog with the current,
        // possibly lowered, startTime and shiftType unless one with the same tag is already shown.
        if (activity != null && !activity.isDestroyed()) {
            if (activity.getSupportFragmentManager().findFragmentByTag(CashReportStartDialog.class.getSimpleName()) == null) {
                final BistroDialogFragment cashReportStartDialog = CashReportStartDialog.getInstance(activity, startTime, cashier, listener, shiftType);
                cashReportStartDialog.showAllowingStateLoss(activity.getSupportFragmentManager(), cashReportStartDialog.getClass().getSimpleName());
            }
        }
    }

    // Creates the local shift report unless one with this id already exists
    public final void startShiftReport(long time, UUID id) {
        // The lookup uses the id returned by the server; when that id already exists, the counter
        // is left alone and nothing is written.
        CashReport cashReport = CashReportTableWelroRia.getCashReport(id);
        if (cashReport == null) {
            // The cash report counter is reset only when a new local shift is created.
            app.setCashReportCounter(0);
            cashReport = new CashReport(id);
            cashReport.setActive(true);
            cashReport.setFinished(false);
            // Start, creation and persist time all use the server's starts_at, so the three stay
            // equal.
            cashReport.setStartsAt(new Date(time));
            cashReport.setCreatedAt(new Date(time));
            cashReport.setCashierName("");
            cashReport.setInitialValue(0);
            // The shift has no cashier and takes the app's terminal short id.
            cashReport.setCashier(null);
            cashReport.setTerminalId(app.getTerminalShortId());
            cashReport.setFinalValue(0);
            cashReport.setIncome(0);
            cashReport.setOrdersCount(0);
            // Stored locally as type shift, whatever shiftType was sent to the server.
            cashReport.setType(CashReport.CashReportType.shift);
            cashReport.setCounted(0);
            cashReport.setComment("");
            cashReport.setEntries(new LinkedList<>());
            cashReport.persistWithTime(new Date(time));

            // The toast appears only when the default cash report type preference is non-zero.
            if (PBLPreferencesUtils.getDefaultCashReportType(0) != 0) {
                app.showToast(R.string.users_no_change_shift_report, Toast.LENGTH_SHORT);
            }
            Log.i(CashReportAsyncTask.class.getName(), "new shift report started");
        }
    }
}
