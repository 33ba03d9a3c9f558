/*
 * Sends R^ followed by the order's transaction id, which needs a non-null order at construction.
 * No sanitizing or length limit is applied to the id. Fiscal information is recorded only on
 * FAILED, and an unreadable response raises a fiscalization alert.
 */
package com.galmelor.poslib.printer.factories.exorigo.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

public class ExorigoBillOrderNumberCommand extends ExorigoAbstractCommand {

    public ExorigoBillOrderNumberCommand(Printer printer, Order order) {
        super(printer, OrderPrintType.receipt);
        this.order = order;
        this.message = initMessage();
    }

    @Override
    public String getCommand() {
        return "R^";
    }

    @Override
    public String initMessage() {
        // No separator or framing is added; the id follows the two command characters directly.
        return getCommand() + order.getTransactionId();
    }

	@Override
	public void onPostExecute(ResponseStatus status, String response,
		POSlibApp baseApp, Transaction t) {
		super.onPostExecute(status, response, baseApp, t);
		if (status == ResponseStatus.FAILED && order != null) {
			PBLPrinterUtils.updateFiscalInfo(response, order, status, baseApp, printer, type, t, false);
		}
	}
    
	@Override
	public void onUnableToReadResponse(POSlibApp baseApp, Transaction t, Printer sentToPrinter) {
		super.onUnableToReadResponse(baseApp, t, sentToPrinter);
		PBLPrinterUtils.showFiscalizationAlert(order, t, sentToPrinter, baseApp, AlertType.fiscalizationAlert);
	}

    /**
     * Does not build message; order and printer stay unset.
     */
    public ExorigoBillOrderNumberCommand() {}

}
