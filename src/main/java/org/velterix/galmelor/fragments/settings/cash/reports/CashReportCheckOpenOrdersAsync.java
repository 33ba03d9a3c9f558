/*
 * Checks on a background thread whether a cash report still has outstanding orders, then passes
 * the answer to a listener in onPostExecute. Driver reports count paid delivery orders assigned to
 * the report's user that are on the way or on hold. Other report types count open orders, narrowed
 * to the cashier's user id or to the tablet's terminal id.
 */
package org.velterix.galmelor.fragments.settings.cash.reports;

import android.os.AsyncTask;

import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReport.CashReportType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Target;

import org.welroria.generated.OrderTableWelroRia;

public class CashReportCheckOpenOrdersAsync extends AsyncTask<Void, Void, Boolean> {

    public final CashReportType reportType;
    public final CashReport cashReport;
    public final OnCheckOpenOrdersFinished listener;

    public CashReportCheckOpenOrdersAsync(CashReport cashReport, final OnCheckOpenOrdersFinished listener) {
        this.listener = listener;
        this.cashReport = cashReport;
        this.reportType = cashReport.getType();
    }

    @Override
    public Boolean doInBackground(final Void... params) {
        // Driver orders are matched by paid status plus delivery progress instead of open status,
        // so a paid delivery still on the road keeps the report from closing.
        if (cashReport.getType() == CashReportType.driver) {
            String orderQuery = "active=1 AND status='" + com.galmelor.poslib.enums.Status.paid + "'";
            orderQuery += " AND target='" + Target.delivery + "'";
            orderQuery += " AND driver_id='" + cashReport.getCashier().getId() + "'";
            orderQuery += " AND (progress_status='" + ProgressStatus.on_the_way + "' OR progress_status='" + ProgressStatus.hold + "')";

            // Only whether any row matches is used; the returned rows are discarded.
            if (!OrderTableWelroRia.getEmpty(orderQuery, null, 0, 0).isEmpty())
                return true;
        } else {
            String orderQuery = "active=1 AND status='" + com.galmelor.poslib.enums.Status.open + "'";
            // Report types other than cashier and tablet add no filter, so any active open order
            // on any terminal counts for them.
            if (reportType == CashReportType.cashier)
                orderQuery += " AND user_id='" + cashReport.getCashier().getId() + "'";
            else if (reportType == CashReportType.tablet)
                orderQuery += " AND terminal_short_id=" + cashReport.getTerminalId();

            if (!OrderTableWelroRia.getEmpty(orderQuery, null, 0, 0).isEmpty())
                return true;
        }
        return false;
    }

    @Override
    public void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        // Runs on the main thread after doInBackground; the listener gets true when at least one
        // matching order was found.
        listener.onCheckOpenOrdersFinished(result);
    }
}
