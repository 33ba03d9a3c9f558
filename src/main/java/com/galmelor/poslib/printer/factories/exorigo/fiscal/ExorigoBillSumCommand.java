/*
 * Builds command Q with the order's gross total and records fiscal information only when the
 * printer returns FAILED for a non-null order.
 */
package com.galmelor.poslib.printer.factories.exorigo.fiscal;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ExorigoBillSumCommand extends ExorigoAbstractCommand {

	public ExorigoBillSumCommand(Printer printer, Order order) {
		super(printer, OrderPrintType.receipt);
		this.order = order;
    	this.message = initMessage();
	}

	@Override
	public String getCommand() {
		return "Q";
	}

	@Override
	public String initMessage() {
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			os.write(getCommand().getBytes(CHARSET));
			os.write(27);
			os.write(129);
			// Unlike the T command, the total is written straight after the 27 129 marker, with no
			// letter prefix and without subtracting non-fiscal payments. For example, a gross
			// total of 50 writes just the money string for 50.
			double sum = order.getGrossPriceTotal();
			os.write(PBLStringUtils.getMoneyStringWithoutCurrency(sum).getBytes(CHARSET));
			return new String(os.toByteArray(), CHARSET);
		} catch (IOException e) {
			Log.e(ExorigoBillLineCommand.class.getSimpleName(), e.toString(), e);
		}
		// Only reached after a logged IOException; the message is then empty.
		return "";
	}
	
	@Override
	public void onPostExecute(ResponseStatus status, String response,
		POSlibApp baseApp, Transaction t) {
		super.onPostExecute(status, response, baseApp, t);
		if (status == ResponseStatus.FAILED && order != null) {
			PBLPrinterUtils.updateFiscalInfo(response, order, status, baseApp, printer, type, t, false);
		}
	}

	public ExorigoBillSumCommand() {}

}
