/*
 * Builds the printer message that carries the order's barcode and, once the printer answers,
 * records fiscal information for the order on every status, not only on failure, as long as an
 * order is set. If the response can't be read, it raises a fiscalization alert for the order
 * instead.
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

public class ExorigoBillBarcodeCommand extends ExorigoAbstractCommand {

    public ExorigoBillBarcodeCommand(Printer printer, Order order) {
        super(printer, OrderPrintType.barcode);
        this.order = order;
        this.message = initMessage();
    }

    @Override
    public String getCommand() {
        return "R";
    }

    @Override
    public String initMessage() {
        // The message is the command letter, the fixed field text 2I:D0:40:40: and the barcode.
        // The constructor calls this, so it needs a non-null order even though onPostExecute
        // checks for null.
        return getCommand() + "2I:D0:40:40:" + order.getBarcode();
    }

	@Override
	public void onPostExecute(ResponseStatus status, String response,
		POSlibApp baseApp, Transaction t) {
		super.onPostExecute(status, response, baseApp, t);
		if (order != null) {
			PBLPrinterUtils.updateFiscalInfo(response, order, status, baseApp, printer, type, t, false);
		}
	}
	
	@Override
	public void onUnableToReadResponse(POSlibApp baseApp, Transaction t, Printer sentToPrinter) {
		super.onUnableToReadResponse(baseApp, t, sentToPrinter);
		PBLPrinterUtils.showFiscalizationAlert(order, t, sentToPrinter, baseApp, AlertType.fiscalizationAlert);
	}

    public ExorigoBillBarcodeCommand() {}

}
