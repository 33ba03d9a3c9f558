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
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.printer.factories.AbstractCommandFactory;
import com.galmelor.poslib.utils.PBLUtils;

/**
 * One refundable-deposit line of a deposit receipt (after ExorigoDepositBillStartCommand).
 */
public class ExorigoBillDepositLineCommand extends ExorigoAbstractCommand {

	public OrderItem item;

	public ExorigoBillDepositLineCommand(Printer printer, Order order, OrderItem item) {
		super(printer, OrderPrintType.refundable_deposit);
		this.order = order;
		this.item = item;
		this.message = initMessage();
	}

	public ExorigoBillDepositLineCommand() {
	}

	@Override
	public String getCommand() {
		return "D";
	}

	@Override
	public String initMessage() {
		double total = PBLUtils.round(item.getGrossPriceTotalWithGlobalDiscount());
		return ExorigoBillLineFrames.saleLine(CHARSET, item.getItemName(), item.getQuantity(),
				PBLUtils.round(total / (item.getQuantity() == 0 ? 1 : item.getQuantity())), total,
				AbstractCommandFactory.getTaxCodeAsChar(item.getTaxCode()));
	}

	@Override
	public void onPostExecute(ResponseStatus status, String response, POSlibApp baseApp, Transaction t) {
		super.onPostExecute(status, response, baseApp, t);
		if (status == ResponseStatus.FAILED && order != null) {
			PBLPrinterUtils.updateFiscalInfo(response, order, status, baseApp, printer, type, t, false);
		}
	}
}
