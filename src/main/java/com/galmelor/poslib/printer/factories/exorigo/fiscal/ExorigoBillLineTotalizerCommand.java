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
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.printer.factories.AbstractCommandFactory;
import com.galmelor.poslib.utils.PBLUtils;

/**
 * One invoice line per tax totalizer of a gastronomic-service invoice, as a single unit.
 */
public class ExorigoBillLineTotalizerCommand extends ExorigoAbstractCommand {

	public OrderTaxTotalizer taxTotalizer;
	public POSlibApp app;

	public ExorigoBillLineTotalizerCommand(Printer printer, OrderTaxTotalizer taxTotalizer, POSlibApp app) {
		super(printer, OrderPrintType.invoice);
		this.taxTotalizer = taxTotalizer;
		this.order = taxTotalizer.getOrder();
		this.app = app;
		this.message = initMessage();
	}

	public ExorigoBillLineTotalizerCommand() {
	}

	@Override
	public String getCommand() {
		return "D";
	}

	@Override
	public String initMessage() {
		double total = PBLUtils.round(taxTotalizer.getTotalPrice());
		return ExorigoBillLineFrames.saleLine(CHARSET, taxTotalizer.getServiceName(app), 1.0, total, total,
				AbstractCommandFactory.getTaxCodeAsChar(taxTotalizer.getTaxCode()));
	}

	@Override
	public void onPostExecute(ResponseStatus status, String response, POSlibApp baseApp, Transaction t) {
		super.onPostExecute(status, response, baseApp, t);
		if (status == ResponseStatus.FAILED && order != null) {
			PBLPrinterUtils.updateFiscalInfo(response, order, status, baseApp, printer, type, t, false);
		}
	}
}
