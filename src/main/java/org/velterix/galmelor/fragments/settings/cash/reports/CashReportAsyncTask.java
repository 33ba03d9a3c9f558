/*
 * Recomputes one cash report's per-category entries on a background thread, preferring a server
 * response and falling back to aggregate SQLite queries over the local orders, payments,
 * order_items and applied_discounts tables. doInBackground first fully recalculates each child
 * report of a shift or driver_shift report and sums their initial values into the parent. It then
 * runs calculateReport on the selected report, which zeroes reusable entries, refills them online
 * or offline, recounts paid-in and paid-out from manual entries, and deactivates entries left at
 * zero. Every data source funnels rows through parseRow, which adds into an existing entry matched
 * by name, type and deposit flag, so zeroing must come before any refill. The state and
 * openCashierReport fields are written during the background work and handed, with the result, to
 * the listener in onPostExecute.
 */
package org.velterix.galmelor.fragments.settings.cash.reports;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnCashReportRefreshed;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.generated.CashReportEntriesTableWelroRia;

/**
 * Takes one CashReport as its only parameter and returns that same instance after mutating its
 * entries and scalar totals; the public fields double as shared state between the worker methods
 * and the UI-thread callback.
 */
public class CashReportAsyncTask extends AsyncTask<CashReport, Void, CashReport> {

    /**
     * Listener that receives the finished report, the refresh state, the child reports and the
     * sendReport flag in onPostExecute; it is the only consumer of this task's result.
     */
    public OnCashReportRefreshed fragment;
    /**
     * Starts as offline and is overwritten on every refresh: refreshOffline sets offline, and a
     * successful refreshOnline sets old or online. For shift and driver_shift reports each child's
     * calculation also writes it, but the selected report is calculated last, so its outcome is
     * the one delivered.
     */
    public CashReportAbstractFragment.CashReportState state = CashReportAbstractFragment.CashReportState.offline;
    /**
     * Source of connectivity checks, localized strings, toasts, the current location settings and
     * the terminal id. It is set to null in onPostExecute, so every helper that reads it must
     * finish before the task completes.
     */
    public GalmelorApplication app;
    /**
     * Stays null for report types other than shift and driver_shift. For a shift report,
     * doCalcPaidInPaidOut iterates this list instead of the report's own entries, so it has to be
     * assigned before the shift report itself is calculated.
     */
    public List<CashReport> openCashierReport = null;
    /**
     * Not read by any calculation here; it is passed through unchanged to the listener when the
     * task completes.
     */
    public boolean sendReport;

    /**
     * Convenience constructor for a plain refresh; sendReport defaults to false.
     */
    public CashReportAsyncTask(OnCashReportRefreshed fragment, GalmelorApplication app) {
        this.fragment = fragment;
        this.app = app;
        this.sendReport = false;
    }

    /**
     * Same as the two-argument constructor, but lets the caller set the flag forwarded to
     * onRefreshCompleted.
     */
    public CashReportAsyncTask(OnCashReportRefreshed fragment, GalmelorApplication app, boolean sendReport) {
        this.fragment = fragment;
        this.app = app;
        this.sendReport = sendReport;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Broadcasts a sync_on_demand intent on the UI thread before the background work begins;
        // nothing in this class waits for that broadcast to be handled.
        app.sendBroadcast(new Intent("sync_on_demand"));
    }

    @Override
    public CashReport doInBackground(CashReport... params) {
        // Only the first argument is used; calling execute with no report would throw
        // ArrayIndexOutOfBoundsException here.
        CashReport selectedReport = params[0];
        selectedReport.getCashReportEntries();
        // Shift reports aggregate the initial values of all the underlying cashier/driver reports
        if (selectedReport.getType() == CashReport.CashReportType.shift) {
            // The parent's initial value is replaced, not added to. For example, children with
            // initial values 100.0 and 50.0 give the shift report an initial value of 150.0,
            // whatever it held before.
            double initialValueSum = 0.0;
            // Assigned before any calculateReport call, so doCalcPaidInPaidOut sees the children
            // when it later runs for the shift report itself.
            openCashierReport = PBLDbUtils.getCashierReports(selectedReport);
            for (CashReport sReport : openCashierReport) {
                // Each child goes through the full clean, refresh, paid-in/out and prune cycle
                // before doCalc runs on it, so doCalc sees the freshly refilled entries.
                calculateReport(sReport);
                CashReportAbstractFragment.doCalc(sReport);
                initialValueSum += sReport.getInitialValue();
            }
            selectedReport.setInitialValue(initialValueSum);
        } else if (selectedReport.getType() == CashReport.CashReportType.driver_shift) {
            double initialValueSum = 0.0;
            // Driver shifts collect their children from the open driver reports rather than from
            // the shift's cashier reports, but sum initial values the same way.
            openCashierReport = CashReport.getOpenDriverReports();
            for (CashReport sReport : openCashierReport) {
                calculateReport(sReport);
                CashReportAbstractFragment.doCalc(sReport);
                initialValueSum += sReport.getInitialValue();
            }
            selectedReport.setInitialValue(initialValueSum);
        }


        // The selected report is calculated after its children, so the state field and the toast
        // shown on an offline fallback reflect this report's refresh last.
        calculateReport(selectedReport);

        return selectedReport;
    }

    /**
     * The order of steps is load-bearing. parseRow adds to existing entry values, so without
     * cleanEntries first every refresh would stack on the previous totals. doCalcPaidInPaidOut
     * runs after the refresh and replaces any paid-in or paid-out figures the server sent with
     * sums of the local manual entries. removeUnusedEntries comes last so it only deactivates
     * entries that no source refilled.
     */
    public final void calculateReport(CashReport cashReport) {

        cleanEntries(cashReport);

        // Online is tried only when the device has a connection and the API answers; if either
        // check fails, the offline queries are used directly without calling the server.
        if (PBLNetworkUtils.isDeviceConnected(app) && PBLNetworkUtils.isAPIReachable(app)) {
            refreshOnline(cashReport);
        } else {
            refreshOffline(cashReport);
        }

        // The offline path already calls this at its end; running it again is harmless because it
        // recomputes the four totals from scratch rather than adding to them.
        doCalcPaidInPaidOut(cashReport);

        removeUnusedEntries(cashReport);
    }

    @Override
    public void onPostExecute(CashReport result) {
        super.onPostExecute(result);

        // Runs on the UI thread with the same report object that doInBackground mutated, plus the
        // last state written and the child list (null unless the report is a shift or driver_shift
        // report).
        fragment.onRefreshCompleted(result, state, openCashierReport, sendReport);

        // Drops the application reference once the listener has been notified, so this task
        // instance can no longer run any helper that touches app.
        app = null;
    }

    /**
     * Fills entries from the server's JSON payload. Required keys are read with getX methods that
     * throw JSONException when absent, so a missing payments array or missing field in any row
     * aborts the whole online pass and lands in the catch block, which falls back to the offline
     * queries.
     */
    public final void refreshOnline(CashReport cashReport) {
        try {
            // Captured only to log the elapsed time of a successful online refresh.
            final long startTime = System.nanoTime();

            // The response is read synchronously on this background thread; the request is built
            // from the application and the report whose figures are requested.
            JSONObject response = new CashReportRefreshRequest(app, cashReport).getResponseObject();
            // A false status is not an error path: nothing has been added yet, so the offline
            // refresh runs directly without another cleanEntries.
            if (response.getBoolean("status")) {
                JSONObject payload = response.getJSONObject("data");
                // Unlike the sections below, payments is not guarded with has(), so its absence
                // throws and triggers the offline fallback.
                JSONArray paymentArray = payload.getJSONArray("payments");

                int arrayLength = paymentArray.length();
                for (int i = 0; i < arrayLength; i++) {
                    JSONObject jsonObject = paymentArray.getJSONObject(i);
                    // Each row becomes a payment_method entry keyed by the method name. Rows with
                    // the same name merge: for example, two rows of 30.0/1 and 20.0/2 for the same
                    // method yield one entry of 50.0/3.
                    parseRow(cashReport,
                            jsonObject.getString("payment_method_name"),
                            jsonObject.getDouble("payment_sum"),
                            jsonObject.getInt("payment_count"),
                            jsonObject.getString("receipt_type"),
                            CashReportEntries.EntriesType.payment_method);

                    // Tip fields are read only when tip_count is positive. Because getEntries
                    // matches on type, the tip entry stays separate from the payment_method entry
                    // sharing the same method name.
                    int tipCount = jsonObject.getInt("tip_count");
                    if(tipCount > 0) {
                        parseRow(cashReport,
                                jsonObject.getString("payment_method_name"),
                                jsonObject.getDouble("tip_sum"),
                                tipCount,
                                jsonObject.getString("receipt_type"),
                                CashReportEntries.EntriesType.tip_method);
                    }
                }

                // Each optional section is guarded with has(). When a section is missing, entries
                // of that type keep the zero set by cleanEntries and are later deactivated by
                // removeUnusedEntries.
                if (payload.has("refunded_payments")) {
                    paymentArray = payload.getJSONArray("refunded_payments");

                    arrayLength = paymentArray.length();
                    for (int i = 0; i < arrayLength; i++) {
                        JSONObject jsonObject = paymentArray.getJSONObject(i);
                        parseRow(cashReport,
                                jsonObject.getString("payment_method_name"),
                                jsonObject.getDouble("payment_sum"),
                                jsonObject.getInt("payment_count"),
                                jsonObject.getString("receipt_type"),
                                CashReportEntries.EntriesType.refund_method);
                    }
                }

                // Discount rows carry no receipt_type, so PaymentType.none's name is passed;
                // parseRow converts it back with PaymentType.valueOf, which needs an exact
                // constant name.
                if (payload.has("discounts")) {
                    paymentArray = payload.getJSONArray("discounts");

                    arrayLength = paymentArray.length();
                    for (int i = 0; i < arrayLength; i++) {
                        JSONObject jsonObject = paymentArray.getJSONObject(i);
                        parseRow(cashReport,
                                jsonObject.getString("name"),
                                jsonObject.getDouble("value_sum"),
                                jsonObject.getInt("discount_count"),
                                PaymentType.none.name(),
                                CashReportEntries.EntriesType.discount_type);
                    }
                }

                // One driver entry per driver name; online driver rows carry no payment method,
                // unlike the offline driver entries, which append the method to the name.
                if (payload.has("driver_orders")) {
                    paymentArray = payload.getJSONArray("driver_orders");

                    arrayLength = paymentArray.length();
                    for (int i = 0; i < arrayLength; i++) {
                        JSONObject jsonObject = paymentArray.getJSONObject(i);
                        parseRow(cashReport,
                                jsonObject.getString("driver_name"),
                                jsonObject.getDouble("order_sum"),
                                jsonObject.getInt("order_count"),
                                PaymentType.none.name(),
                                CashReportEntries.EntriesType.driver);
                    }
                }

                // Every row is named with the same localized no-driver string, so several rows
                // merge into one driver entry; for example 20.0/1 and 30.0/2 become 50.0/3.
                if (payload.has("no_driver_delivery_orders")) {
                    paymentArray = payload.getJSONArray("no_driver_delivery_orders");

                    arrayLength = paymentArray.length();
                    for (int i = 0; i < arrayLength; i++) {
                        JSONObject jsonObject = paymentArray.getJSONObject(i);
                        parseRow(cashReport,
                                app.getString(R.string.bistro_toast_no_driver),
                                jsonObject.getDouble("order_sum"),
                                jsonObject.getInt("order_count"),
                                PaymentType.none.name(),
                                CashReportEntries.EntriesType.driver);
                    }
                }

                // The scalar fields below are set only when present. cleanEntries resets entries,
                // not these fields, so a missing key leaves the value from the report's previous
                // refresh in place.
                if (payload.has("order_count")) {
                    cashReport.setOrdersCount(payload.getInt("order_count"));
                }

                if (payload.has("discount_increase_total_sum")) {
                    cashReport.setDiscountIncreaseTotal(payload.getDouble("discount_increase_total_sum"));
                }

                if (payload.has("discount_increase_count")) {
                    cashReport.setDiscountIncreaseCount(payload.getInt("discount_increase_count"));
                }

                // These paid-in and paid-out values are overwritten by doCalcPaidInPaidOut as soon
                // as calculateReport continues, so the local manual entries decide the final
                // figures.
                if (payload.has("paid_in")) {
                    cashReport.setPaidIn(payload.getDouble("paid_in"));
                }

                if (payload.has("paid_out")) {
                    cashReport.setPaidOut(payload.getDouble("paid_out"));
                }

                if (payload.has("paid_in_count")) {
                    cashReport.setPaidInCount(payload.getInt("paid_in_count"));
                }

                if (payload.has("paid_out_count")) {
                    cashReport.setPaidOutCount(payload.getInt("paid_out_count"));
                }

                if (payload.has("open_orders_count")) {
                    cashReport.setOpenOrdersCount(payload.getInt("open_orders_count"));
                }

                // The extra isNull check is needed because JSONObject.getDouble throws on an
                // explicit JSON null even when the key exists.
                if (payload.has("open_orders_price") && !payload.isNull("open_orders_price")) {
                    cashReport.setOpenOrderPrice(payload.getDouble("open_orders_price"));
                }

                // Same null guard as the open-orders price: a present but null guests_count leaves
                // the previous value untouched.
                if (payload.has("guests_count") && !payload.isNull("guests_count")) {
                    cashReport.setGuestsCounts(payload.getInt("guests_count"));
                }

                // Deposits get their own deposit_method entry type, kept apart from ordinary
                // payment entries of the same method name.
                if (payload.has("deposits")) {
                    JSONArray depositArray = payload.getJSONArray("deposits");
                    int length = depositArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = depositArray.getJSONObject(i);
                        parseRow(cashReport,
                                jsonObject.getString("payment_method_name"),
                                jsonObject.getDouble("payment_sum"),
                                jsonObject.getInt("payment_count"),
                                jsonObject.getString("receipt_type"),
                                CashReportEntries.EntriesType.deposit_method);
                    }
                }

                // Settled deposits are stored as payment_method entries but with the deposit flag
                // true. Since getEntries also matches the flag, a card method with 40.0 in
                // payments and 10.0 in settled deposits gives two separate entries, not one of
                // 50.0.
                if (payload.has("settled_deposits")) {
                    JSONArray depositArray = payload.getJSONArray("settled_deposits");
                    int length = depositArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = depositArray.getJSONObject(i);
                        parseRow(cashReport,
                                jsonObject.getString("payment_method_name"),
                                jsonObject.getDouble("payment_sum"),
                                jsonObject.getInt("payment_count"),
                                jsonObject.getString("receipt_type"),
                                CashReportEntries.EntriesType.payment_method,
                                true);
                    }
                }

                // Refundable deposit items are named by the server-provided name and counted by
                // items_count rather than by payments.
                if (payload.has("paid_refundable_deposits")) {
                    paymentArray = payload.getJSONArray("paid_refundable_deposits");

                    arrayLength = paymentArray.length();
                    for (int i = 0; i < arrayLength; i++) {
                        JSONObject jsonObject = paymentArray.getJSONObject(i);
                        parseRow(cashReport,
                                jsonObject.getString("name"),
                                jsonObject.getDouble("value_sum"),
                                jsonObject.getInt("items_count"),
                                PaymentType.none.name(),
                                CashReportEntries.EntriesType.paid_refundable_deposit,
                                false);
                    }
                }

                if (payload.has("refunded_refundable_deposits")) {
                    paymentArray = payload.getJSONArray("refunded_refundable_deposits");

                    arrayLength = paymentArray.length();
                    for (int i = 0; i < arrayLength; i++) {
                        JSONObject jsonObject = paymentArray.getJSONObject(i);
                        // The server sum is negated before storing, so a value_sum of 12.5 becomes
                        // an entry value of -12.5.
                        parseRow(cashReport,
                                jsonObject.getString("name"),
                                -1 * jsonObject.getDouble("value_sum"),
                                jsonObject.getInt("items_count"),
                                PaymentType.none.name(),
                                CashReportEntries.EntriesType.refunded_refundable_deposit,
                                false);
                    }
                }

                // The entry type comes from the row's status string through EntriesType.valueOf.
                // An unknown status throws IllegalArgumentException, which aborts the online pass
                // and triggers the offline fallback. Names get a localized prefix joined with an
                // en dash.
                if (payload.has("refundable_deposits_payments")) {
                    paymentArray = payload.getJSONArray("refundable_deposits_payments");

                    arrayLength = paymentArray.length();
                    for (int i = 0; i < arrayLength; i++) {
                        JSONObject jsonObject = paymentArray.getJSONObject(i);
                        parseRow(cashReport,
                                app.getString(R.string.refundable_deposit) + " – " + jsonObject.getString("payment_method_name"),
                                jsonObject.getDouble("payment_sum"),
                                jsonObject.getInt("payment_count"),
                                jsonObject.getString("receipt_type"),
                                CashReportEntries.EntriesType.valueOf(jsonObject.getString("status")));
                    }
                }

                // Receipt statuses are turned into localized labels; ReceiptStatus.valueOf throws
                // on a status it does not know, with the same fallback effect.
                if (payload.has("receipt_status_orders")) {
                    paymentArray = payload.getJSONArray("receipt_status_orders");

                    arrayLength = paymentArray.length();
                    for (int i = 0; i < arrayLength; i++) {
                        JSONObject jsonObject = paymentArray.getJSONObject(i);
                        parseRow(cashReport,
                                PBLStringUtils.getReceiptStatusString(app, ReceiptStatus.valueOf(jsonObject.getString("receipt_status"))),
                                jsonObject.getDouble("payment_sum"),
                                jsonObject.getInt("orders_count"),
                                PaymentType.none.name(),
                                CashReportEntries.EntriesType.printout,
                                false);
                    }
                }

                // This key holds a single object rather than an array, so it adds at most one
                // printout entry under the localized multi-print label.
                if (payload.has("orders_printed_more_than_once")) {
                    JSONObject object = payload.getJSONObject("orders_printed_more_than_once");
                    parseRow(cashReport,
                            app.getString(R.string.fiscal_status_multi),
                            object.getDouble("payment_sum"),
                            object.getInt("orders_count"),
                            PaymentType.none.name(),
                            CashReportEntries.EntriesType.printout,
                            false);
                }

                // The server figures are marked old when the local database still holds unsynced
                // rows outside the tables returned by getTablesToIgnore, and online only when
                // nothing is pending.
                if (PBLDbUtils.getUnsyncedBeansCount(CashReportAbstractFragment.getTablesToIgnore()) > 0) {
                    state = CashReportAbstractFragment.CashReportState.old;
                } else {
                    state = CashReportAbstractFragment.CashReportState.online;
                }


                // Converts nanoseconds to milliseconds by integer division; for example
                // 250,000,000 ns is logged as 250.
                Log.e(CashReportAsyncTask.class.getName(), "Time: " + ((System.nanoTime() - startTime) / 1000000L));


            } else {
                refreshOffline(cashReport);
            }
        } catch (Exception e) {
            // Rows parsed before the failure have already been added to entries, so cleanEntries
            // zeroes them again before the offline refill to avoid counting them twice;
            // removeUnusedEntries then deactivates whatever offline left at zero.
            Log.e(CashReportAsyncTask.class.getName(), e.toString(), e);
            cleanEntries(cashReport);
            refreshOffline(cashReport);
            removeUnusedEntries(cashReport);
        }
    }

    /**
     * Offline recalculation from local SQLite. Payments are always queried first; the remaining
     * sources depend on the report type: driver and driver_shift reports get refunds (and
     * driver_shift optionally driver breakdowns), while every other type gets the full set of
     * deposits, discounts, tips, guests, refundable deposits and receipt statuses. Each helper
     * swallows and logs its own exceptions, so one failing query leaves its category unfilled
     * without stopping the others.
     */
    public final void refreshOffline(CashReport cashReport) {
        app.showToast(R.string.error_connection_api_title, 2);
        // Set after the toast and before any query, so even a partly failing offline refresh
        // reports offline.
        state = CashReportAbstractFragment.CashReportState.offline;

        refreshPaymentsOffline(cashReport);

        // The driver filters sit in the JOIN ON clause rather than in WHERE; for an inner join the
        // effect is the same. The window end is ends_at only when the report is finished and has
        // an end date; otherwise it is the current time, so an open report covers everything up to
        // now.
        if (cashReport.getType() == CashReport.CashReportType.driver) {

            String table = "orders JOIN payments ON orders.id = payments.order_id" +
                    " AND " + "orders" + "." + "target" + "='" + Target.delivery + "'" +
                    " AND " + "orders" + "." + "driver_id" + " = \"" + cashReport.getCashier().getId() + "\"" +
                    " AND " + "orders" + "." + "driver_took_at" + ">=" + cashReport.getStartsAt().getTime() +
                    " AND " + "orders" + "." + "driver_took_at" + "<=" +
                    (cashReport.isFinished() && cashReport.getEndsAt() != null
                            ? cashReport.getEndsAt().getTime()
                            : PBLDateUtils.getDate().getTime());

            // Refunds for a driver report are limited both by driver_took_at in the join and by
            // payments.created_at in getWhereForRefund, which adds no cashier or terminal filter
            // for this type.
            refreshEntries(cashReport,
                    table,
                    getWhereForRefund(cashReport),
                    getSelect(),
                    CashReportEntries.EntriesType.refund_method);

        } else if (cashReport.getType() == CashReport.CashReportType.driver_shift) {
            // Same window as the single-driver join but for any delivery order that has a driver
            // assigned.
            String table = "orders JOIN payments ON orders.id = payments.order_id" +
                    " AND " + "orders" + "." + "target" + "='" + Target.delivery + "'" +
                    " AND " + "orders" + "." + "driver_id" + " IS NOT NULL" +
                    " AND " + "orders" + "." + "driver_took_at" + ">=" + cashReport.getStartsAt().getTime() +
                    " AND " + "orders" + "." + "driver_took_at" + "<=" +
                    (cashReport.isFinished() && cashReport.getEndsAt() != null
                            ? cashReport.getEndsAt().getTime()
                            : PBLDateUtils.getDate().getTime());

            refreshEntries(cashReport,
                    table,
                    getWhereForRefund(cashReport),
                    getSelect(),
                    CashReportEntries.EntriesType.refund_method);

            // Per-driver and no-driver breakdowns are added only when the delivery_settlement
            // module is enabled for the current location.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, app.getCurrentLocation())) {
                refreshDriversEntries(cashReport);
                refreshNoDriversEntries(cashReport);
            }

        } else {
            // Covers cashier, tablet, shift and any other type. The plain join relies on the WHERE
            // builders for time windows and for the cashier or terminal filter.
            refreshEntries(cashReport,
                    "orders JOIN payments ON orders.id = payments.order_id",
                    getWhereForRefund(cashReport),
                    getSelect(),
                    CashReportEntries.EntriesType.refund_method);

            refreshEntries(cashReport,
                    "orders JOIN payments ON orders.id = payments.order_id",
                    getWhereForDeposit(cashReport),
                    getSelect(),
                    CashReportEntries.EntriesType.deposit_method);

            // Decrease and increase discounts both write discount_type entries keyed by the
            // discount name, so a name appearing in both sets adds into one entry.
            refreshDecreaseDiscountOffline(cashReport);
            refreshIncreaseDiscountOffline(cashReport);

            // Deposit payments that have moved past the deposit states are added through
            // refreshEntries, which stores them with the deposit flag false, so they add into the
            // ordinary payment_method entry of the same method name.
            refreshEntries(cashReport,
                    "orders JOIN payments ON orders.id = payments.order_id",
                    getWhereForPaidDeposits(cashReport),
                    getSelect(),
                    CashReportEntries.EntriesType.payment_method);

            // Only sets the open-orders count and price on the report; it creates no entries.
            refreshOpenOrdersCount(cashReport);

            // Tip sums come from tip_amount via getSelectForTips, and the tip_amount>0 filter
            // means payments without a tip never create a tip entry.
            refreshEntries(cashReport,
                    "orders JOIN payments ON orders.id = payments.order_id",
                    getWhereForTips(cashReport),
                    getSelectForTips(),
                    CashReportEntries.EntriesType.tip_method);

            refreshGuestsCounts(cashReport);

            // Refundable deposit items come from order_items and are grouped by meal size, not by
            // payment method.
            refreshRefundableDepositEntries(cashReport,
                    "orders JOIN order_items ON orders.id = order_items.order_id",
                    getWhereForPaidRefundableDeposit(cashReport),
                    getSelectForRefundableDeposit(),
                    CashReportEntries.EntriesType.paid_refundable_deposit);

            refreshRefundableDepositEntries(cashReport,
                    "orders JOIN order_items ON orders.id = order_items.order_id",
                    getWhereForRefundRefundableDeposit(cashReport),
                    getSelectForRefundableDeposit(),
                    CashReportEntries.EntriesType.refunded_refundable_deposit);

            // Payment-side refundable deposits reuse the standard payment projection, with the
            // entry type chosen by the caller for paid and refunded rows.
            refreshRefundableDepositPaymentEntries(cashReport,
                    "orders JOIN payments ON orders.id = payments.order_id",
                    getWhereForRefundableDepositPayment(cashReport),
                    getSelect(),
                    CashReportEntries.EntriesType.paid_refundable_deposits_payment);

            refreshRefundableDepositPaymentEntries(cashReport,
                    "orders JOIN payments ON orders.id = payments.order_id",
                    getWhereForRefundedRefundableDepositPayment(cashReport),
                    getSelect(),
                    CashReportEntries.EntriesType.refunded_refundable_deposits_payment);

            refreshReceiptStatus(cashReport);

            // Non-driver reports include driver breakdowns only when the location counts drivers
            // under the cashier and the settlement module is enabled.
            if (app.getCurrentLocation().isCashierIncludesDriver()
                    && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, app.getCurrentLocation())) {
                refreshDriversEntries(cashReport);
                refreshNoDriversEntries(cashReport);
            }
        }

        // Run here as well as in calculateReport so paid-in and paid-out are filled even when
        // refreshOffline is reached from refreshOnline's fallback paths.
        doCalcPaidInPaidOut(cashReport);
    }

    /**
     * Recounts paid-in and paid-out from active manual entries. Positive values count as paid in;
     * zero and negative values count as paid out, and paid out stays negative. For example,
     * entries +50, -20 and +10 give paidIn 60 with count 2 and paidOut -20 with count 1.
     */
    public final void doCalcPaidInPaidOut(CashReport cashReport) {

        double paidIn = 0;
        double paidOut = 0;
        int paidInCount = 0;
        int paidOutCount = 0;

        // A shift report sums its children's manual entries and ignores its own; openCashierReport
        // must already be assigned, which doInBackground does before calculating a shift report.
        if (cashReport.getType() == CashReport.CashReportType.shift) {
            for (CashReport r : openCashierReport) {
                for (CashReportEntries e : r.getEntriesToIterate()) {
                    if (e.isActive() && e.getType() == CashReportEntries.EntriesType.entry) {
                        if (e.getValue() > 0) {
                            paidIn += e.getValue();
                            paidInCount++;
                        } else {
                            paidOut += e.getValue();
                            paidOutCount++;
                        }
                    }
                }
            }
        } else {
            for (CashReportEntries e : cashReport.getEntriesToIterate()) {
                if (e.isActive() && e.getType() == CashReportEntries.EntriesType.entry) {
                    if (e.getValue() > 0) {
                        paidIn += e.getValue();
                        paidInCount++;
                    } else {
                        paidOut += e.getValue();
                        paidOutCount++;
                    }
                }
            }
        }



        // The totals are always overwritten, so a report with no manual entries ends with zeros
        // rather than keeping earlier values.
        cashReport.setPaidIn(paidIn);
        cashReport.setPaidOut(paidOut);
        cashReport.setPaidInCount(paidInCount);
        cashReport.setPaidOutCount(paidOutCount);
    }

    /**
     * Builds the payments join for the report type, adds getWhere's filter, and runs two queries
     * on the same builder: one grouped by method name for the entries, one counting distinct
     * orders. Any exception is logged and swallowed, so the payment entries and order count may be
     * left partly filled while the rest of the offline refresh continues.
     */
    public final void refreshPaymentsOffline(CashReport cashReport) {
        Cursor c = null;

        try {

            SQLiteQueryBuilder paymentsQueryBuilder = new SQLiteQueryBuilder();
            StringBuilder tables = new StringBuilder();
            if (cashReport.getType() == CashReport.CashReportType.driver) {
                // Driver report: only delivery orders of this report's cashier as driver, taken
                // within the report window; getWhere skips the created_at window for this type
                // because the join already limits by driver_took_at.
                tables.append("orders")
                        .append(" JOIN ")
                        .append("payments")
                        .append(" ON ")
                        .append("orders")
                        .append(".")
                        .append("id")
                        .append(" = ")
                        .append("payments")
                        .append(".")
                        .append("order_id")
                        .append(" AND ")
                        .append("orders")
                        .append(".")
                        .append("target")
                        .append("='")
                        .append(Target.delivery)
                        .append("'")
                        .append(" AND ")
                        .append("orders")
                        .append(".")
                        .append("driver_id")
                        .append(" = \"")
                        .append(cashReport.getCashier().getId())
                        .append("\" AND ")
                        .append("orders")
                        .append(".")
                        .append("driver_took_at")
                        .append(">=")
                        .append(cashReport.getStartsAt().getTime())
                        .append(" AND ")
                        .append("orders")
                        .append(".")
                        .append("driver_took_at")
                        .append("<=")
                        .append(cashReport.isFinished() && cashReport.getEndsAt() != null
                                ? cashReport.getEndsAt().getTime()
                                : PBLDateUtils.getDate().getTime());

            } else if (cashReport.getType() == CashReport.CashReportType.driver_shift) {

                // Driver shift: same as the single-driver join but for any assigned driver.
                tables.append("orders")
                        .append(" JOIN ")
                        .append("payments")
                        .append(" ON ")
                        .append("orders")
                        .append(".")
                        .append("id")
                        .append(" = ")
                        .append("payments")
                        .append(".")
                        .append("order_id")
                        .append(" AND ")
                        .append("orders")
                        .append(".")
                        .append("target")
                        .append("='")
                        .append(Target.delivery)
                        .append("'")
                        .append(" AND ")
                        .append("orders")
                        .append(".")
                        .append("driver_id")
                        .append(" IS NOT NULL")
                        .append(" AND ")
                        .append("orders")
                        .append(".")
                        .append("driver_took_at")
                        .append(">=")
                        .append(cashReport.getStartsAt().getTime())
                        .append(" AND ")
                        .append("orders")
                        .append(".")
                        .append("driver_took_at")
                        .append("<=")
                        .append(cashReport.isFinished() && cashReport.getEndsAt() != null
                                ? cashReport.getEndsAt().getTime()
                                : PBLDateUtils.getDate().getTime());

            } else {
                // Other types use the bare join; their time window and scope come entirely from
                // getWhere.
                tables.append("orders")
                        .append(" JOIN ")
                        .append("payments")
                        .append(" ON ")
                        .append("orders")
                        .append(".")
                        .append("id")
                        .append(" = ")
                        .append("payments")
                        .append(".")
                        .append("order_id");
            }

            paymentsQueryBuilder.setTables(tables.toString());
            paymentsQueryBuilder.appendWhere(getWhere(cashReport));

            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

            // Grouped by method name, each cursor row holds the name, summed subtotal, payment
            // count and receipt_type in getSelect's order. receipt_type is a bare column, so
            // SQLite takes it from one of the group's rows.
            c = paymentsQueryBuilder.query(db, getSelect(), null, null, "payments.payment_method_name", null, null);

            while (c.moveToNext()) {
                parseRow(cashReport, c.getString(0), c.getDouble(1), c.getInt(2), c.getString(3), CashReportEntries.EntriesType.payment_method);
            }
            // Closed before the variable is reused, since the finally block only closes the cursor
            // c holds at the end.
            c.close();

            // No grouping, so the count query returns one row; a missing row is treated as zero
            // orders.
            c = paymentsQueryBuilder.query(db, getSelectOrderCount(), null, null, null, null, null);
            cashReport.setOrdersCount(c.moveToFirst() ? c.getInt(0) : 0);

            // Saves all of the report's entries after the payment rows are merged.
            CashReportEntriesTableWelroRia.persist(cashReport.getEntriesToIterate());
        } catch (Exception e) {
            Log.e(CashReportAsyncTask.class.getName(), e.toString(), e);
        } finally {
            if (c != null) {
                c.close();

            }
        }
    }

    /**
     * Sums discounts that raise the price. applied_discounts joins payments (with the cashier or
     * terminal filter inside the ON clause) and then orders, and rows are grouped by discount_id.
     * Each discount's value is weighted by the paying share of each payment: a discount of 10 on
     * an order paid by two payments with fractions 0.6 and 0.4 sums to 6 + 4 = 10, while
     * count(DISTINCT applied_discounts.id) still counts it once.
     */
    public final void refreshIncreaseDiscountOffline(CashReport cashReport) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder ordersQueryBuilder = new SQLiteQueryBuilder();
            StringBuilder tables = new StringBuilder();
            tables.append("applied_discounts")
                    .append(" JOIN ")
                    .append("payments")
                    .append(" ON ")
                    .append("payments")
                    .append(".")
                    .append("order_id")
                    .append(" = ")
                    .append("applied_discounts")
                    .append(".")
                    .append("order_id");
            // Shift, driver and other types get no restriction here, so they count every matching
            // payment.
            if (cashReport.getType() == CashReport.CashReportType.cashier) {
                tables.append(" AND ")
                        .append("payments")
                        .append(".")
                        .append("cashier_id")
                        .append(" = \"")
                        .append(cashReport.getCashier().getId())
                        .append("\"");
            } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
                tables.append(" AND ")
                        .append("payments")
                        .append(".")
                        .append("terminal_short_id")
                        .append(" = ")
                        .append(cashReport.getTerminalId());
            }

            // The orders join is what lets getWhereForIncreaseDiscount refer to orders.target and
            // orders.driver_id.
            tables.append(" JOIN ")
                    .append("orders")
                    .append(" ON ")
                    .append("orders")
                    .append(".")
                    .append("id")
                    .append(" = ")
                    .append("payments")
                    .append(".")
                    .append("order_id");

            ordersQueryBuilder.setTables(tables.toString());
            ordersQueryBuilder.appendWhere(getWhereForIncreaseDiscount(cashReport));

            cursor = ordersQueryBuilder.query(WelroRiaDatabaseHelper.getDB(), getSelectForDiscount(), null, null, "discount_id", null, null);

            double sumIncrease = 0.0;
            int countIncrease = 0;

            // Cursor columns follow getSelectForDiscount: name, weighted sum, distinct count.
            // Increase values are stored as the query returns them, without Math.abs.
            while (cursor.moveToNext()) {
                parseRow(cashReport,
                        cursor.getString(0),
                        cursor.getDouble(1),
                        cursor.getInt(2),
                        PaymentType.none.name(),
                        CashReportEntries.EntriesType.discount_type);
                sumIncrease += cursor.getDouble(1);
                countIncrease += cursor.getInt(2);
            }
            // The report totals are replaced with this pass's sums, so zero rows give a count and
            // total of zero.
            cashReport.setDiscountIncreaseCount(countIncrease);
            cashReport.setDiscountIncreaseTotal(sumIncrease);

            CashReportEntriesTableWelroRia.persist(cashReport.getEntriesToIterate());

        } catch (Exception e) {
            Log.e(CashReportAsyncTask.class.getName(), e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Mirror of the increase query for discounts that lower the price (increase = 0). Values are
     * taken as absolute amounts, so a group sum of -15.0 becomes an entry and contribution of
     * 15.0, and the totals go to the report's plain discount fields rather than the increase ones.
     */
    public final void refreshDecreaseDiscountOffline(CashReport cashReport) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder ordersQueryBuilder = new SQLiteQueryBuilder();
            StringBuilder tables = new StringBuilder();
            tables.append("applied_discounts")
                    .append(" JOIN ")
                    .append("payments")
                    .append(" ON ")
                    .append("payments")
                    .append(".")
                    .append("order_id")
                    .append(" = ")
                    .append("applied_discounts")
                    .append(".")
                    .append("order_id");
            if (cashReport.getType() == CashReport.CashReportType.cashier) {
                tables.append(" AND ")
                        .append("payments")
                        .append(".")
                        .append("cashier_id")
                        .append(" = \"")
                        .append(cashReport.getCashier().getId())
                        .append("\"");
            } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
                tables.append(" AND ")
                        .append("payments")
                        .append(".")
                        .append("terminal_short_id")
                        .append(" = ")
                        .append(cashReport.getTerminalId());
            }

            tables.append(" JOIN ")
                    .append("orders")
                    .append(" ON ")
                    .append("orders")
                    .append(".")
                    .append("id")
                    .append(" = ")
                    .append("payments")
                    .append(".")
                    .append("order_id");

            ordersQueryBuilder.setTables(tables.toString());
            ordersQueryBuilder.appendWhere(getWhereForDecreaseDiscount(cashReport));

            cursor = ordersQueryBuilder.query(WelroRiaDatabaseHelper.getDB(), getSelectForDiscount(), null, null, "discount_id", null, null);

            double sumDecrease = 0.0;
            int countDecrease = 0;

            while (cursor.moveToNext()) {
                parseRow(cashReport,
                        cursor.getString(0),
                        Math.abs(cursor.getDouble(1)),
                        cursor.getInt(2),
                        PaymentType.none.name(),
                        CashReportEntries.EntriesType.discount_type);

                sumDecrease += Math.abs(cursor.getDouble(1));
                countDecrease += cursor.getInt(2);
            }

            // Note the setters: decrease results land in discount count and total, not in the
            // increase fields.
            cashReport.setDiscountCount(countDecrease);
            cashReport.setDiscountTotal(sumDecrease);

            CashReportEntriesTableWelroRia.persist(cashReport.getEntriesToIterate());

        } catch (Exception e) {
            Log.e(CashReportAsyncTask.class.getName(), e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Shared helper for payment-style categories. The projection must yield name, sum, count and
     * receipt_type in that order, and the table expression must contain payments because grouping
     * is fixed to payments.payment_method_name. Entries are created with the deposit flag false.
     */
    public final void refreshEntries(CashReport cashReport, String table, String where, String[] projection, CashReportEntries.EntriesType type) {
        Cursor c = null;
        try {
            SQLiteQueryBuilder paymentsQueryBuilder = new SQLiteQueryBuilder();
            paymentsQueryBuilder.setTables(table);
            paymentsQueryBuilder.appendWhere(where);

            c = paymentsQueryBuilder.query(WelroRiaDatabaseHelper.getDB(), projection, null, null, "payments.payment_method_name", null, null);

            while (c.moveToNext()) {
                parseRow(cashReport, c.getString(0), c.getDouble(1), c.getInt(2), c.getString(3), type);
            }

            CashReportEntriesTableWelroRia.persist(cashReport.getEntriesToIterate());

        } catch (Exception e) {
            Log.e(CashReportAsyncTask.class.getName(), e.toString(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Like refreshEntries, but each entry name is the localized refundable-deposit label, an en
     * dash and the payment method, so these entries never merge with plain payment entries of the
     * same method.
     */
    public final void refreshRefundableDepositPaymentEntries(CashReport cashReport, String table, String where, String[] projection, CashReportEntries.EntriesType type) {
        Cursor c = null;
        try {
            SQLiteQueryBuilder paymentsQueryBuilder = new SQLiteQueryBuilder();
            paymentsQueryBuilder.setTables(table);
            paymentsQueryBuilder.appendWhere(where);

            c = paymentsQueryBuilder.query(WelroRiaDatabaseHelper.getDB(), projection, null, null, "payments.payment_method_name", null, null);

            while (c.moveToNext()) {
                parseRow(cashReport,
                        app.getString(R.string.refundable_deposit) + " – " + c.getString(0),
                        c.getDouble(1),
                        c.getInt(2),
                        c.getString(3),
                        type,
                        false);
            }

            CashReportEntriesTableWelroRia.persist(cashReport.getEntriesToIterate());

        } catch (Exception e) {
            Log.e(CashReportAsyncTask.class.getName(), e.toString(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Groups refundable deposit items by meal size. The name joins item name and meal size name in
     * parentheses, e.g. an item named Bottle with size Large becomes "Bottle (Large)". The count
     * is made non-negative with Math.abs (a summed quantity of -3 is stored as 3), while the value
     * keeps its sign.
     */
    public final void refreshRefundableDepositEntries(CashReport cashReport, String table, String where, String[] projection, CashReportEntries.EntriesType type) {
        Cursor c = null;
        try {
            SQLiteQueryBuilder paymentsQueryBuilder = new SQLiteQueryBuilder();
            paymentsQueryBuilder.setTables(table);
            paymentsQueryBuilder.appendWhere(where);

            c = paymentsQueryBuilder.query(WelroRiaDatabaseHelper.getDB(), projection, null, null, "order_items.meal_size_id", null, null);

            while (c.moveToNext()) {
                parseRow(cashReport,
                        c.getString(0) + " (" + c.getString(3) + ")",
                        c.getDouble(1),
                        Math.abs(c.getInt(2)),
                        PaymentType.none.name(),
                        type,
                        false);
            }

            CashReportEntriesTableWelroRia.persist(cashReport.getEntriesToIterate());

        } catch (Exception e) {
            Log.e(CashReportAsyncTask.class.getName(), e.toString(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Per-driver, per-method totals of paid delivery orders whose driver_took_at lies in the
     * report window, with users joined for the driver's name. BETWEEN includes both ends. Grouping
     * by driver and method, ordered by name, gives one entry per pair; a driver paid by cash and
     * card yields two entries.
     */
    public final void refreshDriversEntries(CashReport cashReport) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder ordersQueryBuilder = new SQLiteQueryBuilder();
            ordersQueryBuilder.setTables("orders o " +
                    "JOIN users u ON o.driver_id = u.id " +
                    "JOIN payments p ON p.order_id = o.id " +
                    "AND o." + "target" + "='" + Target.delivery + "' " +
                    "AND o." + "driver_id" + " IS NOT NULL");
            StringBuilder where = new StringBuilder()
                    .append("o.")
                    .append("active")
                    .append(" = 1")
                    .append(" AND p.active=1")
                    .append(" AND o.")
                    .append("driver_took_at")
                    .append(" BETWEEN ")
                    .append(cashReport.getStartsAt().getTime())
                    .append(" AND ")
                    .append(cashReport.isFinished() && cashReport.getEndsAt() != null
                            ? cashReport.getEndsAt().getTime()
                            : PBLDateUtils.getDate().getTime())
                    .append(" AND o.")
                    .append("status")
                    .append("='")
                    .append(Status.paid)
                    .append("'");
            // Cashier reports match orders.cashier_id and tablet reports match terminal_short_id;
            // shift and driver types get no extra filter.
            if (cashReport.getType() == CashReport.CashReportType.cashier) {
                where.append(" AND ")
                        .append("o.")
                        .append("cashier_id")
                        .append("='")
                        .append(cashReport.getCashier().getId())
                        .append("'");
            } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
                where.append(" AND ")
                        .append("o.")
                        .append("terminal_short_id")
                        .append("='")
                        .append(cashReport.getTerminalId())
                        .append("'");
            }

            ordersQueryBuilder.appendWhere(where.toString());

            // Query arguments are projection, selection, selection args, group by, having and
            // order by; the projection order fixes the cursor indexes read below.
            cursor = ordersQueryBuilder.query(
                    WelroRiaDatabaseHelper.getDB(),
                    new String[]{
                            "u.name",
                            "u.surname",
                            "u.email",
                            "sum(p.subtotal_amount) AS order_sum",
                            "COUNT(*) AS order_count",
                            "p.payment_method_name"
                    },
                    null,
                    null,
                    "o.driver_id, p.payment_method_name",
                    null,
                    "u.name,u.surname,u.email,p.payment_method_name");

            while (cursor.moveToNext()) {
                String driverName = cursor.getString(0);
                String driverSurname = cursor.getString(1);
                String driverUsername = cursor.getString(2);
                Double driverOrderPrice = cursor.getDouble(3);
                Integer driverOrdersCount = cursor.getInt(4);
                String paymentType = cursor.getString(5);
                // Entry names are the full name from getUserFullName, " - " and the method, e.g.
                // "Ann Lee - cash"; receipt type is none because the projection carries no
                // receipt_type.
                parseRow(cashReport,
                        new StringBuilder()
                                .append(getUserFullName(driverName, driverSurname, driverUsername))
                                .append(" - ")
                                .append(paymentType)
                                .toString(),
                        driverOrderPrice,
                        driverOrdersCount,
                        PaymentType.none.name(),
                        CashReportEntries.EntriesType.driver,
                        false);
            }

            CashReportEntriesTableWelroRia.persist(cashReport.getEntriesToIterate());
        } catch (Exception e) {
            Log.e(CashReportAsyncTask.class.getName(), e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same window and filters as refreshDriversEntries but for delivery orders with no driver
     * assigned, grouped only by payment method. Every row is named with the localized no-driver
     * label plus " - " and the method.
     */
    public final void refreshNoDriversEntries(CashReport cashReport) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder ordersQueryBuilder = new SQLiteQueryBuilder();
            ordersQueryBuilder.setTables("orders o JOIN payments p ON p.order_id = o.id AND o." + "target" + "='" + Target.delivery + "' AND o." + "driver_id" + " IS NULL");
            StringBuilder where = new StringBuilder()
                    .append("o.")
                    .append("active")
                    .append(" = 1")
                    .append(" AND p.active=1")
                    .append(" AND o.")
                    .append("driver_took_at")
                    .append(" BETWEEN ")
                    .append(cashReport.getStartsAt().getTime())
                    .append(" AND ")
                    .append(cashReport.isFinished() && cashReport.getEndsAt() != null
                            ? cashReport.getEndsAt().getTime()
                            : PBLDateUtils.getDate().getTime())
                    .append(" AND o.")
                    .append("status")
                    .append("='")
                    .append(Status.paid)
                    .append("'");
            if (cashReport.getType() == CashReport.CashReportType.cashier) {
                where.append(" AND ")
                        .append("o.")
                        .append("cashier_id")
                        .append("='")
                        .append(cashReport.getCashier().getId())
                        .append("'");
            } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
                where.append(" AND ")
                        .append("o.")
                        .append("terminal_short_id")
                        .append("='")
                        .append(cashReport.getTerminalId())
                        .append("'");
            }
            ordersQueryBuilder.appendWhere(where.toString());

            cursor = ordersQueryBuilder.query(
                    WelroRiaDatabaseHelper.getDB(),
                    new String[]{
                            "sum(p.subtotal_amount) AS order_sum",
                            "COUNT(*) AS order_count",
                            "p.payment_method_name"
                    },
                    null,
                    null,
                    " p.payment_method_name",
                    null,
                    "p.payment_method_name");

            while (cursor.moveToNext()) {
                Double driverOrderPrice = cursor.getDouble(0);
                Integer driverOrdersCount = cursor.getInt(1);
                String paymentType = cursor.getString(2);
                parseRow(cashReport,
                        new StringBuilder()
                                .append(app.getString(R.string.bistro_toast_no_driver))
                                .append(" - ")
                                .append(paymentType)
                                .toString(),
                        driverOrderPrice,
                        driverOrdersCount,
                        PaymentType.none.name(),
                        CashReportEntries.EntriesType.driver,
                        false);
            }

            CashReportEntriesTableWelroRia.persist(cashReport.getEntriesToIterate());
        } catch (Exception e) {
            Log.e(CashReportAsyncTask.class.getName(), e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Picks the display name for a driver. TextUtils.isEmpty treats null and "" alike. Examples:
     * ("Ann", "Lee") gives "Ann Lee", ("", "Lee") gives "Lee", ("Ann", null) gives "Ann", and both
     * empty returns the username argument unchanged, which may itself be null.
     */
    public final String getUserFullName(String driverName, String driverSurname, String driverUsername) {
        if (TextUtils.isEmpty(driverName) == false && TextUtils.isEmpty(driverSurname) == false) {
            return driverName + " " + driverSurname;
        } else if (TextUtils.isEmpty(driverName) && TextUtils.isEmpty(driverSurname) == false) {
            return driverSurname;
        } else if (TextUtils.isEmpty(driverName) == false) {
            return driverName;
        }
        // Fall back to the e-mail column when no name is set
        return driverUsername;
    }

    /**
     * WHERE clause for price-raising discounts: active payments created in the report window,
     * joined to active applied discounts with increase = 1. It applies no payment status filter,
     * so any active payment in the window counts.
     */
    public final String getWhereForIncreaseDiscount(CashReport cashReport) {
        String clause = new StringBuilder()
                .append("payments")
                .append(".created_at>=")
                .append(cashReport.getStartsAt().getTime())
                .append(" AND ")
                .append("payments")
                .append(".")
                .append("created_at")
                .append("<=")
                .append(cashReport.isFinished() && cashReport.getEndsAt() != null
                        ? cashReport.getEndsAt().getTime()
                        : PBLDateUtils.getDate().getTime())
                .append(" AND ")
                .append("payments")
                .append(".")
                .append("active")
                .append("= 1")
                .append(" AND ")
                .append("applied_discounts")
                .append(".")
                .append("active")
                .append("= 1")
                .append(" AND ")
                .append("applied_discounts")
                .append(".")
                .append("increase")
                .append("= 1")
                .toString();

        // NOT(target is delivery AND driver assigned) drops only driver deliveries; non-delivery
        // orders and deliveries without a driver still count. It is applied to every report type
        // when the location does not count drivers under the cashier.
        if (!app.getCurrentLocation().isCashierIncludesDriver()) {
            clause = clause + " AND NOT(" + "orders" + "." + "target" + "='" + Target.delivery + "' AND " + "orders" + "." + "driver_id" + " IS NOT NULL)";
        }

        return clause;
    }

    /**
     * Same as the increase clause except increase = 0, selecting discounts that lower the price.
     */
    public final String getWhereForDecreaseDiscount(CashReport cashReport) {
        String clause = new StringBuilder()
                .append("payments")
                .append(".created_at>=")
                .append(cashReport.getStartsAt().getTime())
                .append(" AND ")
                .append("payments")
                .append(".")
                .append("created_at")
                .append("<=")
                .append(cashReport.isFinished() && cashReport.getEndsAt() != null
                        ? cashReport.getEndsAt().getTime()
                        : PBLDateUtils.getDate().getTime())
                .append(" AND ")
                .append("payments")
                .append(".")
                .append("active")
                .append("= 1")
                .append(" AND ")
                .append("applied_discounts")
                .append(".")
                .append("active")
                .append("= 1")
                .append(" AND ")
                .append("applied_discounts")
                .append(".")
                .append("increase")
                .append("= 0")
                .toString();

        if (!app.getCurrentLocation().isCashierIncludesDriver()) {
            clause = clause + " AND NOT(" + "orders" + "." + "target" + "='" + Target.delivery + "' AND " + "orders" + "." + "driver_id" + " IS NOT NULL)";
        }

        return clause;
    }

    /**
     * Used with the orders table alone, so most columns are unqualified; the exclusion clause
     * still names orders.target and orders.driver_id, which resolve to the same table. Open orders
     * are active, created in the window, with open status and a progress status other than
     * rejected.
     */
    public final String getWhereForOpenOrders(CashReport cashReport) {
        StringBuilder clause = new StringBuilder()
                .append("active")
                .append("=1")
                .append(" AND ")
                .append("created_at")
                .append(">=")
                .append(cashReport.getStartsAt().getTime())
                .append(" AND ")
                .append("created_at")
                .append("<=")
                .append(cashReport.isFinished() && cashReport.getEndsAt() != null
                        ? cashReport.getEndsAt().getTime()
                        : PBLDateUtils.getDate().getTime())
                .append(" AND ")
                .append("status")
                .append("=\"")
                .append(Status.open)
                .append("\"")
                .append(" AND ")
                .append("progress_status")
                .append("!=\"")
                .append(ProgressStatus.rejected)
                .append("\"");
        // Cashier reports filter on the order's cashier_id and tablet reports on
        // terminal_short_id; other types count open orders of every cashier and terminal.
        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            clause.append(" AND ")
                    .append("cashier_id")
                    .append("=\"")
                    .append(cashReport.getCashier().getId())
                    .append("\"");
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            clause.append(" AND ")
                    .append("terminal_short_id")
                    .append("=")
                    .append(cashReport.getTerminalId());
        }

        if (!app.getCurrentLocation().isCashierIncludesDriver()) {
            clause.append(" AND NOT(")
                    .append("orders")
                    .append(".")
                    .append("target")
                    .append("='")
                    .append(Target.delivery)
                    .append("' AND ")
                    .append("orders")
                    .append(".")
                    .append("driver_id" + " IS NOT NULL)");
        }

        return clause.toString();
    }

    /**
     * Guests are counted from orders paid within the report window, using paid_at rather than
     * created_at, so an order opened earlier but paid now is included.
     */
    public final String getWhereForGuestsCount(CashReport cashReport) {
        StringBuilder clause = new StringBuilder()
                .append("paid_at")
                .append(">=")
                .append(cashReport.getStartsAt().getTime())
                .append(" AND ")
                .append("paid_at")
                .append("<=")
                .append(cashReport.isFinished() && cashReport.getEndsAt() != null
                        ? cashReport.getEndsAt().getTime()
                        : PBLDateUtils.getDate().getTime())
                .append(" AND ")
                .append("status")
                .append("=\"")
                .append(Status.paid)
                .append("\"");
        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            clause.append(" AND ")
                    .append("cashier_id")
                    .append("=\"")
                    .append(cashReport.getCashier().getId())
                    .append("\"");
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            clause.append(" AND ")
                    .append("terminal_short_id")
                    .append("=")
                    .append(cashReport.getTerminalId());
        }
        if (!app.getCurrentLocation().isCashierIncludesDriver()) {
            clause.append(" AND NOT(")
                    .append("orders")
                    .append(".")
                    .append("target")
                    .append("='")
                    .append(Target.delivery)
                    .append("' AND ")
                    .append("orders")
                    .append(".")
                    .append("driver_id")
                    .append(" IS NOT NULL)");
        }
        return clause.toString();
    }

    /**
     * Same selection as the guests clause; receipt statuses are summarised over paid orders whose
     * paid_at falls in the report window.
     */
    public final String getWhereForReceiptStatus(CashReport cashReport) {
        StringBuilder clause = new StringBuilder()
                .append("paid_at")
                .append(">=")
                .append(cashReport.getStartsAt().getTime())
                .append(" AND ")
                .append("paid_at")
                .append("<=")
                .append(cashReport.isFinished() && cashReport.getEndsAt() != null
                        ? cashReport.getEndsAt().getTime()
                        : PBLDateUtils.getDate().getTime())
                .append(" AND ")
                .append("status")
                .append("=\"")
                .append(Status.paid)
                .append("\"");
        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            clause.append(" AND ")
                    .append("cashier_id")
                    .append("=\"")
                    .append(cashReport.getCashier().getId())
                    .append("\"");
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            clause.append(" AND ")
                    .append("terminal_short_id")
                    .append("=")
                    .append(cashReport.getTerminalId());
        }
        if (!app.getCurrentLocation().isCashierIncludesDriver()) {
            clause.append(" AND NOT(")
                    .append("orders")
                    .append(".")
                    .append("target")
                    .append("='")
                    .append(Target.delivery)
                    .append("' AND ")
                    .append("orders")
                    .append(".")
                    .append("driver_id")
                    .append(" IS NOT NULL)");
        }
        return clause.toString();
    }

    /**
     * Counts distinct open orders and sums their gross price. With no grouping the query returns a
     * single row; the loop only accumulates it. Errors are logged without a stack trace and leave
     * the previous open-order figures in place.
     */
    public final void refreshOpenOrdersCount(CashReport cashReport) {
        Cursor ordersCursor = null;
        try {
            SQLiteQueryBuilder ordersQueryBuilder = new SQLiteQueryBuilder();
            ordersQueryBuilder.setTables("orders");
            ordersQueryBuilder.appendWhere(getWhereForOpenOrders(cashReport));
            ordersCursor = ordersQueryBuilder.query(WelroRiaDatabaseHelper.getDB(), getSelectForOpenOrders(), null, null, null, null, null);

            int openOrdersCount = 0;
            double openOrdersPrice = 0.0;

            while (ordersCursor.moveToNext()) {
                openOrdersCount += ordersCursor.getInt(0);
                openOrdersPrice += ordersCursor.getDouble(1);
            }

            cashReport.setOpenOrdersCount(openOrdersCount);
            cashReport.setOpenOrderPrice(openOrdersPrice);
        } catch (Exception e) {
            Log.e(CashReportAsyncTask.class.getName(), e.toString());
        } finally {
            if (ordersCursor != null) {
                ordersCursor.close();
            }
        }
    }

    /**
     * COALESCE in getSelectForGuestsCount turns an empty match into 0 instead of NULL; a missing
     * row also yields 0.
     */
    public final void refreshGuestsCounts(CashReport cashReport) {
        Cursor ordersCursor = null;
        try {
            SQLiteQueryBuilder ordersQueryBuilder = new SQLiteQueryBuilder();
            ordersQueryBuilder.setTables("orders");
            ordersQueryBuilder.appendWhere(getWhereForGuestsCount(cashReport));
            ordersCursor = ordersQueryBuilder.query(WelroRiaDatabaseHelper.getDB(), getSelectForGuestsCount(), null, null, null, null, null);
            cashReport.setGuestsCounts(ordersCursor.moveToFirst() ? ordersCursor.getInt(0) : 0);
        } catch (Exception e) {
            Log.e(CashReportAsyncTask.class.getName(), e.toString());
        } finally {
            if (ordersCursor != null) {
                ordersCursor.close();
            }
        }
    }

    /**
     * One printout entry per receipt status among paid orders, named with its localized label.
     * ReceiptStatus.valueOf throws on an unknown string, which stops the loop and skips the
     * persist call for this pass.
     */
    public final void refreshReceiptStatus(CashReport cashReport) {
        Cursor ordersCursor = null;
        try {
            SQLiteQueryBuilder ordersQueryBuilder = new SQLiteQueryBuilder();
            ordersQueryBuilder.setTables("orders");
            ordersQueryBuilder.appendWhere(getWhereForReceiptStatus(cashReport));
            ordersCursor = ordersQueryBuilder.query(WelroRiaDatabaseHelper.getDB(), getSelectForReceiptStatus(), null, null, "receipt_status", null, null);
            while (ordersCursor.moveToNext()) {
                String receiptStatus = PBLStringUtils.getReceiptStatusString(app, ReceiptStatus.valueOf(ordersCursor.getString(0)));
                Double sum = ordersCursor.getDouble(1);
                Integer count = ordersCursor.getInt(2);
                parseRow(cashReport,
                        receiptStatus,
                        sum,
                        count,
                        PaymentType.none.name(),
                        CashReportEntries.EntriesType.printout);
            }

            CashReportEntriesTableWelroRia.persist(cashReport.getEntriesToIterate());

        } catch (Exception e) {
            Log.e(CashReportAsyncTask.class.getName(), e.toString());
        } finally {
            if (ordersCursor != null) {
                ordersCursor.close();
            }
        }
    }

    /**
     * WHERE clause for paid, non-deposit payments. For example a cashier report with the driver
     * exclusion on yields: created_at window AND status equal to Status.paid AND deposit=0 AND
     * cashier_id equal to the cashier's id AND NOT(driver delivery). Driver and driver_shift
     * reports get no window, cashier or exclusion here because their join already restricts rows.
     */
    public final String getWhere(CashReport cashReport) {
        StringBuilder clause = new StringBuilder();
        // Driver reports are limited by driver_took_at in the joined tables instead
        if (cashReport.getType() != CashReport.CashReportType.driver && cashReport.getType() != CashReport.CashReportType.driver_shift) {
            clause.append("payments")
                    .append(".")
                    .append("created_at")
                    .append(">=")
                    .append(cashReport.getStartsAt().getTime())
                    .append(" AND ")
                    .append("payments")
                    .append(".")
                    .append("created_at")
                    .append("<=")
                    .append(cashReport.isFinished() && cashReport.getEndsAt() != null
                            ? cashReport.getEndsAt().getTime()
                            : PBLDateUtils.getDate().getTime())
                    .append(" AND ");
        }
        clause.append("payments")
                .append(".")
                .append("status")
                .append("='")
                .append(Status.paid)
                .append("' AND ")
                .append("payments")
                .append(".")
                .append("deposit")
                .append("=0");
        // Cashier reports match payments.cashier_id; the driver-delivery exclusion is added only
        // for cashier, tablet and shift types, never for driver types.
        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            clause.append(" AND ")
                    .append("payments")
                    .append(".")
                    .append("cashier_id")
                    .append("=\"")
                    .append(cashReport.getCashier().getId())
                    .append("\"");
            if (!app.getCurrentLocation().isCashierIncludesDriver()) {
                clause.append(" AND NOT(")
                        .append("orders")
                        .append(".")
                        .append("target")
                        .append("='")
                        .append(Target.delivery)
                        .append("' AND ")
                        .append("orders")
                        .append(".")
                        .append("driver_id")
                        .append(" IS NOT NULL)");
            }
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            clause.append(" AND ")
                    .append("payments")
                    .append(".")
                    .append("terminal_short_id")
                    .append("=")
                    .append(cashReport.getTerminalId());
            if (!app.getCurrentLocation().isCashierIncludesDriver()) {
                clause.append(" AND NOT(")
                        .append("orders")
                        .append(".")
                        .append("target")
                        .append("='")
                        .append(Target.delivery)
                        .append("' AND ")
                        .append("orders")
                        .append(".")
                        .append("driver_id")
                        .append(" IS NOT NULL)");
            }
        } else if (cashReport.getType() == CashReport.CashReportType.shift) {
            // Shift reports have no cashier or terminal filter, so they cover every payment in the
            // window except, optionally, driver deliveries.
            if (!app.getCurrentLocation().isCashierIncludesDriver()) {
                clause.append(" AND NOT(")
                        .append("orders")
                        .append(".")
                        .append("target")
                        .append("='")
                        .append(Target.delivery)
                        .append("' AND ")
                        .append("orders")
                        .append(".")
                        .append("driver_id")
                        .append(" IS NOT NULL)");
            }
        }
        return clause.toString();
    }

    /**
     * Tip clause: paid payments in the window whose tip_amount is positive. Unlike getWhere, it
     * has no deposit filter, and the driver exclusion applies to any report type whenever the
     * location setting is off.
     */
    public final String getWhereForTips(CashReport cashReport) {
        StringBuilder clause = new StringBuilder()
                .append("payments")
                .append(".")
                .append("created_at")
                .append(">=")
                .append(cashReport.getStartsAt().getTime())
                .append(" AND ")
                .append("payments")
                .append(".")
                .append("created_at")
                .append("<=")
                .append(cashReport.isFinished() && cashReport.getEndsAt() != null
                        ? cashReport.getEndsAt().getTime()
                        : PBLDateUtils.getDate().getTime())
                .append(" AND ")
                .append("payments")
                .append(".")
                .append("status")
                .append("='")
                .append(Status.paid)
                .append("' AND ")
                .append("payments")
                .append(".")
                .append("tip_amount")
                .append(">0");
        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            clause.append(" AND ")
                    .append("payments")
                    .append(".")
                    .append("cashier_id")
                    .append("=\"")
                    .append(cashReport.getCashier().getId())
                    .append("\"");
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            clause.append(" AND ")
                    .append("payments")
                    .append(".")
                    .append("terminal_short_id")
                    .append("=")
                    .append(cashReport.getTerminalId());
        }
        if (!app.getCurrentLocation().isCashierIncludesDriver()) {
            clause.append(" AND NOT(")
                    .append("orders")
                    .append(".")
                    .append("target")
                    .append("='")
                    .append(Target.delivery)
                    .append("' AND ")
                    .append("orders")
                    .append(".")
                    .append("driver_id")
                    .append(" IS NOT NULL)");
        }
        return clause.toString();
    }

    /**
     * Same shape as getWhere but for refunded payments, and the created_at window is always
     * present, including for driver and driver_shift reports that also filter by driver_took_at in
     * their join.
     */
    public final String getWhereForRefund(CashReport cashReport) {
        StringBuilder clause = new StringBuilder()
                .append("payments")
                .append(".")
                .append("created_at")
                .append(">=")
                .append(cashReport.getStartsAt().getTime())
                .append(" AND ")
                .append("payments")
                .append(".")
                .append("created_at")
                .append("<=")
                .append(cashReport.isFinished() && cashReport.getEndsAt() != null
                        ? cashReport.getEndsAt().getTime()
                        : PBLDateUtils.getDate().getTime())
                .append(" AND ")
                .append("payments")
                .append(".")
                .append("status")
                .append("='")
                .append(Status.refunded)
                .append("' AND ")
                .append("payments")
                .append(".")
                .append("deposit")
                .append("=0");
        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            clause.append(" AND ")
                    .append("payments")
                    .append(".")
                    .append("cashier_id")
                    .append("=\"")
                    .append(cashReport.getCashier().getId())
                    .append("\"");
            if (!app.getCurrentLocation().isCashierIncludesDriver()) {
                clause.append(" AND NOT(")
                        .append("orders")
                        .append(".")
                        .append("target")
                        .append("='")
                        .append(Target.delivery)
                        .append("' AND ")
                        .append("orders")
                        .append(".")
                        .append("driver_id")
                        .append(" IS NOT NULL)");
            }
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            clause.append(" AND ")
                    .append("payments")
                    .append(".")
                    .append("terminal_short_id")
                    .append("=")
                    .append(cashReport.getTerminalId());
            if (!app.getCurrentLocation().isCashierIncludesDriver()) {
                clause.append(" AND NOT(")
                        .append("orders")
                        .append(".")
                        .append("target")
                        .append("='")
                        .append(Target.delivery)
                        .append("' AND ")
                        .append("orders")
                        .append(".")
                        .append("driver_id")
                        .append(" IS NOT NULL)");
            }
        } else if (cashReport.getType() == CashReport.CashReportType.shift) {
            if (!app.getCurrentLocation().isCashierIncludesDriver()) {
                clause.append(" AND NOT(")
                        .append("orders")
                        .append(".")
                        .append("target")
                        .append("='")
                        .append(Target.delivery)
                        .append("' AND ")
                        .append("orders")
                        .append(".")
                        .append("driver_id")
                        .append(" IS NOT NULL)");
            }
        }
        return clause.toString();
    }

    /**
     * Payments with the paid_refundable_deposit status and deposit=0, scoped like
     * getWhereForRefund; the results are labelled as refundable deposit payments.
     */
    public final String getWhereForRefundableDepositPayment(CashReport cashReport) {
        StringBuilder clause = new StringBuilder()
                .append("payments")
                .append(".")
                .append("created_at")
                .append(">=")
                .append(cashReport.getStartsAt().getTime())
                .append(" AND ")
                .append("payments")
                .append(".")
                .append("created_at")
                .append("<=")
                .append(cashReport.isFinished() && cashReport.getEndsAt() != null
                        ? cashReport.getEndsAt().getTime()
                        : PBLDateUtils.getDate().getTime())
                .append(" AND ")
                .append("payments")
                .append(".")
                .append("status")
                .append("='")
                .append(Status.paid_refundable_deposit)
                .append("' AND ")
                .append("payments")
                .append(".")
                .append("deposit")
                .append("=0");
        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            clause.append(" AND ")
                    .append("payments")
                    .append(".")
                    .append("cashier_id")
                    .append("=\"")
                    .append(cashReport.getCashier().getId())
                    .append("\"");
            if (!app.getCurrentLocation().isCashierIncludesDriver()) {
                clause.append(" AND NOT(")
                        .append("orders")
                        .append(".")
                        .append("target")
                        .append("='")
                        .append(Target.delivery)
                        .append("' AND ")
                        .append("orders")
                        .append(".")
                        .append("driver_id")
                        .append(" IS NOT NULL)");
            }
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            clause.append(" AND ")
                    .append("payments")
                    .append(".")
                    .append("terminal_short_id")
                    .append("=")
                    .append(cashReport.getTerminalId());
            if (!app.getCurrentLocation().isCashierIncludesDriver()) {
                clause.append(" AND NOT(")
                        .append("orders")
                        .append(".")
                        .append("target")
                        .append("='")
                        .append(Target.delivery)
                        .append("' AND ")
                        .append("orders")
                        .append(".")
                        .append("driver_id")
                        .append(" IS NOT NULL)");
            }
        } else if (cashReport.getType() == CashReport.CashReportType.shift) {
            if (!app.getCurrentLocation().isCashierIncludesDriver()) {
                clause.append(" AND NOT(")
                        .append("orders")
                        .append(".")
                        .append("target")
                        .append("='")
                        .append(Target.delivery)
                        .append("' AND ")
                        .append("orders")
                        .append(".")
                        .append("driver_id")
                        .append(" IS NOT NULL)");
            }
        }

        return clause.toString();
    }

    /**
     * Counterpart for payments with the refunded_refundable_deposit status; scoping and the driver
     * exclusion match the paid variant.
     */
    public final String getWhereForRefundedRefundableDepositPayment(CashReport cashReport) {
        StringBuilder clause = new StringBuilder()
                .append("payments")
                .append(".")
                .append("created_at")
                .append(">=")
                .append(cashReport.getStartsAt().getTime())
                .append(" AND ")
                .append("payments")
                .append(".")
                .append("created_at")
                .append("<=")
                .append(cashReport.isFinished() && cashReport.getEndsAt() != null
                        ? cashReport.getEndsAt().getTime()
                        : PBLDateUtils.getDate().getTime())
                .append(" AND ")
                .append("payments")
                .append(".")
                .append("status")
                .append("='")
                .append(Status.refunded_refundable_deposit)
                .append("' AND ")
                .append("payments")
                .append(".")
                .append("deposit")
                .append("=0");
        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            clause.append(" AND ")
                    .append("payments")
                    .append(".")
                    .append("cashier_id")
                    .append("=\"")
                    .append(cashReport.getCashier().getId())
                    .append("\"");
            if (!app.getCurrentLocation().isCashierIncludesDriver()) {
                clause.append(" AND NOT(")
                        .append("orders")
                        .append(".")
                        .append("target")
                        .append("='")
                        .append(Target.delivery)
                        .append("' AND ")
                        .append("orders")
                        .append(".")
                        .append("driver_id")
                        .append(" IS NOT NULL)");
            }
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            clause.append(" AND ")
                    .append("payments")
                    .append(".")
                    .append("terminal_short_id")
                    .append("=")
                    .append(cashReport.getTerminalId());
            if (!app.getCurrentLocation().isCashierIncludesDriver()) {
                clause.append(" AND NOT(")
                        .append("orders")
                        .append(".")
                        .append("target")
                        .append("='")
                        .append(Target.delivery)
                        .append("' AND ")
                        .append("orders")
                        .append(".")
                        .append("driver_id")
                        .append(" IS NOT NULL)");
            }
        } else if (cashReport.getType() == CashReport.CashReportType.shift) {
            if (!app.getCurrentLocation().isCashierIncludesDriver()) {
                clause.append(" AND NOT(")
                        .append("orders")
                        .append(".")
                        .append("target")
                        .append("='")
                        .append(Target.delivery)
                        .append("' AND ")
                        .append("orders")
                        .append(".")
                        .append("driver_id")
                        .append(" IS NOT NULL)");
            }
        }

        return clause.toString();
    }

    /**
     * Deposit payments (deposit=1) in the window whose status is neither deposit nor
     * deposit_cancelled. The driver exclusion here applies regardless of report type.
     */
    public final String getWhereForPaidDeposits(CashReport cashReport) {
        StringBuilder clause = new StringBuilder()
                .append("payments")
                .append(".")
                .append("created_at")
                .append(">=")
                .append(cashReport.getStartsAt().getTime())
                .append(" AND ")
                .append("payments")
                .append(".")
                .append("created_at")
                .append("<=")
                .append(cashReport.isFinished() && cashReport.getEndsAt() != null
                        ? cashReport.getEndsAt().getTime()
                        : PBLDateUtils.getDate().getTime())
                .append(" AND ")
                .append("payments")
                .append(".")
                .append("status")
                .append("!='")
                .append(Status.deposit)
                .append("' AND ")
                .append("payments")
                .append(".")
                .append("status")
                .append("!='")
                .append(Status.deposit_cancelled)
                .append("' AND ")
                .append("payments")
                .append(".")
                .append("deposit")
                .append("=1");
        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            clause.append(" AND ")
                    .append("payments")
                    .append(".")
                    .append("cashier_id")
                    .append("=\"")
                    .append(cashReport.getCashier().getId())
                    .append("\"");
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            clause.append(" AND ")
                    .append("payments")
                    .append(".")
                    .append("terminal_short_id")
                    .append("=")
                    .append(cashReport.getTerminalId());
        }
        if (!app.getCurrentLocation().isCashierIncludesDriver()) {
            clause.append(" AND NOT(")
                    .append("orders")
                    .append(".")
                    .append("target")
                    .append("='")
                    .append(Target.delivery)
                    .append("' AND ")
                    .append("orders")
                    .append(".")
                    .append("driver_id")
                    .append(" IS NOT NULL)");
        }
        return clause.toString();
    }

    /**
     * Payments whose status is deposit within the window; it has no deposit-column filter, so the
     * status alone selects them.
     */
    public final String getWhereForDeposit(CashReport cashReport) {
        StringBuilder clause = new StringBuilder()
                .append("payments")
                .append(".")
                .append("created_at")
                .append(">=")
                .append(cashReport.getStartsAt().getTime())
                .append(" AND ")
                .append("payments")
                .append(".")
                .append("created_at")
                .append("<=")
                .append(cashReport.isFinished() && cashReport.getEndsAt() != null
                        ? cashReport.getEndsAt().getTime()
                        : PBLDateUtils.getDate().getTime())
                .append(" AND ")
                .append("payments")
                .append(".")
                .append("status")
                .append("='")
                .append(Status.deposit)
                .append("'");
        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            clause.append(" AND ")
                    .append("payments")
                    .append(".")
                    .append("cashier_id")
                    .append("=\"")
                    .append(cashReport.getCashier().getId())
                    .append("\"");
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            clause.append(" AND ")
                    .append("payments")
                    .append(".")
                    .append("terminal_short_id")
                    .append("=")
                    .append(cashReport.getTerminalId());
        }
        if (!app.getCurrentLocation().isCashierIncludesDriver()) {
            clause.append(" AND NOT(")
                    .append("orders")
                    .append(".")
                    .append("target")
                    .append("='")
                    .append(Target.delivery)
                    .append("' AND ")
                    .append("orders")
                    .append(".")
                    .append("driver_id")
                    .append(" IS NOT NULL)");
        }
        return clause.toString();
    }

    /**
     * Filters order_items rather than payments: active orders, items of type refundable_deposit
     * with the paid_refundable_deposit status, paid within the report window. Cashier and terminal
     * filters use the orders columns, and no driver-delivery exclusion is applied.
     */
    public final String getWhereForPaidRefundableDeposit(CashReport cashReport) {
        StringBuilder clause = new StringBuilder()
                .append("orders")
                .append(".")
                .append("active")
                .append("=1")
                .append(" AND ")
                .append("order_items")
                .append(".")
                .append("status")
                .append("='")
                .append(Status.paid_refundable_deposit.name())
                .append("' AND ")
                .append("order_items")
                .append(".")
                .append("type")
                .append("='").append("refundable_deposit").append("' AND ")
                .append("order_items")
                .append(".")
                .append("paid_at")
                .append(">=")
                .append(cashReport.getStartsAt().getTime())
                .append(" AND ")
                .append("order_items.paid_at")
                .append("<=")
                .append(cashReport.isFinished() && cashReport.getEndsAt() != null
                        ? cashReport.getEndsAt().getTime()
                        : PBLDateUtils.getDate().getTime());
        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            clause.append(" AND ")
                    .append("orders")
                    .append(".")
                    .append("cashier_id")
                    .append("=\"")
                    .append(cashReport.getCashier().getId())
                    .append("\"");
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            clause.append(" AND ").append("orders")
                    .append(".")
                    .append("terminal_short_id")
                    .append("=")
                    .append(cashReport.getTerminalId());
        }
        return clause.toString();
    }

    /**
     * Same as the paid clause but for items with the refunded_refundable_deposit status.
     */
    public final String getWhereForRefundRefundableDeposit(CashReport cashReport) {
        StringBuilder clause = new StringBuilder()
                .append("orders")
                .append(".")
                .append("active")
                .append("=1")
                .append(" AND ")
                .append("order_items")
                .append(".")
                .append("status")
                .append("='")
                .append(Status.refunded_refundable_deposit.name())
                .append("' AND ")
                .append("order_items")
                .append(".")
                .append("type")
                .append("='").append("refundable_deposit").append("' AND ")
                .append("order_items")
                .append(".")
                .append("paid_at")
                .append(">=")
                .append(cashReport.getStartsAt().getTime())
                .append(" AND ")
                .append("order_items.paid_at")
                .append("<=")
                .append(cashReport.isFinished() && cashReport.getEndsAt() != null
                        ? cashReport.getEndsAt().getTime()
                        : PBLDateUtils.getDate().getTime());
        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            clause.append(" AND ")
                    .append("orders")
                    .append(".")
                    .append("cashier_id")
                    .append("=\"")
                    .append(cashReport.getCashier().getId())
                    .append("\"");
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            clause.append(" AND ")
                    .append("orders")
                    .append(".")
                    .append("terminal_short_id")
                    .append("=")
                    .append(cashReport.getTerminalId());
        }
        return clause.toString();
    }


    /**
     * Shorthand that records the row as a non-deposit entry.
     */
    public final void parseRow(CashReport cashReport, final String name, final double value, final int count, final String paymentTypeName, final CashReportEntries.EntriesType type) {
        parseRow(cashReport, name, value, count, paymentTypeName, type, false);
    }

    /**
     * Adds one aggregated row into the report. An existing entry with the same type, name and
     * deposit flag is reused even if inactive, so its value and count accumulate: after
     * cleanEntries an entry at 0/0 that receives 40.0/2 and then 10.0/1 ends at 50.0/3. Metadata,
     * including receipt type, is overwritten by the latest row, and PaymentType.valueOf throws on
     * a name that is not a constant.
     */
    public final void parseRow(CashReport cashReport, final String name, final double value, final int count, final String paymentTypeName, final CashReportEntries.EntriesType type, final boolean deposit) {
        // One timestamp serves as both created-at and updated-at for a new entry.
        Date d = PBLDateUtils.getDate();
        CashReportEntries entries = getEntries(cashReport, name, type, deposit);
        if (entries == null) {
            // New entries get a random UUID and copy cashier, cashier name and terminal id only at
            // creation; reused entries keep their original values.
            entries = new CashReportEntries(UUID.randomUUID());

            entries.setCreatedAt(d);
            entries.setCashier(cashReport.getCashier());
            entries.setCashierName(cashReport.getCashierName());
            entries.setTerminalId(app.getTerminalShortId());
        }
        entries.setValue(entries.getValue() + value);
        entries.setPaymentCount(entries.getPaymentCount() + count);
        entries.setReceiptType(PaymentType.valueOf(paymentTypeName));
        // Setting active true revives an entry that removeUnusedEntries deactivated earlier, and
        // marking it unsynced flags the change for the next sync.
        entries.setActive(true);
        entries.setSynced(false);
        entries.setUpdatedAt(d);
        entries.setType(type);
        entries.setName(name);
        entries.setCashReport(cashReport);
        entries.setDeposit(deposit);

        // Adds the entry to the list returned by getEntries unless that list already contains it,
        // so a reused entry is not inserted twice.
        if (cashReport.getEntries().contains(entries) == false) {
            cashReport.getEntries().add(entries);
        }
    }

    /**
     * Zeroes value and count of active computed entries before a refill. Manual entries (entry)
     * and the initial_state entry keep their values, since no refresh source recreates them.
     * Inactive entries are skipped.
     */
    public final void cleanEntries(CashReport cashReport) {
        for (CashReportEntries entries : cashReport.getEntriesToIterate()) {
            if (entries.isActive() && entries.getType() != CashReportEntries.EntriesType.entry && entries.getType() != CashReportEntries.EntriesType.initial_state) {
                entries.setValue(0);
                entries.setPaymentCount(0);
            }
        }
    }

    /**
     * Deactivates active computed entries that no source refilled, i.e. still at value 0 with
     * count 0, and marks them unsynced. Manual and initial_state entries are never deactivated,
     * even at zero.
     */
    public final void removeUnusedEntries(CashReport cashReport) {
        for (CashReportEntries entries : cashReport.getEntriesToIterate()) {
            if (entries.isActive() && entries.getValue() == 0 && entries.getPaymentCount() == 0 && entries.getType() != CashReportEntries.EntriesType.entry && entries.getType() != CashReportEntries.EntriesType.initial_state) {
                entries.setActive(false);
                entries.setSynced(false);
            }
        }
    }

    /**
     * Linear search returning the first entry whose type, name and deposit flag all match, active
     * or not. Returns null when nothing matches, which makes parseRow create a new entry. The name
     * argument must not be null because equals is called on it.
     */
    public final CashReportEntries getEntries(CashReport cashReport, String name, CashReportEntries.EntriesType type, boolean deposit) {
        for (CashReportEntries e : cashReport.getEntriesToIterate()) {
            if (type == e.getType() && name.equals(e.getName()) && deposit == e.isDeposit()) {
                return e;
            }
        }

        return null;
    }

    /**
     * Column order is a contract with every caller that reads indexes 0 to 3: method name, summed
     * subtotal, payment count, receipt type. The aliases are not read by name anywhere in this
     * class.
     */
    public final String[] getSelect() {
        final String PAYMENT_SUM = "PAYMENT_SUM";
        final String PAYMENT_COUNT = "PAYMENT_COUNT";

        return new String[]{
                "payments" + ".payment_method_name",
                "sum(" + "payments" + ".subtotal_amount) AS " + PAYMENT_SUM,
                "count(" + "payments" + ".id) AS " + PAYMENT_COUNT,
                "payments" + ".receipt_type"
        };
    }

    /**
     * Name, price-fraction-weighted discount sum and distinct applied-discount count, read by
     * index in the two discount refresh methods.
     */
    public final String[] getSelectForDiscount() {
        final String DISCOUNT_SUM = "DISCOUNT_TOTAL_SUM";
        final String DISCOUNT_COUNT = "DISCOUNT_COUNT";

        return new String[]{
                "applied_discounts" + "." + "name",
                "sum( " + "payments" + ".total_price_fraction * " + "applied_discounts" + ".value) AS " + DISCOUNT_SUM,
                "count( DISTINCT " + "applied_discounts" + "." + "id" + ") AS " + DISCOUNT_COUNT,
        };
    }

    /**
     * Same shape as getSelect, with the sum taken over tip_amount instead of subtotal_amount.
     */
    public final String[] getSelectForTips() {
        final String PAYMENT_SUM = "PAYMENT_SUM";
        final String PAYMENT_COUNT = "PAYMENT_COUNT";

        return new String[]{
                "payments" + ".payment_method_name",
                "sum(" + "payments" + "." + "tip_amount" + ") AS " + PAYMENT_SUM,
                "count(" + "payments" + ".id) AS " + PAYMENT_COUNT,
                "payments" + ".receipt_type"
        };
    }

    /**
     * The count column is the summed item quantity, not a row count; for example two order lines
     * of quantity 2 and 3 give 5. Index 3 is the meal size name used in the entry label.
     */
    public final String[] getSelectForRefundableDeposit() {
        final String PAYMENT_SUM = "PAYMENT_SUM";
        final String PAYMENT_COUNT = "PAYMENT_COUNT";

        return new String[]{
                "order_items" + "." + "item_name",
                "sum(" + "order_items" + "." + "gross_price_total_with_global_discount" + ") AS " + PAYMENT_SUM,
                "sum(" + "order_items" + "." + "quantity" + ") AS " + PAYMENT_COUNT,
                "order_items" + "." + "meal_size_name"
        };
    }

    /**
     * Distinct order ids, so an order split over three payments counts once.
     */
    public final String[] getSelectOrderCount() {
        return new String[]{
                "COUNT (DISTINCT " +
                        "payments" + "." +
                        "order_id" + ")"
        };
    }

    /**
     * COALESCE turns the NULL that SUM returns over no rows into 0.
     */
    public final String[] getSelectForGuestsCount() {
        return new String[]{
                "COALESCE(SUM(" + "guests_count" + ")," + 0 + ") AS "
                        + "guests_count" + " "
        };
    }

    /**
     * Counts distinct order ids and sums gross_price_total; refreshOpenOrdersCount reads them by
     * index 0 and 1.
     */
    public final String[] getSelectForOpenOrders() {
        return new String[]{
                "count(DISTINCT " + "id" + ") AS OPEN_ORDERS_COUNT",
                "sum(" + "gross_price_total" + ") AS OPEN_ORDERS_PRICE"};
    }

    /**
     * Status, summed gross price and order count per receipt status, read by index in
     * refreshReceiptStatus.
     */
    public final String[] getSelectForReceiptStatus() {
        return new String[]{
                "orders" + "." + "receipt_status",
                "sum(" + "orders" + "." + "gross_price_total" + ") AS SUM",
                "count(" + "orders" + "." + "id" + ") AS COUNT"
        };
    }
}
