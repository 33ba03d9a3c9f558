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
 * Opens an invoice; its buyer data follows as ExorigoInvoiceClientDetailsCommand and ExorigoInvoiceClientNipCommand.
 */
public class ExorigoInvoiceStartCommand extends ExorigoAbstractCommand {

	public Invoice invoice;

	public ExorigoInvoiceStartCommand(Printer printer, Invoice invoice, Order order) {
		super(printer, OrderPrintType.invoice);
		this.invoice = invoice;
		this.order = order;
		this.message = initMessage();
	}

	public ExorigoInvoiceStartCommand() {
	}

	@Override
	public String getCommand() {
		return "C";
	}

	@Override
	public String initMessage() {
		// 'f' opens the document as an invoice, as 'e' opens a deposit receipt (ExorigoDepositBillStartCommand)
		return getCommand() + "\nf";
	}

	@Override
	public void onPostExecute(ResponseStatus status, String response, POSlibApp baseApp, Transaction t) {
		super.onPostExecute(status, response, baseApp, t);
		if (status == ResponseStatus.FAILED && order != null) {
			PBLPrinterUtils.updateFiscalInfo(response, order, status, baseApp, printer, type, t, false);
		}
	}
}
