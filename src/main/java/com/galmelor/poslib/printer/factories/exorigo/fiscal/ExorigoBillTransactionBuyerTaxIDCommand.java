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


/**
 * Prints the buyer's tax id (NIP) on the receipt, between the bill start and the first line.
 */
public class ExorigoBillTransactionBuyerTaxIDCommand extends ExorigoAbstractCommand {

	public String buyerTaxId;

	public ExorigoBillTransactionBuyerTaxIDCommand(Printer printer, Order order, String buyerTaxId) {
		super(printer, OrderPrintType.receipt);
		this.order = order;
		this.buyerTaxId = buyerTaxId;
		this.message = initMessage();
	}

	public ExorigoBillTransactionBuyerTaxIDCommand() {
	}

	@Override
	public String getCommand() {
		return "R@";
	}

	@Override
	public String initMessage() {
		return getCommand() + PBLStringUtils.sanitizeFiscal(buyerTaxId);
	}

	@Override
	public void onPostExecute(ResponseStatus status, String response, POSlibApp baseApp, Transaction t) {
		super.onPostExecute(status, response, baseApp, t);
		if (status == ResponseStatus.FAILED && order != null) {
			PBLPrinterUtils.updateFiscalInfo(response, order, status, baseApp, printer, type, t, false);
		}
	}
}
