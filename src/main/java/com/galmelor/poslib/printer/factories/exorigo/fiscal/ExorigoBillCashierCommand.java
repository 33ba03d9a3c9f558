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
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.User;

/**
 * Prints the cashier's name in the receipt footer (printers with Mode.CASHIER_NAME).
 */
public class ExorigoBillCashierCommand extends ExorigoAbstractCommand {

	public User cashier;
	public POSlibApp app;

	public ExorigoBillCashierCommand(Printer printer, Order order, User cashier, POSlibApp app) {
		super(printer, OrderPrintType.receipt);
		this.order = order;
		this.cashier = cashier;
		this.app = app;
		this.message = initMessage();
	}

	public ExorigoBillCashierCommand() {
	}

	@Override
	public String getCommand() {
		return "Rk";
	}

	@Override
	public String initMessage() {
		String name = cashier != null ? cashier.getNameOrEmail() : app.getString(R.string.clients_data_empty);
		return getCommand() + PBLStringUtils.sanitizeFiscal(PBLStringUtils.shorten(name, 32));
	}

	@Override
	public void onPostExecute(ResponseStatus status, String response, POSlibApp baseApp, Transaction t) {
		super.onPostExecute(status, response, baseApp, t);
		if (status == ResponseStatus.FAILED && order != null) {
			PBLPrinterUtils.updateFiscalInfo(response, order, status, baseApp, printer, type, t, false);
		}
	}
}
