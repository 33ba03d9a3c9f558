/*
 * Builds the extra invoice line that carries one tax totalizer's sum, always as an invoice-type
 * command. The constructor stores the line number, totalizer and app before calling initMessage,
 * which reads all three. A failed reply updates the fiscal info of the totalizer's order.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.AbstractCommandFactory;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Locale;

/**
 * this is extra line with total sum on invoice
 */
public class NovitusBillLineTotalizerCommand extends NovitusAbstractCommand {

	public		int				lineNumber;
	public		OrderTaxTotalizer taxTotalizer;
	public		POSlibApp 			app;


	public NovitusBillLineTotalizerCommand(Printer printer, int lineNumber,
			OrderTaxTotalizer taxTotalizer, POSlibApp app) {
		super(printer, OrderPrintType.invoice);
		this.lineNumber = lineNumber;
		this.taxTotalizer = taxTotalizer;
		this.app = app;
		this.message = initMessage();
	}

	@Override
	public String initMessage() {
		String	serviceName = taxTotalizer.getServiceName(app);
		char     taxCode = AbstractCommandFactory.getTaxCodeAsChar(taxTotalizer.getTaxCode());
		double    netPriceAfterDiscount = taxTotalizer.getTotalPrice();

		String itemName = PBLStringUtils.sanitize(PBLStringUtils.shorten(serviceName, 40));

		// Quantity is fixed at 1.00, so the totalizer's total price is sent both as unit price and
		// as line total; the name is the totalizer's service name, cut to 40 characters and
		// sanitized.
		return String.format(Locale.ENGLISH, "%d$l%s\r%.2f\r%c/%.2f/%.2f/", lineNumber, itemName, 1.0,
				taxCode, netPriceAfterDiscount, netPriceAfterDiscount);
	}

	@Override
	public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
		super.onPostExecute(status, response, app, transaction);

		if (status == ResponseStatus.FAILED) {
			// The order comes from the totalizer itself, and the final argument is always false
			// here.
			PBLPrinterUtils.updateFiscalInfo(response, taxTotalizer.getOrder(), status, app, super.printer,
					super.type, transaction, false);
		}
	}

	public NovitusBillLineTotalizerCommand() {}

	@Override
	public boolean hasChecksum() {
		return true;
	}
}
