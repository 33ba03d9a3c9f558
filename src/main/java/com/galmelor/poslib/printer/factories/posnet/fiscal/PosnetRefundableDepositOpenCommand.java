/*
 * Sends the fixed Posnet command "trpackinit\t" that opens a refundable-deposit transaction; the
 * order is kept only so that a FAILED answer can be recorded through
 * PBLPrinterUtils.updateFiscalInfo. The lines and the end command follow as separate commands.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

public class PosnetRefundableDepositOpenCommand extends PosnetAbstractCommand {

    public PosnetRefundableDepositOpenCommand(Printer printer, Order order) {
        super(printer, OrderPrintType.refundable_deposit);

        this.order = order;
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        // The command takes no parameters, so the stored order does not affect the message.
        return "trpackinit\t";
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp context, Transaction transaction) {
        super.onPostExecute(status, response, context, transaction);
        // A successful open records nothing here; only FAILED is recorded.
        if(status == ResponseStatus.FAILED) {
            PBLPrinterUtils.updateFiscalInfo(response, order, status, context, printer, type, transaction, false);
        }
    }

    public PosnetRefundableDepositOpenCommand() {}
}
