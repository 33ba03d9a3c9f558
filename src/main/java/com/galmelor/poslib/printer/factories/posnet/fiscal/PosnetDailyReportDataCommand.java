/*
 * Sends the fmrecrd command and routes the printer's reply. For app transactions, the reply is
 * forwarded to the device whatever the status. For local transactions, a successful reply shows a
 * toast and may be handed on through sendReturnReportPrinterData. A broadcast then announces that
 * the data step has finished.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PosnetDailyReportDataCommand extends PosnetAbstractCommand {

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    public PosnetDailyReportDataCommand(Printer printer) {
        super(printer, OrderPrintType.daily_report);
        message = initMessage();
    }

    @Override
    public String initMessage() {
        // The command takes no parameters; it is just the name and the trailing tab.
        return "fmrecrd" + TAB;
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);
        // if order created by App
        if (transaction.isAppTransaction()) {
            try {
                // Unlike the daily report command, this forwards the reply for any status, not
                // only SUCCESS.
                AppSendConnectionUtils.sendPrintIntent(app, status, transaction.getDevice(), transaction, getId(), response);
            } catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }
        } else {
            Log.i(getTag(), response);
            if (status.equals(ResponseStatus.SUCCESS)) {
                // A successful reply containing "384" is treated as having no data: only the
                // no-data toast is shown, and nothing is passed on.
                if (!response.contains("384")) {
                    app.showToast(app.getString(R.string.printing_get_printer_info_start), Toast.LENGTH_SHORT);
                    PBLPrinterUtils.sendReturnReportPrinterData(app, printer, response);
                } else {
                    app.showToast(app.getString(R.string.printing_get_printer_info_no_data), Toast.LENGTH_SHORT);
                }

            }
            // The broadcast goes out after every local transaction, whether it succeeded or
            // failed, so listeners are told in both cases.
            app.sendBroadcast(new Intent("org.velterix.galmelor.printer.GOT_DAILY_REPORT_DATA"));
        }
    }

    @Override
    public long getResponseTimeout() {
        return 800L;
    }

    public PosnetDailyReportDataCommand() {}
}
