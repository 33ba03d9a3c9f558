/*
 * Opens a refundable-deposit bill on an Exorigo fiscal printer. The constructor stores the order
 * and builds a fixed message. After execution, a failed result is written back to the order's
 * fiscal info through PBLPrinterUtils.
 */
package com.galmelor.poslib.printer.factories.exorigo.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

public class ExorigoDepositBillStartCommand extends ExorigoAbstractCommand {

    public ExorigoDepositBillStartCommand(Printer printer, Order order) {
        super(printer, OrderPrintType.refundable_deposit);
        this.order = order;
        this.message = initMessage();
    }

    public ExorigoDepositBillStartCommand() {
    }

    @Override
    public String getCommand() {
        return "C";
    }

    @Override
    public String initMessage() {
        // The command letter, a newline, then a lowercase e, so the message is always three
        // characters.
        return getCommand() + "\ne";
    }

    @Override
    public void onPostExecute(final ResponseStatus status, final String uniqueFiscalPrintNumber, final POSlibApp actionListener, final Transaction transaction) {
        super.onPostExecute(status, uniqueFiscalPrintNumber, actionListener, transaction);
        // Only failures are recorded, and a command built without an order skips the update. The
        // response text is passed on as the fiscal print number.
        if (status == ResponseStatus.FAILED && order != null) {
            PBLPrinterUtils.updateFiscalInfo(uniqueFiscalPrintNumber, order, status, actionListener, printer, type, transaction, false);
        }
    }

}
