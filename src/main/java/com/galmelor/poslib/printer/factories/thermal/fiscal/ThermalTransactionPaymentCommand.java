package com.galmelor.poslib.printer.factories.thermal.fiscal;

import android.content.Context;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

/**
 * Registers a payment form with "$b", sending the payment's own amount and the sanitized method name.
 */
public class ThermalTransactionPaymentCommand
		extends ThermalAbstractCommand {
	public Payment payment;

	public ThermalTransactionPaymentCommand(Printer printer, Context context, Payment payment,
											Order order) {
		super(printer, OrderPrintType.receipt);
		this.payment = payment;
		this.order = order;
		this.message = initMessage();
	}

	public ThermalTransactionPaymentCommand() {
	}

	/* Maps a payment type to the printer's payment form code. */
	public static int getPaymentCode(PaymentType receiptType) {
		if (receiptType == null)
			return 4;
		switch (receiptType) {
			case credit_card:
				return 1;
			case gift_card:
				return 7;
			case online:
			case transfer:
			case transfer_14d:
			case transfer_7d:
				return 4;
			default:
				return 0;
		}
	}

	@Override
	public String getCommand() {
		return "$b";
	}

	@Override
	public String initMessage() {
		double total = PBLUtils.round(payment.getAmount());

		char cr = 13;

		// The payment's own amount is sent, not the order's gross total. The double is appended
		// with default formatting, e.g. 42.5.
		return "1;" + getPaymentCode(payment.getReceiptType()) + getCommand() + total + "/" +
				PBLStringUtils.sanitize(payment.getMethodName()) + cr;

	}

	@Override
	public void onPostExecute(ResponseStatus responseStatus, String result, POSlibApp app,
							  Transaction transaction) {
		super.onPostExecute(responseStatus, result, app, transaction);
		// Fiscal info is updated only on failure, so a successful payment leaves it to the end
		// command.
		if (responseStatus == ResponseStatus.FAILED) {
			PBLPrinterUtils.updateFiscalInfo(result, order, responseStatus, app, printer, type, transaction, false);
		}
	}

	@Override
	public boolean hasChecksum() {
		return true;
	}

}
