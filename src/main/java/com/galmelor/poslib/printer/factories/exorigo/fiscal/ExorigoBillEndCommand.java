/*
 * Sends the single-letter command E with no arguments and allows 10 * 60 = 600 as its response
 * timeout. After a response, it records fiscal information for a non-null order whatever the
 * status. If the response can't be read, it raises a fiscalization alert for the order.
 */
package com.galmelor.poslib.printer.factories.exorigo.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

/**
 * Besides extending the command base, it declares the printer-response and unreadable-response
 * interfaces, whose methods it overrides below.
 */
public class ExorigoBillEndCommand extends ExorigoAbstractCommand implements OnAppPrinterResponse, OnUnableToReadResponse {

    public ExorigoBillEndCommand(Printer printer, Order order) {
        super(printer, OrderPrintType.receipt);
        this.order = order;
        this.message = initMessage();
    }

    @Override
    public String getCommand() {
        return "E";
    }

    @Override
    public String initMessage() {
        return getCommand();
    }
    
    @Override
    public long getResponseTimeout() {

        // Returned as a plain number, 600, in whatever unit the caller of getResponseTimeout uses.
        return 10 * 60;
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

    public ExorigoBillEndCommand() {}

}
