/*
 * Builds the single-letter daily-report command for an Exorigo fiscal printer, typed as
 * OrderPrintType.daily_report, with its own response timeout. The base class sends it and handles
 * the reply; this class adds only its message and a post-execute hook that first defers to the
 * base.
 */
package com.galmelor.poslib.printer.factories.exorigo.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;

public class ExorigoDailyReportCommand extends ExorigoAbstractCommand {

    public ExorigoDailyReportCommand(Printer printer) {
        super(printer, OrderPrintType.daily_report);
        // The message is built once, after the base constructor has run; the no-argument
        // constructor skips this and leaves message unset.
        this.message = initMessage();
    }

    public ExorigoDailyReportCommand() {
    }

    @Override
    public String getCommand() {
        return "B";
    }

    @Override
    public long getResponseTimeout() {
        return 800;
    }

    @Override
    public String initMessage() {
        return getCommand();
    }

    @Override
    public void onPostExecute(final ResponseStatus responseStatus, final String response, final POSlibApp actionListener, final Transaction transaction) {
        super.onPostExecute(responseStatus, response, actionListener, transaction);
        if (responseStatus.equals(ResponseStatus.SUCCESS)) {
        } else if (responseStatus.equals(ResponseStatus.FAILED)) {
        }
    }
}
