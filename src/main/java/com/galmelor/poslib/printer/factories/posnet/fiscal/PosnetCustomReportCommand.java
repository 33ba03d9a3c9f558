/*
 * Asks a Posnet printer for a periodic report over a date range. When the transaction came from an
 * app device, the outcome is confirmed back to that device. Both dates are assigned before
 * initMessage runs, since the message embeds them.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PosnetCustomReportCommand extends PosnetAbstractCommand implements OnAppPrinterResponse {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public Date fromDate;
    public Date toDate;

    public PosnetCustomReportCommand(final Printer printer, Date fromDate, Date toDate) {
        super(printer, OrderPrintType.custom_report);
        this.fromDate = fromDate;
        this.toDate = toDate;
        message = initMessage();
    }

    @Override
    public String initMessage() {
        // Both dates use yyyy-MM-dd, giving periodicrepbydates followed by fd and td fields, each
        // ending in a tab.
        return String.format("periodicrepbydates" + TAB + "fd%s" + TAB + "td%s" + TAB, dateFormat.format(fromDate), dateFormat.format(toDate));
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);
        // if order created by App
        if(transaction.isAppTransaction()) {
            try {
                AppSendConnectionUtils.sendPrintConfirmation(app, status, transaction.getDevice(), transaction, type, false, response);
            } catch (IOException e) {
                // A failed confirmation is only logged, so it doesn't change the print outcome.
                Log.e("GalmeLor", e.toString(), e);
            }
        }
    }

    @Override
    public long getResponseTimeout() {
        return 600L;
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp app) {
        // Every reply, empty ones included, counts as success, so the base class's error patterns
        // never apply to this report.
        return ResponseStatus.SUCCESS;
    }

    public PosnetCustomReportCommand() {}
}
