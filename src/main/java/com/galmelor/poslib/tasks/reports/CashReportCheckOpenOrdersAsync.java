/*
 * Checks in the background whether a cash report still has unfinished orders, and passes true or
 * false to a listener on the main thread. subscribe stores the listener, raises the subscribed
 * flag and starts the thread. run builds a query that depends on the report type, and postResult
 * hands the answer to the main looper. There notifyFinished checks the flag again, so an
 * unsubscribe made in between drops the callback.
 */
package com.galmelor.poslib.tasks.reports;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.interfaces.reports.OnCheckOpenOrdersFinished;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.welroria.generated.OrderTableWelroRia;

public class CashReportCheckOpenOrdersAsync extends Thread implements Subscriber<OnCheckOpenOrdersFinished>, Constants {

    public static final String LOG_TAG = CashReportCheckOpenOrdersAsync.class.getSimpleName();

    /**
     * Read on the worker thread in postResult and on the main thread in notifyFinished; it is
     * atomic so an unsubscribe from either thread is seen by the other.
     */
    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final CashReport report;
    public final Handler mainHandler;
    public final CashReport.CashReportType reportType;
    public OnCheckOpenOrdersFinished finishedListener;

    public CashReportCheckOpenOrdersAsync(final CashReport report) {
        this.report = report;
        reportType = report.getType();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Matches paid delivery orders still assigned to the report's cashier as driver that are on
     * the way or on hold, meaning deliveries the driver has not completed.
     */
    public final String buildOpenOrdersQuery() {
        String query = "active=1 AND is_history=0 AND status='" + Status.paid + "'";
        query += " AND target='" + Target.delivery + "'";
        query += " AND driver_id='" + report.getCashier().getId() + "'";
        query += " AND (progress_status='" + ProgressStatus.on_the_way + "' OR progress_status='" +
                 ProgressStatus.hold + "')";
        return query;
    }

    public final void notifyFinished(final Boolean exist) {
        if (subscribed.get()) {
            finishedListener.onCheckOpenOrdersFinished(exist);
        }
    }

    public final void postResult(final Boolean exist) {
        if (subscribed.get()) {
            mainHandler.post(() -> CashReportCheckOpenOrdersAsync.this.notifyFinished(exist));
        }
    }

    @Override
    public void run() {
        final long c = System.nanoTime();
        PBLUtils.setThreadName(this);
        if (report.getType() == CashReport.CashReportType.driver) {
            final List<Order> openOrders = OrderTableWelroRia.getEmpty(buildOpenOrdersQuery(), null, 0, 0);
            boolean exist = !openOrders.isEmpty();
            if (exist) {
                postResult(true);
                return;
            }
        } else {
            // For cashier reports only the cashier's own open orders count, and for tablet reports
            // only the terminal's. Any other non-driver type checks every open order.
            String query = "active=1 AND is_history=0 AND status='" + Status.open + "'";
            if (reportType == CashReport.CashReportType.cashier) {
                query += " AND user_id='" + report.getCashier().getId() + "'";
            } else if (reportType == CashReport.CashReportType.tablet) {
                query += " AND terminal_short_id='" + report.getTerminalId() + "'";
            }
            final List<Order> openOrders = OrderTableWelroRia.getEmpty(query, null, 0, 0);
            boolean exist = !openOrders.isEmpty();
            if (exist) {
                postResult(true);
                return;
            }
        }
        // Timing is logged only on this path, because a found order returns before reaching it.
        postResult(false);

        Log.i(LOG_TAG, "" + (System.nanoTime() - c));
    }

    @Override
    public void unsubscribe() {
        subscribed.set(false);
    }

    @Override
    public void subscribe(final OnCheckOpenOrdersFinished listener) {
        // The listener is set before the flag, and the flag before start, so the worker sees a
        // listener once it sees the flag. A second subscribe on the same instance makes
        // Thread.start throw IllegalThreadStateException.
        finishedListener = listener;
        subscribed.set(true);
        start();
    }
}
