package com.galmelor.poslib.printer.factories.exorigo.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.db.beans.Invoice;

/**
 * Prints the buyer's tax id (NIP) on the invoice.
 */
public class ExorigoInvoiceClientNipCommand extends ExorigoAbstractCommand {

	public Invoice invoice;

	public ExorigoInvoiceClientNipCommand(Printer printer, Order order, Invoice invoice) {
		super(printer, OrderPrintType.invoice);
		this.order = order;
		this.invoice = invoice;
		this.message = initMessage();
	}

	public ExorigoInvoiceClientNipCommand() {
	}

	@Override
	public String getCommand() {
		return "I";
	}

	@Override
	public String initMessage() {
		return getCommand() + PBLStringUtils.sanitizeFiscal(invoice.getClientNip());
	}

	@Override
	public void onPostExecute(ResponseStatus status, String response, POSlibApp baseApp, Transaction t) {
		super.onPostExecute(status, response, baseApp, t);
		if (status == ResponseStatus.FAILED && order != null) {
			PBLPrinterUtils.updateFiscalInfo(response, order, status, baseApp, printer, type, t, false);
		}
	}
}
