/*
 * Builds the Posnet "monthlyrep" command for the month before the current one and treats any
 * answer from the printer as success. The date is taken from the system clock once, when the
 * constructor calls initMessage. After execution, app transactions get a print confirmation sent
 * back to the requesting device through AppSendConnectionUtils. This command allows a much longer
 * response wait than the cancel command.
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
import java.util.Calendar;
import java.util.Locale;

public class PosnetMonthlyReportCommand extends PosnetAbstractCommand implements OnAppPrinterResponse {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    public PosnetMonthlyReportCommand(Printer printer) {
        super(printer, OrderPrintType.monthly_report);

        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        // Calendar.add on MONTH moves one month back and clamps the day to the last valid day of
        // that month, so the date sent always falls in the previous month.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        String date = dateFormat.format(calendar.getTime());

        // The da field carries the shifted date as yyyy-MM-dd, e.g. "monthlyrep\tda<date>\t".
        return String.format("monthlyrep\tda%s\t", date);
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp context, Transaction transaction) {
        super.onPostExecute(status, response, context, transaction);

        // Only app transactions get a confirmation; an IOException while sending is logged and not
        // rethrown, so the status is unchanged.
        if(transaction.isAppTransaction()) {
            try {
                AppSendConnectionUtils.sendPrintConfirmation(context, status, transaction.getDevice(), transaction, type, false, response);
            }
            catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }
        }
    }

    @Override
    public long getResponseTimeout() {
        // 600 is the value returned to the inherited timeout handling, against 200 for the cancel
        // command.
        return 600L;
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp context) {
        // The response text is not inspected: every reply counts as SUCCESS.
        return ResponseStatus.SUCCESS;
    }

    public PosnetMonthlyReportCommand() {}
}
