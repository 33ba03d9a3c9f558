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
import com.galmelor.poslib.db.beans.Payment;

/**
 * Registers one fiscal payment of the receipt, after the end sum (ExorigoBillEndSumCommand).
 */
public class ExorigoBillPaymentCommand extends ExorigoAbstractCommand {

	public Payment payment;

	public ExorigoBillPaymentCommand(Printer printer, Order order, Payment payment) {
		super(printer, OrderPrintType.receipt);
		this.order = order;
		this.payment = payment;
		this.message = initMessage();
	}

	public ExorigoBillPaymentCommand() {
	}

	@Override
	public String getCommand() {
		return "P";
	}

	@Override
	public String initMessage() {
		// payment forms: 0 cash, 1 card, 4 transfer, 7 voucher (as the thermal payment codes)
		int code;
		switch (payment.getReceiptType()) {
			case credit_card:
				code = 1;
				break;
			case gift_card:
			case voucher:
				code = 7;
				break;
			case online:
			case transfer:
			case transfer_14d:
			case transfer_7d:
				code = 4;
				break;
			default:
				code = 0;
		}
		return getCommand() + code + new String(new byte[]{27, (byte) 129}, CHARSET) + "a" + PBLStringUtils.getMoneyStringWithoutCurrency(payment.getAmount());
	}

	@Override
	public void onPostExecute(ResponseStatus status, String response, POSlibApp baseApp, Transaction t) {
		super.onPostExecute(status, response, baseApp, t);
		if (status == ResponseStatus.FAILED && order != null) {
			PBLPrinterUtils.updateFiscalInfo(response, order, status, baseApp, printer, type, t, false);
		}
	}
}
