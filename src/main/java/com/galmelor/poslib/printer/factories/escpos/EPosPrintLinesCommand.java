/*
 * Builds an ESC/POS message that starts with the ESC @ initialize command and then prints each
 * given string followed by a newline. If the printer's reply cannot be read, the base handling
 * runs and then the non-fiscal alert is shown. The constructor assigns the lines before building
 * the message, because initMessage reads them.
 */
package com.galmelor.poslib.printer.factories.escpos;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.List;

public class EPosPrintLinesCommand extends EPosAbstractCommand implements OnAppPrinterResponse {
    public POSlibApp app;
    public List lines;

    public EPosPrintLinesCommand(Printer printer, List<String> lines, POSlibApp app) {
        super(printer, OrderPrintType.other);

        this.app = app;
        this.lines = lines;

        // Must come after the lines are assigned; a null list would throw here during the
        // for-each.
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        StringBuilder sb = new StringBuilder();

        sb.append("\u001b@");

        // The raw List is cast back to strings. An empty list yields only the initialize command.
        for(String line : (List<String>) lines) {
            sb.append(line);
            sb.append("\n");
        }

        return sb.toString();
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction tran, Printer printer) {
        super.onUnableToReadResponse(app, tran, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, tran, printer, app, AlertType.nonFiscalizationAlert);
    }

    /**
     * Leaves app, lines and message unset.
     */
    public EPosPrintLinesCommand() {}
}
