/*
 * Builds the fiscal receipt for an order as semicolon-separated records: one S sale record for
 * each priced item, an optional P description record after it, then one T record for each payment.
 * buildItemsBlock chooses which items and sets to print and calls buildItemLine for each one.
 * initMessage joins that block with the payment records. receiptNumber is written into every S, P
 * and T record built here, so it must be set before initMessage runs. A failed printer response
 * updates the order's fiscal info.
 */
package com.galmelor.poslib.printer.factories.httpservice;

import android.content.Context;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;
import java.util.Locale;

/**
 * Builds a fiscal receipt transaction (sale lines and payments) for the order
 *
 */
public class HttpServiceTransactionCommand extends HttpServiceAbstractCommand implements OnUnableToReadResponse  {
	public int receiptNumber;
	public Context context;

	public HttpServiceTransactionCommand(Printer printer, Context context, OrderPrintType type, com.galmelor.poslib.db.beans.Order order, int receiptNumber) {
		super(printer, type);

		this.receiptNumber = receiptNumber;
		this.context = context;
		this.order = order;

		message = initMessage();
	}

	/**
	 * Parameter item isn't used!
	 */
	public HttpServiceTransactionCommand(Printer printer, Context context, OrderItem item, OrderPrintType type, com.galmelor.poslib.db.beans.Order order) {
		// The receipt number defaults to 1 and the item argument is not passed on.
		this(printer, context, type, order, 1);
	}

	public HttpServiceTransactionCommand() {}

	public HttpServiceTransactionCommand(Printer printer, int receiptNumber, OrderPrintType type) {
		super(printer, type);

		this.receiptNumber = receiptNumber;

		// Builds the message only if order is non-null after the base constructor, since
		// initMessage and buildItemsBlock dereference it.
		if (order != null) {
			message = initMessage();
		}
	}

	private String buildItemsBlock() {

		StringBuilder output = new StringBuilder();

		// A set flagged to print its items individually is replaced by its active members; any
		// other item or set is printed as one line.
		for (OrderItem setItem : order.getOrderItems(true)) {

			if (setItem.isSet() && setItem.isPrintItemsIndividually()) {
				for (OrderItem item : setItem.getActiveSetMembers()) {
					// Members and items whose gross after global discount is 0 or negative get no
					// line.
					if (item.getGrossPriceTotalWithGlobalDiscount() > 0) {
						output.append(buildItemLine(item));
						output.append("\n");
					}
				}
			} else {
				if (setItem.getGrossPriceTotalWithGlobalDiscount() > 0) {
					output.append(buildItemLine(setItem));
					output.append("\n");
				}
			}
		}

		String message = output.toString();
		// Removes the trailing "\n" along with the ";" before it, so the last record has one less
		// ";". An empty block is returned as it is.
		if (message.length() >= 2) {
			message = message.substring(0, message.length() - 2);
		}
		return message;
	}

	/**
	 * Returns one S record, followed by a newline and a P record when there is a description; the
	 * caller appends the final newline.
	 */
	private String buildItemLine(OrderItem item) {
		StringBuilder sb = new StringBuilder();

		sb.append("S");
		sb.append(",");
		sb.append(receiptNumber);
		sb.append(",");
		sb.append("______");
		sb.append(",");
		sb.append("_");
		sb.append(",");
		sb.append("__");
		sb.append(";");

		String itemName = PBLStringUtils.shorten(PBLPrinterUtils.getOrderItemString(item, false, context, type, QuantityType.none), 40);
		itemName = PBLStringUtils.sanitize(itemName);

		// Fields after the header are the name, the rounded gross, the quantity, two empty fields,
		// the VAT number, three empty fields and then 0.0, each closed by a semicolon, matching
		// the test sale line "coffee;0.01;1;;;2;;;;0.00;".
		sb.append(itemName);
		sb.append(";");
		sb.append(PBLUtils.round(item.getGrossPriceTotalWithGlobalDiscount()));
		sb.append(";");
		sb.append(item.getQuantity());
		sb.append(";;;");
		sb.append(getVatNumber(item.getTaxCode()));
		sb.append(";");
		sb.append(";");
		sb.append(";");
		sb.append(";");
		sb.append(0.0);
		sb.append(";");

		// printing separate line with item or set description
		StringBuilder descriptionBuilder = new StringBuilder();

		// A mixed pizza puts all its active members into one P record, each as "   * name:
		// description;"; with no active members, no P record is written.
		if (item.isMixedPizza()) {
			List<OrderItem> members = item.getActiveSetMembers();
			if (!members.isEmpty()) {
				descriptionBuilder.append("P");
				descriptionBuilder.append(",");
				descriptionBuilder.append(receiptNumber);
				descriptionBuilder.append(",");
				descriptionBuilder.append("______");
				descriptionBuilder.append(",");
				descriptionBuilder.append("_");
				descriptionBuilder.append(",");
				descriptionBuilder.append("__");
				descriptionBuilder.append(";");

				for (OrderItem member : members) {
					descriptionBuilder.append(String.format(Locale.ENGLISH, "   * %s: %s",
						PBLStringUtils.sanitize(member.getItemName()),
						PBLStringUtils.sanitize(PBLPrinterUtils.getItemDescriptionFiscal(context, member, false))));
					descriptionBuilder.append(";");
				}
			}
		} else {
			String itemDescription = PBLStringUtils.sanitize(PBLPrinterUtils.getItemDescriptionFiscal(context, item, false));
			// Other items get a P record only when the sanitized description is non-empty, so an
			// item without a description yields only its S record.
			if ((itemDescription != null) && !itemDescription.isEmpty()) {
				descriptionBuilder.append("P");
				descriptionBuilder.append(",");
				descriptionBuilder.append(receiptNumber);
				descriptionBuilder.append(",");
				descriptionBuilder.append("______");
				descriptionBuilder.append(",");
				descriptionBuilder.append("_");
				descriptionBuilder.append(",");
				descriptionBuilder.append("__");
				descriptionBuilder.append(";");

				descriptionBuilder.append(itemDescription);
				descriptionBuilder.append(";");
			}
		}

		if (descriptionBuilder.length() > 0) {
			sb.append("\n");
			sb.append(descriptionBuilder.toString());
		}

		return sb.toString();
	}

	/**
	 * Maps a payment type to the printer's payment code; any type not listed falls through to 0,
	 * and a null type makes the enum switch throw NullPointerException.
	 */
	public final int paymentCode(PaymentType type) {
		switch (type) {
			case rw:
				return 8;
			case upon_receipt:
				return 5;
			case transfer:
				return 1;
			case credit_card:
				return 3;
			case voucher:
				return 2;
			case loyalty_card:
				return 6;
			case gift_card:
				return 7;
		}
		return 0;
	}

	@Override
	public String initMessage() {

		StringBuilder strings = new StringBuilder();
		strings.append(buildItemsBlock());

		// Separates the item block from the payments; with no payments the message ends with this
		// newline, and with an empty item block it starts with it.
		strings.append("\n");

		// Each payment becomes "T,<receipt>,______,_,__;<code>;<amount>;;;;", with the amount
		// appended exactly as getAmount returns it, unrounded.
		for (int i = 0; i < order.getPaymentsList().size(); i++) {
			Payment payment = (Payment) order.getPaymentsList().get(i);

			strings.append("T");
			strings.append(",");
			strings.append(receiptNumber);
			strings.append(",");
			strings.append("______");
			strings.append(",");
			strings.append("_");
			strings.append(",");
			strings.append("__");
			strings.append(";");
			strings.append(paymentCode(payment.getReceiptType()));
			strings.append(";");
			strings.append(payment.getAmount());
			strings.append(";;;;");

			// A newline goes only between payments, so the last T record ends the text without
			// one.
			if (i < order.getPaymentsList().size() - 1) {
				strings.append("\n");
			}
		}

		return strings.toString();
	}

	@Override
	public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
		super.onPostExecute(status, response, app, transaction);

		if (status == ResponseStatus.FAILED) {
			// Fiscal info is updated only on failure and only when an order is attached.
			if (order != null) {
				PBLPrinterUtils.updateFiscalInfo(response, order, status, app, printer,
					type, transaction, false);
			}
		}
	}
}
