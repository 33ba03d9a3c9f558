/*
 * Starts the Posnet daily report for today's date. On SUCCESS it either forwards the reply to the
 * requesting app device or, for a local transaction, asks the printer for daily report data.
 * Failed or unknown statuses get only the superclass handling.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PosnetDailyReportCommand extends PosnetAbstractCommand implements OnAppPrinterResponse {

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    public PosnetDailyReportCommand(Printer printer) {
        super(printer, OrderPrintType.daily_report);
        message = initMessage();
    }

    @Override
    public String initMessage() {
        // The date is taken when the command is constructed, not when it is sent. A command built
        // before midnight and sent after it therefore carries the earlier day.
        return String.format("dailyrep" + TAB + "da%s" + TAB, dateFormat.format(new Date()));
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);
        if (status.equals(ResponseStatus.SUCCESS)) {
            // if order created by App
            if (transaction.isAppTransaction()) {
                try {
                    // The intent carries this command's getId() and the raw reply. Send errors are
                    // logged and swallowed.
                    AppSendConnectionUtils.sendPrintIntent(app, status, transaction.getDevice(), transaction, getId(), response);
                } catch (IOException e) {
                    Log.e("GalmeLor", e.toString(), e);
                }
            } else {
                // The follow-up request happens only when this printer is selected and supports
                // GET_PRINTER_DATA. The values -1, -1 and null are passed through unchanged.
                if (this.printer.isSelected() && this.printer.supportsMode(Mode.GET_PRINTER_DATA)) {
                    PBLPrinterUtils.sendGetDailyReportDataIntent(app, this.printer, -1, -1, null);
                }
            }
        }
    }

    @Override
    public long getResponseTimeout() {
        return 800L;
    }

    public PosnetDailyReportCommand() {}
}
