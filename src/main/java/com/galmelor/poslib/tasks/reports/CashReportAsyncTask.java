/*
 * Refreshes a cash report on a worker thread and hands the finished report to a listener on the
 * main thread. subscribe stores the report, broadcasts a sync_on_demand intent and starts the
 * thread. run first refreshes the child reports of a shift or driver_shift report and sums their
 * initial values, then refreshes the report itself. Each refresh zeroes the computed entries and
 * refills them from the server response, or from local SQLite aggregate queries built by the
 * build*Where helpers when the network is down, the server reports failure or parsing throws.
 * Paid-in/out is then recomputed and empty entries deactivated, and doCalc folds the entries into
 * totals.
 */
package com.galmelor.poslib.tasks.reports;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.interfaces.reports.OnCashReportRefreshed;
import com.galmelor.poslib.sync.requests.reports.CashReportRefreshRequest;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.generated.CashReportEntriesTableWelroRia;

/**
 * Extends Thread, so an instance can be started only once; a second start throws
 * IllegalThreadStateException, which makes each task good for a single subscribe call. All public
 * methods read or write the fields below from the worker thread, except subscribe, unsubscribe and
 * the posted listener callback.
 */
public class CashReportAsyncTask extends Thread implements Subscriber<CashReport> {

    /**
     * Bound to the main looper so onPostExecute can move the listener call off the worker thread
     * onto the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final OnCashReportRefreshed listener;
    /**
     * Cross-thread cancel flag: set true only in subscribe and false in unsubscribe, then read by
     * run, refreshReport, onPostExecute and notifyRefreshCompleted. AtomicBoolean makes a change
     * made on one thread visible to the worker without locking.
     */
    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final POSlibApp app;
    /**
     * Captured once at construction. The build*Where helpers read its isCashierIncludesDriver
     * flag, loadOfflineEntries checks the delivery_settlement module against it, and run does
     * nothing at all when it is null.
     */
    public final Location location;
    /**
     * Not used in any computation here; it is only passed unchanged to the listener together with
     * the result.
     */
    public final boolean forceRefresh;
    /**
     * Source of the delivered figures: loadOfflineEntries sets offline, and a successful server
     * parse sets old or online. It keeps the value of the most recent refresh, which for shift
     * reports is the total report refreshed last in run.
     */
    public CashReportState state = CashReportState.offline;
    /**
     * The report handed to subscribe; run refreshes it and delivers it as the total report.
     */
    public CashReport subscribedReport;
    /**
     * Raw list that stays null until run fills it for shift or driver_shift reports.
     * recalculatePaidInOut iterates it for a shift report, so a shift report must only be
     * refreshed after run has assigned it.
     */
    public List childReports = null;

    /**
     * Same as the three-argument constructor with forceRefresh set to false.
     */
    public CashReportAsyncTask(final OnCashReportRefreshed listener, final POSlibApp app) {
        this.listener = listener;
        this.app = app;
        forceRefresh = false;
        location = app.getCurrentLocation();
    }

    /**
     * Reads the current location from the app here, on the constructing thread, rather than later
     * on the worker.
     */
    public CashReportAsyncTask(final OnCashReportRefreshed listener, final POSlibApp app, final boolean forceRefresh) {
        this.listener = listener;
        this.app = app;
        this.forceRefresh = forceRefresh;
        location = app.getCurrentLocation();
    }

    /**
     * Static, so it does not check the subscribed flag. It sums the active entries by type and
     * writes the derived totals back onto the report. Example: initial value 100, paid in 20, paid
     * out -5, one cash payment entry of 50 and a cash refund entry of -10 give a final value of
     * 100 + 20 - 5 + 50 - 10 = 155. It returns the four cash and non-cash sums in a container for
     * the caller.
     */
    public static CashReportContainer doCalc(CashReport cashReport) {
        double totalSumCash = 0.d;
        double totalSumRefundCash = 0.d;
        int totalCount = 0;
        double totalSumNotCash = 0.d;
        double totalSumRefundNotCash = 0.d;

        double totalSumDelivery = 0.d;
        int totalCountDelivery = 0;

        int totalCountCreditCard = 0;
        double totalSumCreditCard = 0.d;

        // Inactive entries are left out of every total, but the persist call below still runs for
        // them.
        for (CashReportEntries entry : cashReport.getEntriesToIterate()) {
            if (entry.isActive()) {
                // Regular payments raise the payment count and go to the cash or the non-cash sum.
                // Entries whose receipt type is none go to neither sum, although their count is
                // still added.
                if (entry.getType() == CashReportEntries.EntriesType.payment_method) {
                    totalCount += entry.getPaymentCount();
                    if (entry.getReceiptType() == PaymentType.cash) {
                        totalSumCash += entry.getValue();
                    } else if (entry.getReceiptType() != PaymentType.none) {
                        totalSumNotCash += entry.getValue();
                    }

                    // Credit card payments are counted twice on purpose: once in the non-cash sum
                    // above and once in the separate credit card tally.
                    if (entry.getReceiptType() == PaymentType.credit_card) {
                        totalCountCreditCard += entry.getPaymentCount();
                        totalSumCreditCard += entry.getValue();
                    }

                } else if (entry.getType() == CashReportEntries.EntriesType.refund_method) {
                    // Refunds add to the refund sums but not to totalCount. Their payment count
                    // still goes into the credit card count.
                    if (entry.getReceiptType() == PaymentType.cash) {
                        totalSumRefundCash += entry.getValue();
                    } else if (entry.getReceiptType() != PaymentType.none) {
                        totalSumRefundNotCash += entry.getValue();
                    }

                    if (entry.getReceiptType() == PaymentType.credit_card) {
                        totalCountCreditCard += entry.getPaymentCount();
                        totalSumCreditCard += entry.getValue();
                    }

                } else if (entry.getType() == CashReportEntries.EntriesType.paid_refundable_deposits_payment) {
                    // Deposit payments are treated like regular payments for count and sums. The
                    // credit card branch below adds only the value and not the count.
                    totalCount += entry.getPaymentCount();

                    if (entry.getReceiptType() == PaymentType.cash) {
                        totalSumCash += entry.getValue();
                    } else if (entry.getReceiptType() != PaymentType.none) {
                        totalSumNotCash += entry.getValue();
                    }

                    if (entry.getReceiptType() == PaymentType.credit_card) {
                        totalSumCreditCard += entry.getValue();
                    }
                } else if (entry.getType() == CashReportEntries.EntriesType.refunded_refundable_deposits_payment) {

                    // Deposit refunds mirror the refund branch, again adding only the value to the
                    // credit card sum.
                    if (entry.getReceiptType() == PaymentType.cash) {
                        totalSumRefundCash += entry.getValue();
                    } else if (entry.getReceiptType() != PaymentType.none) {
                        totalSumRefundNotCash += entry.getValue();
                    }

                    if (entry.getReceiptType() == PaymentType.credit_card) {
                        totalSumCreditCard += entry.getValue();
                    }
                } else if (entry.getType() == CashReportEntries.EntriesType.driver) {
                    // Driver entries feed only the delivery totals. They do not touch cash,
                    // non-cash, income or final values, because the payments behind them are
                    // already counted by the payment_method entries.
                    totalSumDelivery += entry.getValue();
                    totalCountDelivery += entry.getPaymentCount();
                }
            }
            // Saves every entry after the loop has looked at it, whether or not it was active.
            entry.persist();
        }

        // The cash-only final value uses initial value, paid in/out and the cash payment and cash
        // refund sums. Paid out is summed from entries that are zero or below, so adding it lowers
        // the result.
        cashReport.setFinalValue(cashReport.getInitialValue() + cashReport.getPaidIn() + cashReport.getPaidOut() + totalSumCash + totalSumRefundCash);
        // Income is cash plus non-cash payments. Refunds, paid in/out and the initial value are
        // left out.
        cashReport.setIncome(totalSumCash + totalSumNotCash);
        // Same as the cash final value, but adds the non-cash payment and non-cash refund sums.
        cashReport.setFinalValueTotal(cashReport.getPaidIn() + cashReport.getPaidOut() + cashReport.getInitialValue() + totalSumCash + totalSumNotCash + totalSumRefundCash + totalSumRefundNotCash);
        cashReport.setPaymentsCount(totalCount);
        cashReport.setCreditCardCount(totalCountCreditCard);
        cashReport.setCreditCardValue(totalSumCreditCard);
        cashReport.setDeliveryCount(totalCountDelivery);
        cashReport.setDeliverySum(totalSumDelivery);

        // The averages need a positive order count to avoid dividing by zero. Example: income 300
        // over 4 orders gives an average of 75; with 7 guests, 300 / 7 ≈ 42.857 is passed through
        // PBLUtils.round. When orders are positive but guests are 0, the per-guest average is left
        // as it was.
        if (cashReport.getOrdersCount() > 0) {
            cashReport.setAveragePrice(cashReport.getIncome() / cashReport.getOrdersCount());

            if (cashReport.getGuestsCounts() > 0) {
                cashReport.setAveragePricePerGuest(PBLUtils.round(cashReport.getIncome() / cashReport.getGuestsCounts()));
            }
        } else {
            cashReport.setAveragePrice(0.d);
            cashReport.setAveragePricePerGuest(0.d);
        }

        // Returns the raw sums so callers can show the cash/non-cash split that the report fields
        // only hold in combined form.
        CashReportContainer container = new CashReportContainer();
        container.setCashProfit(totalSumCash).setNonCashProfit(totalSumNotCash).setRefundCashProfit(totalSumRefundCash)
                .setRefundNonCashProfit(totalSumRefundNotCash);

        return container;
    }

    /**
     * Tables whose unsynced rows loadFromServer does not count when deciding between old and
     * online. Arrays.asList returns a fixed-size list, so callers cannot add to it.
     */
    public static List<String> getTablesToIgnore() {
        return Arrays.asList("order_print_events", "kitchen_alerts", "printers", "cash_reports", "module_changes",
                "user_notifications", "user_notification_timestamps");
    }

    /**
     * Builds the WHERE text for refunded refundable-deposit payments inside the report window. The
     * window runs from startsAt to endsAt for a finished report with an end time, and to the
     * current time otherwise. Cashier reports filter by cashier_id and tablet reports by
     * terminal_short_id, and shift reports have no owner filter. Delivery-with-driver orders are
     * excluded only for these three types and only when the location keeps drivers out of cashier
     * reports.
     */
    public final String buildRefundedDepositPaymentsWhere(CashReport cashReport) {
        final StringBuilder where = new StringBuilder();

        where.append("payments").append(".").append("created_at").append(">=").append(cashReport.getStartsAt().getTime())
                .append(" AND ").append("payments").append(".").append("created_at").append("<=")
                .append(cashReport.isFinished() && cashReport.getEndsAt() != null ? cashReport.getEndsAt().getTime() : PBLDateUtils.getDate().getTime())
                .append(" AND ").append("payments").append(".").append("status").append("='").append(Status.refunded_refundable_deposit)
                .append("' AND ").append("payments").append(".").append("deposit").append("=").append(0);

        // Example output for a cashier report: payments.created_at>=S AND payments.created_at<=E
        // AND payments.status='refunded_refundable_deposit' AND payments.deposit=0 AND
        // payments.cashier_id="<id>". Values are spliced into the text directly, so the statement
        // is plain string SQL.
        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            where.append(" AND ").append("payments").append(".").append("cashier_id").append("=\"").append(cashReport.getCashier().getId()).append("\"");

            // References orders.target, so the table list given to the query must join orders.
            if (!location.isCashierIncludesDriver()) {
                where.append(" AND NOT(orders.target='").append(Target.delivery).append("' AND orders.driver_id IS NOT NULL)");
            }
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            where.append(" AND ").append("payments").append(".").append("terminal_short_id").append("=").append(cashReport.getTerminalId());

            if (!location.isCashierIncludesDriver()) {
                where.append(" AND NOT(orders.target='").append(Target.delivery).append("' AND orders.driver_id IS NOT NULL)");
            }
        } else if (cashReport.getType() == CashReport.CashReportType.shift) {
            // Shift reports add no cashier or terminal filter and cover every payment in the
            // window.
            if (!location.isCashierIncludesDriver()) {
                where.append(" AND NOT(orders.target='").append(Target.delivery).append("' AND orders.driver_id IS NOT NULL)");
            }
        }

        return where.toString();
    }

    /**
     * WHERE text for tip rows: paid payments in the window with a positive tip_amount, combined
     * with tipColumns in loadPaymentEntries.
     */
    public final String buildTipPaymentsWhere(CashReport cashReport) {
        final StringBuilder where = new StringBuilder();

        where.append("payments").append(".").append("created_at").append(">=").append(cashReport.getStartsAt().getTime())
                .append(" AND ").append("payments").append(".").append("created_at").append("<=")
                .append(cashReport.isFinished() && cashReport.getEndsAt() != null ? cashReport.getEndsAt().getTime() : PBLDateUtils.getDate().getTime())
                .append(" AND ").append("payments").append(".").append("status").append("='").append(Status.paid)
                .append("' AND ").append("payments").append(".").append("tip_amount").append(">").append(0);

        // Only cashier and tablet reports are narrowed to one owner; every other type covers all
        // payments in the window.
        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            where.append(" AND ").append("payments").append(".").append("cashier_id").append("=\"").append(cashReport.getCashier().getId()).append("\"");
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            where.append(" AND ").append("payments").append(".").append("terminal_short_id").append("=").append(cashReport.getTerminalId());
        }

        // Unlike the refund builders, this exclusion is added for every report type whenever the
        // location keeps drivers out of cashier reports.
        if (!location.isCashierIncludesDriver()) {
            where.append(" AND NOT(orders.target='").append(Target.delivery).append("' AND orders.driver_id IS NOT NULL)");
        }

        return where.toString();
    }

    /**
     * Runs on the main thread after being posted, so it checks the flag again. An unsubscribe that
     * happens between the post and this call stops the listener from being called.
     */
    public final void notifyRefreshCompleted(final CashReport cashReport) {
        if (subscribed.get()) {
            listener.onRefreshCompleted(cashReport, state, childReports, forceRefresh);
        }
    }

    /**
     * Shorthand for upsertEntry with deposit false, used for entries that never count as deposit
     * settlements.
     */
    public final void addEntry(CashReport entity, String name, double value, int count, String receiptType, CashReportEntries.EntriesType type) {
        upsertEntry(entity, name, value, count, receiptType, type, false);
    }

    /**
     * Finds the entry by type, name and deposit flag, or creates one owned by the report's cashier
     * and this terminal. It then adds the given value and count onto it. Since refreshReport
     * zeroes entries first, several rows with the same key add up within one refresh: 0 + 40 + 25
     * gives 65.
     */
    public final void upsertEntry(CashReport entity, String name, double value, int count, String receiptType, CashReportEntries.EntriesType type, boolean deposit) {

        final Date date = PBLDateUtils.getDate();
        CashReportEntries entry = findEntry(entity, name, type, deposit);

        if (entry == null) {
            entry = new CashReportEntries(UUID.randomUUID());
            entry.setCreatedAt(date);
            entry.setCashier(entity.getCashier());
            entry.setCashierName(entity.getCashierName());
            entry.setTerminalId(app.getTerminalShortId());
        }

        // Adds rather than overwrites, which is what merges rows that share a key, such as a
        // driver's orders paid by the same method.
        entry.setValue(entry.getValue() + value);
        entry.setPaymentCount(entry.getPaymentCount() + count);
        // valueOf throws for a receipt type string that is not a PaymentType name. That aborts the
        // caller's loop into its catch block, and in loadFromServer it sends the report to the
        // offline path.
        entry.setReceiptType(PaymentType.valueOf(receiptType));
        // Reactivates an entry that removeEmptyEntries switched off earlier and marks it for sync
        // again.
        entry.setActive(true);
        entry.setSynced(false);
        entry.setUpdatedAt(date);
        entry.setType(type);
        entry.setName(name);
        entry.setCashReport(entity);
        entry.setDeposit(deposit);

        // Keeps an entry returned by findEntry from being added to the list a second time. Only
        // newly created entries are added.
        if (!entity.getEntries().contains(entry)) {
            entity.getEntries().add(entry);
        }
    }

    /**
     * Totals discounts locally. applied_discounts are joined to payments of the same order, and
     * the cashier or tablet filter sits inside that join condition; orders are then joined for the
     * driver exclusion. Rows are grouped per discount_id. Each row becomes a discount_type entry,
     * and the count and absolute sum are stored on the report.
     */
    public final void loadDiscounts(final CashReport entity) {
        Cursor cursor = null;

        try {
            final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            final StringBuilder build = new StringBuilder();
            build.append("applied_discounts").append(" JOIN ").append("payments").append(" ON ").append("payments").append(".")
                    .append("order_id")
                    .append(" = ").append("applied_discounts").append(".").append("order_id");

            // These filters are placed in the JOIN condition rather than in buildDiscountWhere, so
            // the where builder has no per-type branch.
            if (entity.getType() == CashReport.CashReportType.cashier) {
                build.append(" AND ").append("payments").append(".").append("cashier_id")
                        .append(" = \"").append(entity.getCashier().getId()).append("\"");
            } else if (entity.getType() == CashReport.CashReportType.tablet) {
                build.append(" AND ").append("payments").append(".").append("terminal_short_id")
                        .append(" = ").append(entity.getTerminalId());
            }
            build.append(" JOIN ").append("orders").append(" ON ").append("orders").append(".").append("id")
                    .append(" = ").append("payments").append(".").append("order_id");
            qb.setTables(build.toString());
            qb.appendWhere(buildDiscountWhere(entity));
            // Columns come back as name, weighted sum and distinct count, matching the indexes
            // read below.
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), discountColumns(), null, null, "discount_id", null, null);

            double sum = 0.d;
            int count = 0;
            while (cursor.moveToNext()) {
                // Math.abs stores discounts as positive amounts whatever sign the discount value
                // has in the table. Example: a row sum of -12.5 becomes an entry of 12.5.
                addEntry(entity, cursor.getString(0), Math.abs(cursor.getDouble(1)), cursor.getInt(2),
                        PaymentType.none.name(), CashReportEntries.EntriesType.discount_type);

                sum += Math.abs(cursor.getDouble(1));
                count += cursor.getInt(2);
            }
            // Only reached when the whole loop succeeds. An exception leaves the previous discount
            // totals on the report, while entries added before the failure stay in memory.
            entity.setDiscountCount(count);
            entity.setDiscountTotal(sum);

            // Saves the whole entry list, not just the discount entries, after this load.
            CashReportEntriesTableWelroRia.persist(entity.getEntriesToIterate());
        } catch (Exception ex) {
            // Errors are logged and swallowed so the rest of the offline load can go on.
            Log.e(CashReportAsyncTask.class.getName(), ex.toString(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Summarises delivered orders per driver and payment method. It joins orders with their driver
     * user and payments, keeps active paid orders whose driver_took_at falls in the report window,
     * and upserts one driver entry named "<driver> - <method>".
     */
    public final void loadDriverOrderEntries(final CashReport entity) {
        Cursor cursor = null;
        try {
            final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            final StringBuilder build = new StringBuilder();

            build.append("orders o ");
            build.append("JOIN users u ON o.driver_id = u.id ");
            // The delivery and driver-present conditions are part of the payments join, so orders
            // without a driver are dropped here; loadNoDriverDeliveryEntries covers those.
            build.append("JOIN payments p ON p.order_id = o.id AND o.target='" + Target.delivery + "'" + " AND o.driver_id IS NOT NULL");
            qb.setTables(build.toString());

            final StringBuilder where = new StringBuilder();
            where.append("o.active = 1 AND p.active=1 AND o.driver_took_at BETWEEN ").append(entity.getStartsAt().getTime())
                    .append(" AND ").append(entity.isFinished() && entity.getEndsAt() != null ? entity.getEndsAt().getTime() : PBLDateUtils.getDate().getTime())
                    .append(" AND o.").append("status").append("='").append(Status.paid).append("'");

            qb.appendWhere(where.toString());

            // Values are quoted with single quotes here, while the build*Where helpers use double
            // quotes for cashier_id and no quotes for terminal_short_id.
            if (entity.getType() == CashReport.CashReportType.cashier) {
                qb.appendWhere(" AND o.cashier_id='" + entity.getCashier().getId() + "'");
            } else if (entity.getType() == CashReport.CashReportType.tablet) {
                qb.appendWhere(" AND o.terminal_short_id='" + entity.getTerminalId() + "'");
            }

            // Result columns: 0 name, 1 surname, 2 email, 3 summed subtotal, 4 row count, 5 method
            // name. Rows are grouped by driver and method and ordered by driver name fields then
            // method.
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), // db
                    new String[]{"u.name", "u.surname", "u.email", "sum(p.subtotal_amount) AS order_sum",
                            "COUNT(*) AS order_count", "p.payment_method_name"}, // columns
                    null, // where
                    null, // where args
                    "o.driver_id, p.payment_method_name", // group by
                    null, // having
                    "u.name,u.surname,u.email,p.payment_method_name");

            while (cursor.moveToNext()) {
                // Uses the name, then the surname, then the email, as driverName decides.
                String driverName = driverName(cursor.getString(0), cursor.getString(1), cursor.getString(2));

                upsertEntry(entity, driverName + " - " + cursor.getString(5), cursor.getDouble(3),
                        cursor.getInt(4), PaymentType.none.name(), CashReportEntries.EntriesType.driver, false);
            }

            CashReportEntriesTableWelroRia.persist(entity.getEntriesToIterate());

        } catch (Exception ex) {
            Log.e(CashReportAsyncTask.class.getName(), ex.toString(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Generic loader for grouped payment rows. The column array must yield name, sum, count and
     * receipt type in that order, as paymentColumns and tipColumns do. The receipt type must be a
     * PaymentType name, or upsertEntry throws. Rows are grouped by payment method name and always
     * stored with deposit false.
     */
    public final void loadPaymentEntries(final CashReport entity, final String tables, final String where, final String[] columns, final CashReportEntries.EntriesType type) {
        Cursor cursor = null;
        try {
            final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(tables);
            qb.appendWhere(where);

            // Grouping by method name gives one row, and so one entry, per method for each call.
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), columns, null, null, "payments.payment_method_name", null, null);

            while (cursor.moveToNext()) {
                upsertEntry(entity, cursor.getString(0), cursor.getDouble(1), cursor.getInt(2),
                        cursor.getString(3), type, false);
            }

            CashReportEntriesTableWelroRia.persist(entity.getEntriesToIterate());

        } catch (Exception ex) {
            Log.e(CashReportAsyncTask.class.getName(), ex.toString(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Stores the summed guests_count of paid orders in the window on the report. COALESCE makes
     * the sum 0 when no orders match, and a missing row also gives 0.
     */
    public final void loadGuestsCount(final CashReport entity) {
        Cursor cursor = null;
        try {
            final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("orders");
            qb.appendWhere(buildPaidOrdersWhere(entity));
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), guestColumns(), null, null, null, null, null);
            entity.setGuestsCounts(cursor.moveToFirst() ? cursor.getInt(0) : 0);
        } catch (Exception ex) {
            // Unlike most loaders, this one logs the message without the stack trace.
            Log.e(CashReportAsyncTask.class.getName(), ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same join and grouping as loadDiscounts, but for applied_discounts marked as increases.
     * Values are taken with their sign, without Math.abs. The entries are the same discount_type
     * kind, and the totals go to the increase fields.
     */
    public final void loadDiscountIncreases(final CashReport entity) {
        Cursor cursor = null;

        try {
            final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            final StringBuilder build = new StringBuilder();

            build.append("applied_discounts").append(" JOIN ").append("payments").append(" ON ").append("payments").append(".")
                    .append("order_id")
                    .append(" = ").append("applied_discounts").append(".").append("order_id");

            if (entity.getType() == CashReport.CashReportType.cashier) {
                build.append(" AND ").append("payments").append(".").append("cashier_id")
                        .append(" = \"").append(entity.getCashier().getId()).append("\"");
            } else if (entity.getType() == CashReport.CashReportType.tablet) {
                build.append(" AND ").append("payments").append(".").append("terminal_short_id")
                        .append(" = ").append(entity.getTerminalId());
            }
            build.append(" JOIN ").append("orders").append(" ON ").append("orders").append(".").append("id")
                    .append(" = ").append("payments").append(".").append("order_id");
            qb.setTables(build.toString());
            qb.appendWhere(buildDiscountIncreaseWhere(entity));
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), discountColumns(), null, null, "discount_id", null, null);

            double sum = 0.d;
            int count = 0;
            while (cursor.moveToNext()) {
                addEntry(entity, cursor.getString(0), cursor.getDouble(1), cursor.getInt(2),
                        PaymentType.none.name(), CashReportEntries.EntriesType.discount_type);

                // The sign of the stored value is kept, unlike loadDiscounts.
                sum += cursor.getDouble(1);
                count += cursor.getInt(2);
            }
            entity.setDiscountIncreaseCount(count);
            entity.setDiscountIncreaseTotal(sum);

            CashReportEntriesTableWelroRia.persist(entity.getEntriesToIterate());
        } catch (Exception ex) {
            Log.e(CashReportAsyncTask.class.getName(), ex.toString(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Summarises paid delivery orders that have no driver, grouped only by payment method. The
     * window applies to payment created_at because these orders have no driver_took_at to use.
     * Each row becomes a driver entry named with the bistro_toast_no_driver string, a dash and the
     * method.
     */
    public final void loadNoDriverDeliveryEntries(final CashReport entity) {
        Cursor cursor = null;
        try {
            final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            final StringBuilder build = new StringBuilder();

            build.append("orders o ");
            // The driver_id IS NULL condition in the join makes this the complement of
            // loadDriverOrderEntries for delivery orders.
            build.append("JOIN payments p ON p.order_id = o.id AND o.target='" + Target.delivery + "'" + " AND o.driver_id IS NULL");
            qb.setTables(build.toString());

            final StringBuilder where = new StringBuilder();
            where.append("o.active = 1 AND p.active=1 AND p.created_at BETWEEN ").append(entity.getStartsAt().getTime())
                    .append(" AND ").append(entity.isFinished() && entity.getEndsAt() != null ? entity.getEndsAt().getTime() : PBLDateUtils.getDate().getTime())
                    .append(" AND o.").append("status").append("='").append(Status.paid).append("'");

            qb.appendWhere(where.toString());

            if (entity.getType() == CashReport.CashReportType.cashier) {
                qb.appendWhere(" AND o.cashier_id='" + entity.getCashier().getId() + "'");
            } else if (entity.getType() == CashReport.CashReportType.tablet) {
                qb.appendWhere(" AND o.terminal_short_id='" + entity.getTerminalId() + "'");
            }

            // Result columns: 0 summed subtotal, 1 count, 2 method name, matching the indexes read
            // in the loop.
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), // db
                    new String[]{"sum(p.subtotal_amount) AS order_sum",
                            "COUNT(*) AS order_count", "p.payment_method_name"}, // columns
                    null, // where
                    null, // where args
                    " p.payment_method_name", // group by
                    null, // having
                    "p.payment_method_name");

            while (cursor.moveToNext()) {
                // Looks up the label on every row; the text is the same for all rows.
                String driverName = app.getString(R.string.bistro_toast_no_driver);

                upsertEntry(entity, driverName + " - " + cursor.getString(2), cursor.getDouble(0),
                        cursor.getInt(1), PaymentType.none.name(), CashReportEntries.EntriesType.driver, false);
            }

            CashReportEntriesTableWelroRia.persist(entity.getEntriesToIterate());

        } catch (Exception ex) {
            Log.e(CashReportAsyncTask.class.getName(), ex.toString(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Offline path: it tells the user with a toast and marks the state offline. It first loads
     * paid payments and the order count, then the entries for the report type, and finally
     * recomputes paid-in/out. refreshReport has already zeroed entries, so values add up from
     * zero.
     */
    public final void loadOfflineEntries(CashReport value) {
        app.showToast(R.string.error_connection_api_title, 2);

        state = CashReportState.offline;

        // Runs for every report type and fills the payment_method entries and the order count
        // before the type-specific loads.
        loadPaymentsAndOrderCount(value);

        // Driver reports: the table string itself narrows to delivery orders of this report's
        // cashier as driver, taken within the window. The refund where clause then adds the
        // payment window and refunded status. Only refunds are loaded besides payments.
        if (value.getType() == CashReport.CashReportType.driver) {
            loadPaymentEntries(value, "orders JOIN payments ON orders.id = payments.order_id"
                            + " AND orders.target='" + Target.delivery + "'" + " AND orders.driver_id"
                            + " = \""
                            + value.getCashier().getId() + "\""
                            + " AND orders.driver_took_at>=" + value.getStartsAt().getTime() + " AND "
                            + "orders.driver_took_at"
                            + "<=" + (value.isFinished() && value.getEndsAt() != null ? value.getEndsAt().getTime() : PBLDateUtils.getDate().getTime()),
                    buildRefundedPaymentsWhere(value), paymentColumns(), CashReportEntries.EntriesType.refund_method);
        } else if (value.getType() == CashReport.CashReportType.driver_shift) {
            // Driver shift reports cover every driver's delivery orders taken in the window.
            loadPaymentEntries(value, "orders JOIN payments ON orders.id = payments.order_id"
                            + " AND orders.target='" + Target.delivery + "'"
                            + " AND orders.driver_id IS NOT NULL"
                            + " AND orders.driver_took_at>=" + value.getStartsAt().getTime() + " AND "
                            + "orders.driver_took_at"
                            + "<=" + (value.isFinished() && value.getEndsAt() != null ? value.getEndsAt().getTime() : PBLDateUtils.getDate().getTime()),
                    buildRefundedPaymentsWhere(value), paymentColumns(), CashReportEntries.EntriesType.refund_method);

            // Per-driver summaries are loaded only when the delivery_settlement module is enabled
            // for the location.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, location)) {
                loadDriverOrderEntries(value);
                loadNoDriverDeliveryEntries(value);
            }
        } else {
            // All other types load refunds, deposits, discounts, increases, settled deposit
            // payments, open orders, tips, guests, deposit items, deposit payments, printouts and,
            // when configured, driver summaries.
            loadPaymentEntries(value, "orders JOIN payments ON orders.id = payments.order_id",
                    buildRefundedPaymentsWhere(value), paymentColumns(), CashReportEntries.EntriesType.refund_method);

            loadPaymentEntries(value, "orders JOIN payments ON orders.id = payments.order_id",
                    buildDepositsWhere(value), paymentColumns(), CashReportEntries.EntriesType.deposit_method);

            loadDiscounts(value);
            loadDiscountIncreases(value);

            // Settled deposit payments go in as payment_method entries. Because loadPaymentEntries
            // passes deposit false, they add onto any same-named payment_method entry filled by
            // loadPaymentsAndOrderCount, whereas loadFromServer keeps them apart with deposit
            // true.
            loadPaymentEntries(value, "orders JOIN payments ON orders.id = payments.order_id",
                    buildDepositPaymentsWhere(value), paymentColumns(), CashReportEntries.EntriesType.payment_method);

            loadOpenOrders(value);

            loadPaymentEntries(value, "orders JOIN payments ON orders.id = payments.order_id",
                    buildTipPaymentsWhere(value), tipColumns(), CashReportEntries.EntriesType.tip_method);

            loadGuestsCount(value);

            // Deposit item entries are keyed "item (size)" and grouped by meal size.
            loadOrderItemEntries(value, buildPaidDepositItemsWhere(value), orderItemColumns(), CashReportEntries.EntriesType.paid_refundable_deposit);

            loadOrderItemEntries(value, buildRefundedDepositItemsWhere(value), orderItemColumns(), CashReportEntries.EntriesType.refunded_refundable_deposit);

            // Prefixes each name with the refundable_deposit label so these entries do not merge
            // with plain payment entries of the same method.
            loadDepositPaymentEntries(value, buildPaidDepositPaymentsWhere(value), paymentColumns(), CashReportEntries.EntriesType.paid_refundable_deposits_payment);

            loadDepositPaymentEntries(value, buildRefundedDepositPaymentsWhere(value), paymentColumns(), CashReportEntries.EntriesType.refunded_refundable_deposits_payment);

            loadPrintoutEntries(value);

            // Driver summaries are added to non-driver reports only when the location counts
            // drivers in cashier reports and the settlement module is on.
            if (location.isCashierIncludesDriver()
                    && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, location)) {
                loadDriverOrderEntries(value);
                loadNoDriverDeliveryEntries(value);
            }
        }

        // Rebuilds paid-in/out from the manual entries; refreshReport repeats this after either
        // path.
        recalculatePaidInOut(value);
    }

    /**
     * Online path. It sends the refresh request, then turns each returned array into entries and
     * copies the scalar fields onto the report. "payments" is required, and each other key is read
     * only when present. A false status falls back to offline loading. Any exception, including a
     * missing required key or an unknown enum name, resets the entries, reloads them offline and
     * deactivates empty ones.
     */
    public final void loadFromServer(CashReport value) {
        try {
            long timeStart = System.nanoTime();
            // Runs the network request on this worker thread; the start time is kept for the
            // timing log below.
            JSONObject ret = new CashReportRefreshRequest(app, value).getResponseObject();

            // getBoolean throws if "status" is missing, which also ends in the offline fallback.
            if (ret.getBoolean("status")) {
                JSONObject data = ret.getJSONObject("data");

                JSONArray payments = data.getJSONArray("payments");
                int len = payments.length();
                for (int i = 0; i < len; i++) {
                    JSONObject retPayment = payments.getJSONObject(i);

                    addEntry(value, retPayment.getString("payment_method_name"), retPayment.getDouble("payment_sum"),
                            retPayment.getInt("payment_count"), retPayment.getString("receipt_type"), CashReportEntries.EntriesType.payment_method);

                    // A tip entry is created only for methods whose tip_count is positive, so
                    // zero-tip methods get no tip_method entry.
                    int tipCount = retPayment.getInt("tip_count");
                    if (tipCount > 0) {
                        addEntry(value, retPayment.getString("payment_method_name"), retPayment.getDouble("tip_sum"),
                                tipCount, retPayment.getString("receipt_type"), CashReportEntries.EntriesType.tip_method);
                    }
                }

                if (data.has("refunded_payments")) {
                    JSONArray refundedPayments = data.getJSONArray("refunded_payments");
                    len = refundedPayments.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject retRefundedPayments = refundedPayments.getJSONObject(i);

                        addEntry(value, retRefundedPayments.getString("payment_method_name"), retRefundedPayments.getDouble("payment_sum"),
                                retRefundedPayments.getInt("payment_count"), retRefundedPayments.getString("receipt_type"), CashReportEntries.EntriesType.refund_method);
                    }
                }

                if (data.has("discounts")) {
                    JSONArray discounts = data.getJSONArray("discounts");
                    len = discounts.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject retDiscounts = discounts.getJSONObject(i);

                        addEntry(value, retDiscounts.getString("name"), retDiscounts.getDouble("value_sum"),
                                retDiscounts.getInt("discount_count"), PaymentType.none.name(), CashReportEntries.EntriesType.discount_type);
                    }
                }

                if (data.has("driver_orders")) {
                    // Server driver rows are keyed by driver_name alone, while offline rows carry
                    // the payment method as well, so the entry names differ between the two paths.
                    JSONArray driverOrders = data.getJSONArray("driver_orders");
                    len = driverOrders.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject retDriverOrders = driverOrders.getJSONObject(i);

                        addEntry(value, retDriverOrders.getString("driver_name"), retDriverOrders.getDouble("order_sum"),
                                retDriverOrders.getInt("order_count"), PaymentType.none.name(), CashReportEntries.EntriesType.driver);
                    }
                }

                if (data.has("no_driver_delivery_orders")) {
                    JSONArray noDriverDeliveryOrders = data.getJSONArray("no_driver_delivery_orders");
                    len = noDriverDeliveryOrders.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject retDriverOrders = noDriverDeliveryOrders.getJSONObject(i);

                        // All no-driver rows share the same label, so upsert merges them into one
                        // driver entry.
                        addEntry(value, app.getString(R.string.bistro_toast_no_driver), retDriverOrders.getDouble("order_sum"),
                                retDriverOrders.getInt("order_count"), PaymentType.none.name(), CashReportEntries.EntriesType.driver);
                    }
                }

                // The scalar fields are only overwritten when the key is present; otherwise the
                // report keeps its previous value.
                if (data.has("order_count")) {
                    value.setOrdersCount(data.getInt("order_count"));
                }

                if (data.has("discount_increase_total_sum")) {
                    value.setDiscountIncreaseTotal(data.getDouble("discount_increase_total_sum"));
                }

                if (data.has("discount_increase_count")) {
                    value.setDiscountIncreaseCount(data.getInt("discount_increase_count"));
                }

                if (data.has("paid_in")) {
                    value.setPaidIn(data.getDouble("paid_in"));
                }

                if (data.has("paid_out")) {
                    value.setPaidOut(data.getDouble("paid_out"));
                }

                if (data.has("paid_in_count")) {
                    value.setPaidInCount(data.getInt("paid_in_count"));
                }

                if (data.has("paid_out_count")) {
                    value.setPaidOutCount(data.getInt("paid_out_count"));
                }

                if (data.has("open_orders_count")) {
                    value.setOpenOrdersCount(data.getInt("open_orders_count"));
                }

                // isNull is checked too, so a JSON null leaves the value in place rather than
                // making getDouble throw.
                if (data.has("open_orders_price") && !data.isNull("open_orders_price")) {
                    value.setOpenOrderPrice(data.getDouble("open_orders_price"));
                }

                if (data.has("guests_count") && !data.isNull("guests_count")) {
                    value.setGuestsCounts(data.getInt("guests_count"));
                }

                if (data.has("deposits")) {
                    JSONArray deposits = data.getJSONArray("deposits");
                    len = deposits.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject retDeposit = deposits.getJSONObject(i);

                        addEntry(value, retDeposit.getString("payment_method_name"), retDeposit.getDouble("payment_sum"),
                                retDeposit.getInt("payment_count"), retDeposit.getString("receipt_type"), CashReportEntries.EntriesType.deposit_method);
                    }
                }

                // Settled deposits are stored with deposit true, which keeps them in separate
                // payment_method entries from regular payments with the same method name.
                if (data.has("settled_deposits")) {
                    JSONArray settledDeposits = data.getJSONArray("settled_deposits");
                    len = settledDeposits.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject retDeposit = settledDeposits.getJSONObject(i);

                        upsertEntry(value, retDeposit.getString("payment_method_name"), retDeposit.getDouble("payment_sum"),
                                retDeposit.getInt("payment_count"), retDeposit.getString("receipt_type"), CashReportEntries.EntriesType.payment_method, true);
                    }
                }

                if (data.has("paid_refundable_deposits")) {
                    JSONArray paid_refundable_deposits = data.getJSONArray("paid_refundable_deposits");
                    len = paid_refundable_deposits.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject retDeposit = paid_refundable_deposits.getJSONObject(i);

                        upsertEntry(value, retDeposit.getString("name"), retDeposit.getDouble("value_sum"),
                                retDeposit.getInt("items_count"), PaymentType.none.name(), CashReportEntries.EntriesType.paid_refundable_deposit, false);
                    }
                }

                if (data.has("refunded_refundable_deposits")) {
                    JSONArray refunded_refundable_deposits = data.getJSONArray("refunded_refundable_deposits");
                    len = refunded_refundable_deposits.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject retDeposit = refunded_refundable_deposits.getJSONObject(i);

                        // Refunded deposit items are flipped to negative. Example: value_sum 8
                        // becomes -8 on the entry.
                        upsertEntry(value, retDeposit.getString("name"), retDeposit.getDouble("value_sum") * (-1),
                                retDeposit.getInt("items_count"), PaymentType.none.name(), CashReportEntries.EntriesType.refunded_refundable_deposit, false);
                    }
                }

                if (data.has("refundable_deposits_payments")) {
                    JSONArray refundable_deposits_payments = data.getJSONArray("refundable_deposits_payments");
                    len = refundable_deposits_payments.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject retDeposit = refundable_deposits_payments.getJSONObject(i);

                        // The entry type comes from the row's status string through
                        // EntriesType.valueOf, so a status with no matching type throws and sends
                        // the report offline.
                        addEntry(value, app.getString(R.string.refundable_deposit) + " \u2013 " + retDeposit.getString("payment_method_name"),
                                retDeposit.getDouble("payment_sum"), retDeposit.getInt("payment_count"), retDeposit.getString("receipt_type"), CashReportEntries.EntriesType.valueOf(retDeposit.getString("status")));
                    }
                }

                if (data.has("receipt_status_orders")) {
                    JSONArray receiptStatusOrders = data.getJSONArray("receipt_status_orders");
                    len = receiptStatusOrders.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject receiptStatusOrder = receiptStatusOrders.getJSONObject(i);

                        // The receipt status is mapped to its display label, which then serves as
                        // the entry name.
                        upsertEntry(value, PBLStringUtils.getReceiptStatusString(app, ReceiptStatus.valueOf(receiptStatusOrder.getString("receipt_status"))),
                                receiptStatusOrder.getDouble("payment_sum"), receiptStatusOrder.getInt("orders_count"), PaymentType.none.name(), CashReportEntries.EntriesType.printout, false);
                    }
                }

                if (data.has("orders_printed_more_than_once")) {
                    JSONObject ordersPrintedMoreThanOnce = data.getJSONObject("orders_printed_more_than_once");

                    // One printout entry, under the fiscal_status_multi label, for orders printed
                    // more than once.
                    upsertEntry(value, app.getString(R.string.fiscal_status_multi), ordersPrintedMoreThanOnce.getDouble("payment_sum"),
                            ordersPrintedMoreThanOnce.getInt("orders_count"), PaymentType.none.name(), CashReportEntries.EntriesType.printout, false);
                }

                // If this device still has unsynced rows outside the ignored tables, the server
                // figures may not include them, so the state is marked old instead of online.
                state = PBLDbUtils.getUnsyncedBeansCount(getTablesToIgnore()) > 0 ? CashReportState.old : CashReportState.online;

                // Logs elapsed milliseconds at error level. Example: 2,500,000,000 ns / 1,000,000
                // = 2500.
                Log.e(CashReportAsyncTask.class.getName(), "Time: " + (System.nanoTime() - timeStart) / (1000 * 1000));

            } else {
                // Entries were already zeroed by refreshReport, so the offline load starts from
                // zero.
                loadOfflineEntries(value);
            }
        } catch (Exception ex) {
            Log.e(CashReportAsyncTask.class.getName(), ex.toString(), ex);

            // Clears any values partly added from the server before the failure, so the offline
            // load does not add onto them.
            resetEntryValues(value);
            loadOfflineEntries(value);
            removeEmptyEntries(value);
        }
    }

    /**
     * Counts open orders and sums their gross price in the window and stores both on the report.
     * The query has no grouping, so it yields one aggregate row; the loop still sums in case of
     * more.
     */
    public final void loadOpenOrders(final CashReport entity) {
        Cursor cursor = null;
        try {
            final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("orders");
            qb.appendWhere(buildOpenOrdersWhere(entity));
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), openOrdersColumns(), null, null, null, null, null);

            int count = 0;
            double price = 0.d;

            while (cursor.moveToNext()) {
                count += cursor.getInt(0);
                price += cursor.getDouble(1);
            }

            entity.setOpenOrdersCount(count);
            entity.setOpenOrderPrice(price);
        } catch (Exception ex) {
            // Logs without the stack trace; on failure the previous open order values stay.
            Log.e(CashReportAsyncTask.class.getName(), ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads paid, non-deposit payments grouped per method into payment_method entries, then counts
     * distinct paid orders. Driver types bound the join to delivery orders by driver_took_at, with
     * a single driver for driver and any driver for driver_shift. Other types join all orders, and
     * buildPaidPaymentsWhere applies the payment window.
     */
    public final void loadPaymentsAndOrderCount(CashReport value) {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            StringBuilder builder = new StringBuilder();

            // For driver reports the report's cashier is the driver whose deliveries are counted.
            if (value.getType() == CashReport.CashReportType.driver) {
                builder.append("orders")
                        .append(" JOIN ").append("payments").append(" ON ").append("orders").append(".").append("id")
                        .append(" = ").append("payments").append(".").append("order_id").append(" AND ").append("orders")
                        .append(".").append("target").append("='").append(Target.delivery).append("'").append(" AND ")
                        .append("orders").append(".").append("driver_id").append(" = \"").append(value.getCashier().getId()).append("\"")
                        .append(" AND ").append("orders").append(".").append("driver_took_at").append(">=").append(value.getStartsAt().getTime())
                        .append(" AND ").append("orders").append(".").append("driver_took_at")
                        .append("<=").append(value.isFinished() && value.getEndsAt() != null ? value.getEndsAt().getTime() : PBLDateUtils.getDate().getTime());

            } else if (value.getType() == CashReport.CashReportType.driver_shift) {
                builder.append("orders")
                        .append(" JOIN ").append("payments").append(" ON ").append("orders").append(".").append("id")
                        .append(" = ").append("payments").append(".").append("order_id").append(" AND ").append("orders")
                        .append(".").append("target").append("='").append(Target.delivery).append("'").append(" AND ")
                        .append("orders").append(".").append("driver_id").append(" IS NOT NULL")
                        .append(" AND ").append("orders").append(".").append("driver_took_at").append(">=").append(value.getStartsAt().getTime())
                        .append(" AND ").append("orders").append(".").append("driver_took_at")
                        .append("<=").append(value.isFinished() && value.getEndsAt() != null ? value.getEndsAt().getTime() : PBLDateUtils.getDate().getTime());

            } else {
                builder.append("orders")
                        .append(" JOIN ").append("payments").append(" ON ").append("orders").append(".").append("id")
                        .append(" = ").append("payments").append(".").append("order_id");
            }

            // The same builder, with these tables and this where, is reused by the second query
            // below, so the order count covers exactly the payments counted here.
            qb.setTables(builder.toString());
            qb.appendWhere(buildPaidPaymentsWhere(value));

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), paymentColumns(), null, null, "payments.payment_method_name", null, null);

            while (cursor.moveToNext()) {
                upsertEntry(value, cursor.getString(0),
                        cursor.getDouble(1), cursor.getInt(2), cursor.getString(3), CashReportEntries.EntriesType.payment_method, false);
            }
            // The first cursor is closed here because the variable is reassigned next, and the
            // finally block closes only the last cursor.
            cursor.close();

            // No grouping, so one row with the distinct order_id count, or 0 when no row comes
            // back.
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), orderCountColumns(), null, null, null, null, null);
            value.setOrdersCount(cursor.moveToFirst() ? cursor.getInt(0) : 0);

            CashReportEntriesTableWelroRia.persist(value.getEntriesToIterate());

        } catch (Exception ex) {
            Log.e(CashReportAsyncTask.class.getName(), ex.toString(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Groups paid orders in the window by receipt_status and adds a printout entry per status with
     * its label, summed gross price and count. ReceiptStatus.valueOf throws for an unknown status,
     * which ends the loop before the persist call.
     */
    public final void loadPrintoutEntries(final CashReport entity) {
        Cursor cursor = null;
        try {
            final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("orders");
            qb.appendWhere(buildReceiptStatusWhere(entity));
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), receiptStatusColumns(), null, null, "receipt_status", null, null);

            while (cursor.moveToNext()) {
                addEntry(entity, PBLStringUtils.getReceiptStatusString(app, ReceiptStatus.valueOf(cursor.getString(0))), cursor.getDouble(1), cursor.getInt(2),
                        PaymentType.none.name(), CashReportEntries.EntriesType.printout);
            }

            CashReportEntriesTableWelroRia.persist(entity.getEntriesToIterate());
        } catch (Exception ex) {
            Log.e(CashReportAsyncTask.class.getName(), ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads refundable-deposit order items grouped by meal size. Entries are named "item (size)",
     * and the count is the absolute summed quantity, so a refunded quantity of -3 counts as 3.
     */
    public final void loadOrderItemEntries(final CashReport entity, final String where, final String[] columns, final CashReportEntries.EntriesType type) {
        Cursor cursor = null;
        try {
            final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("orders JOIN order_items ON orders.id = order_items.order_id");
            qb.appendWhere(where);

            // Grouping by meal_size_id keeps sizes of the same item as separate rows; same-named
            // rows still merge through upsert.
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), columns, null, null, "order_items.meal_size_id", null, null);

            while (cursor.moveToNext()) {
                upsertEntry(entity, cursor.getString(0) + " (" + cursor.getString(3) + ")", cursor.getDouble(1), Math.abs(cursor.getInt(2)),
                        PaymentType.none.name(), type, false);
            }
            CashReportEntriesTableWelroRia.persist(entity.getEntriesToIterate());
        } catch (Exception ex) {
            Log.e(CashReportAsyncTask.class.getName(), ex.toString(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads refundable-deposit payments grouped by method. Names get the refundable_deposit label,
     * an en dash and the method, matching the names loadFromServer builds for the same data.
     */
    public final void loadDepositPaymentEntries(final CashReport entity, final String where, final String[] columns, final CashReportEntries.EntriesType type) {
        Cursor cursor = null;
        try {
            final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("orders JOIN payments ON orders.id = payments.order_id");
            qb.appendWhere(where);

            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), columns, null, null, "payments.payment_method_name", null, null);

            while (cursor.moveToNext()) {
                upsertEntry(entity, app.getString(R.string.refundable_deposit) + " \u2013 " + cursor.getString(0), cursor.getDouble(1), cursor.getInt(2),
                        cursor.getString(3), type, false);
            }
            CashReportEntriesTableWelroRia.persist(entity.getEntriesToIterate());
        } catch (Exception ex) {
            Log.e(CashReportAsyncTask.class.getName(), ex.toString(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Column order 0 name, 1 summed subtotal, 2 count, 3 receipt type is the contract the payment
     * loaders read by index.
     */
    public final String[] paymentColumns() {
        return new String[]{
                "payments.payment_method_name",
                "sum(payments.subtotal_amount) AS PAYMENT_SUM",
                "count(payments.id) AS PAYMENT_COUNT",
                "payments.receipt_type"
        };
    }

    /**
     * Weights each applied discount value by the payment's total_price_fraction before summing.
     * Example: value 10 with fractions 0.6 and 0.4 sums to 10. The count is of distinct applied
     * discounts, so one discount over two payments counts once.
     */
    public final String[] discountColumns() {
        return new String[]{
                "applied_discounts.name",
                "sum( payments.total_price_fraction * applied_discounts.value) AS DISCOUNT_TOTAL_SUM",
                "count( DISTINCT applied_discounts.id) AS DISCOUNT_COUNT"
        };
    }

    /**
     * COALESCE turns the empty-set NULL into 0.
     */
    public final String[] guestColumns() {
        return new String[]{
                "COALESCE(SUM(guests_count),0) AS guests_count "
        };
    }

    /**
     * The count is distinct on id; the sum is of gross_price_total over the matching rows.
     */
    public final String[] openOrdersColumns() {
        return new String[]{
                "count(DISTINCT id) AS OPEN_ORDERS_COUNT", "sum(gross_price_total) AS OPEN_ORDERS_PRICE",
        };
    }

    /**
     * Column order 0 status, 1 summed gross price, 2 order count matches loadPrintoutEntries.
     */
    public final String[] receiptStatusColumns() {
        return new String[]{
                "orders.receipt_status",
                "sum(orders.gross_price_total) AS SUM",
                "count(orders.id) AS COUNT"
        };
    }

    /**
     * Column order 0 item name, 1 summed discounted gross, 2 summed quantity, 3 size name matches
     * loadOrderItemEntries.
     */
    public final String[] orderItemColumns() {
        return new String[]{
                "order_items.item_name",
                "sum(order_items.gross_price_total_with_global_discount) AS PAYMENT_SUM",
                "sum(order_items.quantity) AS PAYMENT_COUNT",
                "order_items.meal_size_name"
        };
    }

    /**
     * Same layout as paymentColumns but sums tip_amount, so loadPaymentEntries can read it the
     * same way.
     */
    public final String[] tipColumns() {
        return new String[]{
                "payments.payment_method_name",
                "sum(payments.tip_amount) AS PAYMENT_SUM",
                "count(payments.id) AS PAYMENT_COUNT",
                "payments.receipt_type"
        };
    }

    /**
     * Distinct order ids, so an order paid in several payments counts once.
     */
    public final String[] orderCountColumns() {
        return new String[]{
                "COUNT (DISTINCT payments.order_id)"
        };
    }

    /**
     * Picks the best label from the driver's user row. Examples: ("Ann", "Lee", x) gives "Ann
     * Lee"; (null, "Lee", x) gives "Lee"; ("Ann", "", x) gives "Ann"; and with both name fields
     * empty it falls back to the email, which may itself be null.
     */
    public final String driverName(String name, String surName, String email) {
        String driverName = "";
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(surName)) {
            driverName = name + " " + surName;
        } else if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(surName)) {
            driverName = surName;
        } else if (!TextUtils.isEmpty(name)) {
            driverName = name;
        } else {
            driverName = email;
        }
        return driverName;
    }

    /**
     * WHERE text for paid, non-deposit payments. Driver and driver_shift reports skip the payment
     * window because loadPaymentsAndOrderCount already bounds their join by driver_took_at. Every
     * other type starts with the created_at window, and the owner and driver rules follow those of
     * the refund builders.
     */
    public final String buildPaidPaymentsWhere(CashReport cashReport) {
        final StringBuilder where = new StringBuilder();

        if (cashReport.getType() != CashReport.CashReportType.driver && cashReport.getType() != CashReport.CashReportType.driver_shift) {
            where.append("payments").append(".").append("created_at").append(">=").append(cashReport.getStartsAt().getTime())
                    .append(" AND ").append("payments").append(".").append("created_at").append("<=")
                    .append(cashReport.isFinished() && cashReport.getEndsAt() != null ? cashReport.getEndsAt().getTime() : PBLDateUtils.getDate().getTime())
                    .append(" AND ");
        }

        where.append("payments").append(".").append("status").append("='").append(Status.paid)
                .append("' AND ").append("payments").append(".").append("deposit").append("=").append(0);

        // Example for a tablet report: ... AND payments.status='paid' AND payments.deposit=0 AND
        // payments.terminal_short_id=7, plus the driver exclusion when configured.
        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            where.append(" AND ").append("payments").append(".").append("cashier_id").append("=\"").append(cashReport.getCashier().getId()).append("\"");

            if (!location.isCashierIncludesDriver()) {
                where.append(" AND NOT(orders.target='").append(Target.delivery).append("' AND orders.driver_id IS NOT NULL)");
            }
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            where.append(" AND ").append("payments").append(".").append("terminal_short_id").append("=").append(cashReport.getTerminalId());

            if (!location.isCashierIncludesDriver()) {
                where.append(" AND NOT(orders.target='").append(Target.delivery).append("' AND orders.driver_id IS NOT NULL)");
            }
        } else if (cashReport.getType() == CashReport.CashReportType.shift) {
            if (!location.isCashierIncludesDriver()) {
                where.append(" AND NOT(orders.target='").append(Target.delivery).append("' AND orders.driver_id IS NOT NULL)");
            }
        }

        return where.toString();
    }

    /**
     * Called directly at the end of run on the worker thread. It posts notifyRefreshCompleted to
     * the main looper only while still subscribed.
     */
    public void onPostExecute(CashReport cashReport) {
        if (subscribed.get()) {
            // deliver the result on the main thread
            mainHandler.post(() -> notifyRefreshCompleted(cashReport));
        }
    }

    /**
     * WHERE text for non-increase discounts on active payments and active applied discounts in the
     * window. There is no owner filter here because loadDiscounts puts it in the join.
     */
    public final String buildDiscountWhere(CashReport cashReport) {
        StringBuilder where = new StringBuilder();

        where.append("payments").append(".").append("created_at").append(">=").append(cashReport.getStartsAt().getTime())
                .append(" AND ").append("payments").append(".").append("created_at").append("<=")
                .append(cashReport.isFinished() && cashReport.getEndsAt() != null ? cashReport.getEndsAt().getTime() : PBLDateUtils.getDate().getTime())
                .append(" AND ").append("payments").append(".").append("active").append("= 1").append(" AND ")
                .append("applied_discounts").append(".").append("active").append("= 1").append(" AND ")
                .append("applied_discounts").append(".").append("increase").append("= 0");

        if (!location.isCashierIncludesDriver()) {
            where.append(" AND NOT(orders.target='").append(Target.delivery).append("' AND orders.driver_id IS NOT NULL)");
        }

        return where.toString();
    }

    /**
     * WHERE text for payments with status deposit in the window, narrowed to cashier or terminal,
     * with the driver exclusion for every type when configured.
     */
    public final String buildDepositsWhere(CashReport cashReport) {
        final StringBuilder where = new StringBuilder();

        where.append("payments").append(".").append("created_at").append(">=").append(cashReport.getStartsAt().getTime())
                .append(" AND ").append("payments").append(".").append("created_at").append("<=")
                .append(cashReport.isFinished() && cashReport.getEndsAt() != null ? cashReport.getEndsAt().getTime() : PBLDateUtils.getDate().getTime())
                .append(" AND ").append("payments").append(".").append("status").append("='").append(Status.deposit).append("'");

        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            where.append(" AND ").append("payments").append(".").append("cashier_id").append("=\"").append(cashReport.getCashier().getId()).append("\"");
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            where.append(" AND ").append("payments").append(".").append("terminal_short_id").append("=").append(cashReport.getTerminalId());
        }

        if (!location.isCashierIncludesDriver()) {
            where.append(" AND NOT(orders.target='").append(Target.delivery).append("' AND orders.driver_id IS NOT NULL)");
        }

        return where.toString();
    }

    /**
     * WHERE text for paid orders whose paid_at falls in the window. Columns are unqualified
     * because the query runs on the orders table alone; the exclusion still names orders
     * explicitly.
     */
    public final String buildPaidOrdersWhere(CashReport cashReport) {
        final StringBuilder where = new StringBuilder();

        where.append("paid_at").append(">=").append(cashReport.getStartsAt().getTime()).append(" AND ").append("paid_at")
                .append("<=").append(cashReport.isFinished() && cashReport.getEndsAt() != null ? cashReport.getEndsAt().getTime() : PBLDateUtils.getDate().getTime())
                .append(" AND ").append("status").append("=\"").append(Status.paid).append("\"");

        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            where.append(" AND ").append("cashier_id").append("=\"").append(cashReport.getCashier().getId()).append("\"");
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            where.append(" AND ").append("terminal_short_id").append("=").append(cashReport.getTerminalId());
        }

        if (!location.isCashierIncludesDriver()) {
            where.append(" AND NOT(orders.target='").append(Target.delivery).append("' AND orders.driver_id IS NOT NULL)");
        }

        return where.toString();
    }

    /**
     * Worker entry point. It does nothing unless subscribed and a location is known. For shift and
     * driver_shift reports it refreshes and totals each child first, replaces the total's initial
     * value with their sum, then refreshes the total and posts it.
     */
    @Override
    public void run() {
        if (subscribed.get()) {
            if (location != null) {
                CashReport totalReport = subscribedReport;
                totalReport.getCashReportEntries();
                double initialValue = 0.d;

                if (subscribedReport.getType() == CashReport.CashReportType.shift) {
                    // Children of a shift are its cashier reports; the list is kept in
                    // childReports for recalculatePaidInOut and the listener.
                    childReports = PBLDbUtils.getCashierReports(subscribedReport);

                    // refresh every cashier report of the shift and sum their initial values
                    for (CashReport cashReport : (List<CashReport>) childReports) {
                        // Checked per child so an unsubscribe mid-loop skips the remaining
                        // children; skipped children add nothing to the initial value.
                        if (subscribed.get()) {
                            refreshReport(cashReport);
                            doCalc(cashReport);

                            initialValue += cashReport.getInitialValue();
                        }
                    }

                    // Example: children with initial values 100 and 50 give the shift report an
                    // initial value of 150, overwriting its own.
                    totalReport.setInitialValue(initialValue);
                } else if (subscribedReport.getType() == CashReport.CashReportType.driver_shift) {
                    // Children of a driver shift are the open driver reports.
                    childReports = CashReport.getOpenDriverReports();

                    // refresh every open driver report and sum their initial values
                    for (final CashReport report : (List<CashReport>) childReports) {
                        if (subscribed.get()) {
                            refreshReport(report);
                            doCalc(report);

                            initialValue += report.getInitialValue();
                        }
                    }

                    totalReport.setInitialValue(initialValue);
                }

                // Refreshed after the children so that, for a shift, recalculatePaidInOut sums the
                // children's current manual entries.
                refreshReport(totalReport);

                // The total report is delivered without running doCalc on it here.
                onPostExecute(totalReport);
            }
        }
    }

    /**
     * WHERE text for refundable-deposit order items with status paid_refundable_deposit on active
     * orders. The window applies to the items' paid_at, with owner filters on orders columns and
     * no driver exclusion.
     */
    public final String buildPaidDepositItemsWhere(CashReport cashReport) {
        StringBuilder where = new StringBuilder();

        where.append("orders").append(".").append("active").append("=1").append(" AND ")
                .append("order_items").append(".").append("status").append("='").append(Status.paid_refundable_deposit.name()).append("' AND ")
                .append("order_items").append(".").append("type").append("='").append("refundable_deposit").append("' AND ")
                .append("order_items").append(".").append("paid_at").append(">=").append(cashReport.getStartsAt().getTime()).append(" AND ")
                .append("order_items").append(".").append("paid_at")
                .append("<=").append(cashReport.isFinished() && cashReport.getEndsAt() != null ? cashReport.getEndsAt().getTime() : PBLDateUtils.getDate().getTime());

        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            where.append(" AND ").append("orders").append(".").append("cashier_id").append("=\"").append(cashReport.getCashier().getId()).append("\"");
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            where.append(" AND ").append("orders").append(".").append("terminal_short_id").append("=").append(cashReport.getTerminalId());
        }

        return where.toString();
    }

    /**
     * Same as buildDiscountWhere except it selects applied discounts with increase = 1.
     */
    public final String buildDiscountIncreaseWhere(CashReport cashReport) {
        StringBuilder where = new StringBuilder();

        where.append("payments").append(".").append("created_at").append(">=").append(cashReport.getStartsAt().getTime())
                .append(" AND ").append("payments").append(".").append("created_at").append("<=")
                .append(cashReport.isFinished() && cashReport.getEndsAt() != null ? cashReport.getEndsAt().getTime() : PBLDateUtils.getDate().getTime())
                .append(" AND ").append("payments").append(".").append("active").append("= 1").append(" AND ")
                .append("applied_discounts").append(".").append("active").append("= 1").append(" AND ")
                .append("applied_discounts").append(".").append("increase").append("= 1");

        if (!location.isCashierIncludesDriver()) {
            where.append(" AND NOT(orders.target='").append(Target.delivery).append("' AND orders.driver_id IS NOT NULL)");
        }

        return where.toString();
    }

    /**
     * WHERE text for active open orders created in the window that are not rejected, narrowed to
     * cashier or terminal, with the driver exclusion when configured.
     */
    public final String buildOpenOrdersWhere(CashReport cashReport) {
        final StringBuilder where = new StringBuilder();

        where.append("active").append("=1").append(" AND ").append("created_at").append(">=").append(cashReport.getStartsAt().getTime()).append(" AND ").append("created_at")
                .append("<=").append(cashReport.isFinished() && cashReport.getEndsAt() != null ? cashReport.getEndsAt().getTime() : PBLDateUtils.getDate().getTime())
                .append(" AND ").append("status").append("=\"").append(Status.open).append("\"")
                .append(" AND ").append("progress_status").append("!=\"").append(ProgressStatus.rejected).append("\"");

        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            where.append(" AND ").append("cashier_id").append("=\"").append(cashReport.getCashier().getId()).append("\"");
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            where.append(" AND ").append("terminal_short_id").append("=").append(cashReport.getTerminalId());
        }

        if (!location.isCashierIncludesDriver()) {
            where.append(" AND NOT(orders.target='").append(Target.delivery).append("' AND orders.driver_id IS NOT NULL)");
        }

        return where.toString();
    }

    /**
     * WHERE text for deposit-flagged payments in the window whose status is neither deposit nor
     * deposit_cancelled, which the offline path loads as payment_method entries.
     */
    public final String buildDepositPaymentsWhere(CashReport cashReport) {
        final StringBuilder where = new StringBuilder();

        where.append("payments").append(".").append("created_at").append(">=").append(cashReport.getStartsAt().getTime())
                .append(" AND ").append("payments").append(".").append("created_at").append("<=")
                .append(cashReport.isFinished() && cashReport.getEndsAt() != null ? cashReport.getEndsAt().getTime() : PBLDateUtils.getDate().getTime())
                .append(" AND ").append("payments").append(".").append("status").append("!='").append(Status.deposit)
                .append("' AND ").append("payments").append(".").append("status").append("!='").append(Status.deposit_cancelled)
                .append("' AND ").append("payments").append(".").append("deposit").append("=").append(1);

        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            where.append(" AND ").append("payments").append(".").append("cashier_id").append("=\"").append(cashReport.getCashier().getId()).append("\"");
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            where.append(" AND ").append("payments").append(".").append("terminal_short_id").append("=").append(cashReport.getTerminalId());
        }

        if (!location.isCashierIncludesDriver()) {
            where.append(" AND NOT(orders.target='").append(Target.delivery).append("' AND orders.driver_id IS NOT NULL)");
        }

        return where.toString();
    }

    /**
     * Only clears the flag; the thread is not interrupted. A query already running finishes, and
     * the next flag check stops further refreshes and delivery.
     */
    @Override
    public void unsubscribe() {
        subscribed.set(false);
    }

    /**
     * Same filters as buildPaidOrdersWhere, used on the orders table for the printout grouping.
     */
    public final String buildReceiptStatusWhere(CashReport cashReport) {
        final StringBuilder where = new StringBuilder();

        where.append("paid_at").append(">=").append(cashReport.getStartsAt().getTime()).append(" AND ").append("paid_at")
                .append("<=").append(cashReport.isFinished() && cashReport.getEndsAt() != null ? cashReport.getEndsAt().getTime() : PBLDateUtils.getDate().getTime())
                .append(" AND ").append("status").append("=\"").append(Status.paid).append("\"");

        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            where.append(" AND ").append("cashier_id").append("=\"").append(cashReport.getCashier().getId()).append("\"");
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            where.append(" AND ").append("terminal_short_id").append("=").append(cashReport.getTerminalId());
        }

        if (!location.isCashierIncludesDriver()) {
            where.append(" AND NOT(orders.target='").append(Target.delivery).append("' AND orders.driver_id IS NOT NULL)");
        }

        return where.toString();
    }

    /**
     * WHERE text for refunded, non-deposit payments in the window. Owner filters and the driver
     * exclusion apply as in buildRefundedDepositPaymentsWhere, so driver types get only the window
     * and status.
     */
    public final String buildRefundedPaymentsWhere(CashReport cashReport) {
        final StringBuilder where = new StringBuilder();

        where.append("payments").append(".").append("created_at").append(">=").append(cashReport.getStartsAt().getTime())
                .append(" AND ").append("payments").append(".").append("created_at").append("<=")
                .append(cashReport.isFinished() && cashReport.getEndsAt() != null ? cashReport.getEndsAt().getTime() : PBLDateUtils.getDate().getTime())
                .append(" AND ").append("payments").append(".").append("status").append("='").append(Status.refunded)
                .append("' AND ").append("payments").append(".").append("deposit").append("=").append(0);

        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            where.append(" AND ").append("payments").append(".").append("cashier_id").append("=\"").append(cashReport.getCashier().getId()).append("\"");

            if (!location.isCashierIncludesDriver()) {
                where.append(" AND NOT(orders.target='").append(Target.delivery).append("' AND orders.driver_id IS NOT NULL)");
            }
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            where.append(" AND ").append("payments").append(".").append("terminal_short_id").append("=").append(cashReport.getTerminalId());

            if (!location.isCashierIncludesDriver()) {
                where.append(" AND NOT(orders.target='").append(Target.delivery).append("' AND orders.driver_id IS NOT NULL)");
            }
        } else if (cashReport.getType() == CashReport.CashReportType.shift) {
            if (!location.isCashierIncludesDriver()) {
                where.append(" AND NOT(orders.target='").append(Target.delivery).append("' AND orders.driver_id IS NOT NULL)");
            }
        }

        return where.toString();
    }

    /**
     * Same as buildPaidDepositItemsWhere but selects items with status
     * refunded_refundable_deposit.
     */
    public final String buildRefundedDepositItemsWhere(CashReport cashReport) {
        StringBuilder where = new StringBuilder();

        where.append("orders").append(".").append("active").append("=1").append(" AND ")
                .append("order_items").append(".").append("status").append("='").append(Status.refunded_refundable_deposit.name()).append("' AND ")
                .append("order_items").append(".").append("type").append("='").append("refundable_deposit").append("' AND ")
                .append("order_items").append(".").append("paid_at").append(">=").append(cashReport.getStartsAt().getTime()).append(" AND ")
                .append("order_items").append(".").append("paid_at")
                .append("<=").append(cashReport.isFinished() && cashReport.getEndsAt() != null ? cashReport.getEndsAt().getTime() : PBLDateUtils.getDate().getTime());

        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            where.append(" AND ").append("orders").append(".").append("cashier_id").append("=\"").append(cashReport.getCashier().getId()).append("\"");
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            where.append(" AND ").append("orders").append(".").append("terminal_short_id").append("=").append(cashReport.getTerminalId());
        }

        return where.toString();
    }

    /**
     * WHERE text for payments with status paid_refundable_deposit and deposit 0 in the window,
     * with owner and driver rules as in the refund builders.
     */
    public final String buildPaidDepositPaymentsWhere(CashReport cashReport) {
        final StringBuilder where = new StringBuilder();

        where.append("payments").append(".").append("created_at").append(">=").append(cashReport.getStartsAt().getTime())
                .append(" AND ").append("payments").append(".").append("created_at").append("<=")
                .append(cashReport.isFinished() && cashReport.getEndsAt() != null ? cashReport.getEndsAt().getTime() : PBLDateUtils.getDate().getTime())
                .append(" AND ").append("payments").append(".").append("status").append("='").append(Status.paid_refundable_deposit)
                .append("' AND ").append("payments").append(".").append("deposit").append("=").append(0);

        if (cashReport.getType() == CashReport.CashReportType.cashier) {
            where.append(" AND ").append("payments").append(".").append("cashier_id").append("=\"").append(cashReport.getCashier().getId()).append("\"");

            if (!location.isCashierIncludesDriver()) {
                where.append(" AND NOT(orders.target='").append(Target.delivery).append("' AND orders.driver_id IS NOT NULL)");
            }
        } else if (cashReport.getType() == CashReport.CashReportType.tablet) {
            where.append(" AND ").append("payments").append(".").append("terminal_short_id").append("=").append(cashReport.getTerminalId());

            if (!location.isCashierIncludesDriver()) {
                where.append(" AND NOT(orders.target='").append(Target.delivery).append("' AND orders.driver_id IS NOT NULL)");
            }
        } else if (cashReport.getType() == CashReport.CashReportType.shift) {
            if (!location.isCashierIncludesDriver()) {
                where.append(" AND NOT(orders.target='").append(Target.delivery).append("' AND orders.driver_id IS NOT NULL)");
            }
        }

        return where.toString();
    }

    /**
     * Must be called once per task: it sets the flag before starting so run sees it, stores the
     * report and asks the sync service for an on-demand sync. Calling it again would restart a
     * started thread and throw.
     */
    @Override
    public void subscribe(CashReport object) {
        subscribed.set(true);
        this.subscribedReport = object;

        // request an on-demand sync
        app.sendBroadcast(new Intent("sync_on_demand"));

        // start thread
        this.start();
    }

    /**
     * One refresh cycle: zero computed entries, fill them online only when the device is connected
     * and the API is reachable, otherwise offline, then recompute paid-in/out and deactivate empty
     * entries. Skipped entirely once unsubscribed.
     */
    public final void refreshReport(CashReport value) {
        if (subscribed.get()) {
            resetEntryValues(value);

            // Both checks must pass; failing either goes straight to the offline loaders without
            // trying the request.
            if (PBLNetworkUtils.isDeviceConnected(app) && PBLNetworkUtils.isAPIReachable(app)) {
                loadFromServer(value);
            } else {
                loadOfflineEntries(value);
            }

            recalculatePaidInOut(value);

            removeEmptyEntries(value);
        }
    }

    /**
     * Switches off active entries whose value and count are both exactly 0, except manual entry
     * and initial_state entries. Clearing synced makes the deactivation sync too, and upsertEntry
     * turns an entry back on when it gets data again.
     */
    public final void removeEmptyEntries(CashReport cashReport) {
        for (CashReportEntries entry : cashReport.getEntriesToIterate()) {
            if (entry.isActive() && entry.getValue() == 0 && entry.getPaymentCount() == 0
                    && entry.getType() != CashReportEntries.EntriesType.entry
                    && entry.getType() != CashReportEntries.EntriesType.initial_state) {
                entry.setActive(false);
                entry.setSynced(false);
            }
        }
    }

    /**
     * Zeroes value and count of active computed entries before a reload so the adding upserts
     * start fresh. Manual entry and initial_state entries keep their values, and inactive ones are
     * left untouched.
     */
    public final void resetEntryValues(CashReport cashReport) {
        for (CashReportEntries entry : cashReport.getEntriesToIterate()) {
            if (entry.isActive() && entry.getType() != CashReportEntries.EntriesType.entry
                    && entry.getType() != CashReportEntries.EntriesType.initial_state) {
                entry.setValue(0.d);
                entry.setPaymentCount(0);
            }
        }
    }

    /**
     * Sums active manual entry values into paid in and paid out with counts. A shift report sums
     * its children's entries, which relies on childReports being set, while other types use their
     * own. Example: values 30, -10 and 0 give paid in 30 with count 1 and paid out -10 with count
     * 2, since anything not above zero counts as paid out.
     */
    public final void recalculatePaidInOut(CashReport cashReport) {
        double paidIn = 0.d;
        double paidOut = 0.d;
        int countIn = 0;
        int countOut = 0;

        if (cashReport.getType() == CashReport.CashReportType.shift) {
            for (final CashReport childReport : (List<CashReport>) childReports) {
                for (CashReportEntries entry : childReport.getEntriesToIterate()) {
                    if (entry.isActive() && entry.getType() == CashReportEntries.EntriesType.entry) {
                        if (entry.getValue() > 0) {
                            paidIn += entry.getValue();
                            countIn += 1;
                        } else {
                            paidOut += entry.getValue();
                            countOut += 1;
                        }
                    }
                }
            }
        } else {
            for (CashReportEntries entry : cashReport.getEntriesToIterate()) {
                if (entry.isActive() && entry.getType() == CashReportEntries.EntriesType.entry) {
                    if (entry.getValue() > 0) {
                        paidIn += entry.getValue();
                        countIn += 1;
                    } else {
                        paidOut += entry.getValue();
                        countOut += 1;
                    }
                }
            }
        }

        // The results overwrite any paid-in/out values copied from the server response.
        cashReport.setPaidIn(paidIn);
        cashReport.setPaidOut(paidOut);
        cashReport.setPaidInCount(countIn);
        cashReport.setPaidOutCount(countOut);
    }

    /**
     * Linear search returning the first entry matching type, name and deposit flag, or null. This
     * triple is the key that upsertEntry merges on.
     */
    public final CashReportEntries findEntry(CashReport cashReport, String name, CashReportEntries.EntriesType type, boolean deposit) {
        for (CashReportEntries entry : cashReport.getEntriesToIterate()) {
            if (type == entry.getType() && name.equals(entry.getName()) && deposit == entry.isDeposit()) {
                return entry;
            }
        }

        return null;
    }
}
