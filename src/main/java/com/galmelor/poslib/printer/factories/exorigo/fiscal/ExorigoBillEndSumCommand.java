/*
 * Builds command T carrying the amount left for fiscal payment: the order's gross total minus its
 * non-fiscal payments. Fiscal information is recorded only when the printer reports FAILED for a
 * non-null order, and no unreadable-response handling is overridden here.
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

public class ExorigoBillEndSumCommand extends ExorigoAbstractCommand {

	public ExorigoBillEndSumCommand(Printer printer, Order order) {
		super(printer, OrderPrintType.receipt);
		this.order = order;
    	this.message = initMessage();
	}

	@Override
	public String getCommand() {
		return "T";
	}

	@Override
	public String initMessage() {
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			os.write(getCommand().getBytes(CHARSET));
			os.write(27);
			os.write(129);
			// Example: a gross total of 50 with 10 paid non-fiscally writes a followed by the
			// money string for 40. A fully non-fiscal order gives zero, and non-fiscal payments
			// above the total give a negative amount.
			double sum = order.getGrossPriceTotal()-order.getNonFiscalPaymentValue();
			os.write(("a" + PBLStringUtils.getMoneyStringWithoutCurrency(sum)).getBytes(CHARSET));
			return new String(os.toByteArray(), CHARSET);
		} catch (IOException e) {
			Log.e(ExorigoBillLineCommand.class.getSimpleName(), e.toString(), e);
		}
		// Reached only after an IOException was logged, leaving an empty message.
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

	public ExorigoBillEndSumCommand() {}

}
