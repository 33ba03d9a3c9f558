/*
 * Builds the "$x" complex transaction-end message for a receipt, splitting an order's fiscal
 * payments into change-allowing, credit-card and other totals. initMessage sums those payments,
 * writes their presence flags into the header through buildPaymentFlags, and writes the per-kind
 * amounts into the trailing slash-separated list through formatPaymentAmounts. The constructor
 * assigns order before initMessage runs, because the message is read from it. Replies go to the
 * fiscal-info update, and an unreadable reply raises a fiscalization alert.
 */
package com.galmelor.poslib.printer.factories.thermal.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Locale;

public class ThermalTransactionEndComplexCommand
		extends ThermalAbstractCommand
		implements OnAppPrinterResponse, OnUnableToReadResponse {

	public ThermalTransactionEndComplexCommand(Printer printer, Order order) {
		super(printer, OrderPrintType.receipt);
		this.order = order;
		this.message = initMessage();
	}

	public ThermalTransactionEndComplexCommand() {
	}

	@Override
	public String getCommand() {
		return "$x";
	}

	@Override
	public Order getOrder() {
		return order;
	}

	@Override
	public String initMessage() {
		// The non-fiscal payment value is subtracted from the gross total. For example, 100 gross
		// with 20 non-fiscal sends a total of 80.00.
		double total = PBLUtils.round(order.getGrossPriceTotal() - order.getNonFiscalPaymentValue());
		double ticket = 0;
		double refund = 0;
		double other = 0;
		boolean isTicket = false;
		boolean isCard = false;
		boolean isOther = false;
		double card = 0;
		for (Payment payment : order.getActivePayments()) {
			// Inactive and non-fiscal entries are skipped, so they add to no sum and set no flag.
			if (!payment.isActive())
				continue;
			if (!payment.isFiscal())
				continue;
			// Methods that allow change add their full tendered amount to ticket and their change
			// to refund. Other payments add their subtotal to card when the receipt type is
			// credit_card, and to other otherwise.
			if (payment.getMethod().isChangeAllowed()) {
				ticket += payment.getAmount();
				refund += payment.getChange();
				isTicket = true;
			} else {
				if (payment.getReceiptType() == PaymentType.credit_card) {
					card += payment.getSubtotalAmount();
					isCard = true;
				} else {
					other += payment.getSubtotalAmount();
					isOther = true;
				}
			}
		}

		StringBuilder msg = new StringBuilder();
		// The refund flag is 1 whenever any change was accumulated. For example, a lone
		// change-allowing payment with change gives the header 1;0;0;0;1;0;0;0;0;0;1$x.
		msg.append(String.format(Locale.ENGLISH, "1;0;0;0;%s0;0;%d$x", buildPaymentFlags(isTicket, isCard, isOther), refund > 0 ? 1 : 0));
		msg.append('\r');
		// The transaction id is cut to 15 characters by shorten and prefixed with '#'.
		msg.append(String.format("#%s", PBLStringUtils.shorten(PBLPrinterUtils.getResetTransactionId(order, getPrinter()), 15)));
		// Eight carriage returns separate the id line from the amounts list.
		for (int i = 0; i < 8; i++) {
			msg.append('\r');
		}

		// Amounts use two decimals in the English locale. For example, total 80, ticket 100, card
		// 0, other 0 and refund 20 give 80.00/0.00/100.00/0.00/0.00/0.00/0.00/0.00/20.00/.
		msg.append(String.format(Locale.ENGLISH, "%.2f/0.00/%s0.00/0.00/%.2f/", total, formatPaymentAmounts(ticket, card, other), refund));
		return msg.toString();
	}

	/**
	 * The card flag is always followed by a fixed 0 field, so the result always has four
	 * semicolon-terminated fields.
	 */
	public final String buildPaymentFlags(boolean isTicket, boolean isCard, boolean isOther) {
		StringBuilder flags = new StringBuilder();

		if (isTicket)
			flags.append("1;");
		else
			flags.append("0;");

		if (isCard)
			flags.append("1;0;");
		else
			flags.append("0;0;");

		if (isOther)
			flags.append("1;");
		else
			flags.append("0;");

		return flags.toString();
	}

	/**
	 * A fixed 0.00 is written between the card and other amounts.
	 */
	public final String formatPaymentAmounts(double ticket, double card, double other) {
		return String.format(Locale.ENGLISH, "%.2f/%.2f/0.00/%.2f/", ticket, card, other);
	}

	@Override
	public long getResponseTimeout() {
		return 1600;
	}

	@Override
	public void onPostExecute(ResponseStatus responseStatus, String result, POSlibApp app,
							  Transaction transaction) {
		super.onPostExecute(responseStatus, result, app, transaction);
		PBLPrinterUtils.updateFiscalInfo(result, order, responseStatus, app, printer, type, transaction, false);
	}

	@Override
	public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
		super.onUnableToReadResponse(app, transaction, printer);
		PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
	}

	@Override
	public boolean hasChecksum() {
		return true;
	}

	@Override
	public boolean hasEnqStatus() {
		return true;
	}

}
