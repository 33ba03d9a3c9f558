/*
 * Builds a non-fiscal receipt, or a trial print, for an order as a list of printer form lines that
 * all share one line code and a 38-character width. The constructor calls initMessage, which fills
 * the shared lines list in a fixed order: location header, transaction header, items, a separator,
 * optional VAT lines, optional subtotal and tip, the amount to pay, then payments with change and
 * discount, the cashier, a hotel signature block and a thank-you line. Every add* helper appends
 * to that same list and reads the shared order, printer, type and context, so they only work after
 * initMessage has created the list. getCommands hands the finished list to the caller. The
 * hotelReceipt flag is decided first, because the headers and the closing block both depend on it.
 */
package com.galmelor.poslib.printer.factories.posnet_p;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetSuperFormLine;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class PosnetPOrderTransactionCommand extends PosnetAbstractCommand implements OnAppPrinterResponse {

	/**
	 * Widest text a printed line may hold; used to wrap item text, shorten item lines and centre
	 * headers.
	 */
	public final int lineWidth = 38;
	/**
	 * The same code is passed to every form line this class creates.
	 */
	public final int lineCode = 711;
	/**
	 * Set by initMessage before any line is built; addLocationHeader, addTransactionHeader and the
	 * closing block all read it.
	 */
	public boolean hotelReceipt = false;

	public Context context;
	/**
	 * Raw list holding form-line commands; initMessage replaces it with a new LinkedList on each
	 * call.
	 */
	public List lines;
	public Location location;
	public boolean trial;

	public PosnetPOrderTransactionCommand(Printer receiptPrinter,
			Order order, Location location, boolean trial, Context c) {

		// The chosen print type becomes the inherited type field that is passed to every line.
		super(receiptPrinter, trial ? OrderPrintType.trial
				: OrderPrintType.not_fiscal_receipt);
		this.order = order;
		this.location = location;
		this.trial = trial;
		this.context = c;
		// initMessage reads order, location, context and trial, so they must all be assigned
		// before this call; it fills lines and returns null.
		message = initMessage();
	}

	private void addCashier() {
		String cashierLine = context.getString(R.string.printing_print_epos_cashier);
		// With no cashier, or a cashier whose sanitized name comes out empty, the empty-data
		// string is printed instead.
		String cashierName = PBLStringUtils.sanitizeFiscal(order.getCashier() == null ? context.getString(R.string.clients_data_empty) : order.getCashier().getNameShortOrEmail());
		
		if (cashierName.isEmpty())
			cashierName = context.getString(R.string.clients_data_empty);
		
		lines.add(new PosnetSuperFormLine(printer, lineCode, cashierLine + ":", cashierName, type));
		
	}

	private void addWrappedText(String text) {
		try {
			int lines = text.length() / lineWidth;
			// one extra line for the remainder, and at least one line for short text
			if (text.length() % lineWidth != 0 || lines < 1)
				lines++;

			// Example: 80 characters give 80/38 = 2 plus one line for the 4-character remainder,
			// so chunks 0-38, 38-76 and 76-80; the last chunk always runs to the end of the text.
			for (int i = 0; i < lines; i++)
				if (i == lines - 1)
					this.lines.add(new PosnetSuperFormLine(printer, lineCode,
							text.subSequence(i * lineWidth, text.length()).toString(), type));
				else
					this.lines.add(new PosnetSuperFormLine(printer, lineCode,
							text.subSequence(i * lineWidth,
									i * lineWidth + lineWidth).toString(), type));
		} catch (Exception e) {
			// A failure such as null text is only logged, and any chunks added before it stay in
			// the list.
			Log.e("GalmeLor", e.toString(), e);
		}
	}

	private void addClientDetails(Client client) {
		try {
			// The name is preferred over the email; when both are empty no name line is printed.
			lines.add(new PosnetSuperFormLine(printer, lineCode, "\n", type));
			if (!TextUtils.isEmpty(client.getSanitizedName())) {
				lines.add(new PosnetSuperFormLine(printer, lineCode, client.getSanitizedName(), type));
			} else if (!TextUtils.isEmpty(client.getEmail())) {
				lines.add(new PosnetSuperFormLine(printer, lineCode, client.getEmail(), type));
			}
	
			// optString gives an empty value when a key is absent, so only that field is skipped.
			// A payload that cannot be parsed skips every later field and the closing blank line.
			// The leading blank line and the name line are already added by then.
			JSONObject clientData = new JSONObject(client.getPayload());
	
			String symbol = clientData.optString("Symbol", "");
			if (!TextUtils.isEmpty(symbol)) {
				lines.add(new PosnetSuperFormLine(printer, lineCode, 
						context.getString(R.string.clients_data_symbol_hint).toUpperCase(), symbol, type));
			}
			String reservationId = clientData.optString("ReservationsID", "");
			if (!TextUtils.isEmpty(reservationId)) {
				lines.add(new PosnetSuperFormLine(printer, lineCode, 
						context.getString(R.string.clients_data_reservation_hint).toUpperCase(), reservationId, type));
			}
			String group = clientData.optString("Group", "");
			if (!TextUtils.isEmpty(group)) {
				lines.add(new PosnetSuperFormLine(printer, lineCode, 
						context.getString(R.string.clients_data_group_hint).toUpperCase(), group, type));
			}
			if (client.getAvailableEndsAt() != null) {
				lines.add(new PosnetSuperFormLine(printer, lineCode, 
						context.getString(R.string.clients_data_date_to_hint).toUpperCase(), PBLStringUtils.getDateStringReverse(client.getAvailableEndsAt()), type));
			}
			
			lines.add(new PosnetSuperFormLine(printer, lineCode, "\n", type));
		} catch (Exception e) {
			// A null client also ends up here, after nothing or only part of the block has been
			// added.
			Log.e(PosnetPOrderTransactionCommand.class.getName(), e.toString(), e);
		}
	}
	
	private void addLocationHeader() {
		// When both flags are set, only the hotel title is printed, because hotel is checked
		// first.
		if (hotelReceipt) {
			lines.add(new PosnetSuperFormLine(printer, lineCode,
					addSpacesAroundStrings(context.getString(R.string.settings_printer_hotel_receipt), lineWidth, lineCode), type));
			lines.add(new PosnetSuperFormLine(printer, lineCode, "\n", type));
		} else if (trial) {
			lines.add(new PosnetSuperFormLine(printer, lineCode,
					addSpacesAroundStrings(context.getString(R.string.printing_print_epos_test_order), lineWidth, lineCode), type));
			lines.add(new PosnetSuperFormLine(printer, lineCode, "\n", type));
		}

		lines.add(new PosnetSuperFormLine(printer, lineCode,
				addSpacesAroundStrings(location.getName(), lineWidth, lineCode), type));

		// Building and apartment are printed only together with a street, e.g. street, building
		// and apartment give "Street 5/2"; with no street the whole address line is left out.
		if (!TextUtils.isEmpty(location.getStreet())) {
			if (!TextUtils.isEmpty(location.getBuilding())) {
				if (!TextUtils.isEmpty(location.getApartment()))
					lines.add(new PosnetSuperFormLine(printer, lineCode,
							addSpacesAroundStrings(location.getStreet() + " "
									+ location.getBuilding() + "/"
									+ location.getApartment(), lineWidth, lineCode), type));
				else
					lines.add(new PosnetSuperFormLine(printer, lineCode,
							addSpacesAroundStrings(location.getStreet() + " "
									+ location.getBuilding(), lineWidth, lineCode), type));
			} else {
				lines.add(new PosnetSuperFormLine(printer, lineCode,
						addSpacesAroundStrings(location.getStreet(), lineWidth, lineCode), type));
			}
		}

		if (!TextUtils.isEmpty(location.getPostcode())
				|| !TextUtils.isEmpty(location.getCity())) {
			// When only one of postcode or city is set, the missing one is left out.
			lines.add(new PosnetSuperFormLine(printer, lineCode,
					addSpacesAroundStrings(PBLStringUtils.joinPostCodeAndCity(location.getPostcode(), location.getCity()), lineWidth, lineCode), type));
		}
		// The NIP line is printed on every receipt, whatever the NIP value is.
		lines.add(new PosnetSuperFormLine(printer, lineCode,
				addSpacesAroundStrings(context.getString(R.string.printing_print_epos_nip)
						+ ": " + location.getNip(), lineWidth, lineCode), type));

		lines.add(new PosnetSuperFormLine(printer, lineCode, "\n", type));
	}

	private void addTransactionHeader() {
		// The time printed is when the receipt is built, not when the order was made.
		String dateTime = PBLUtils.formatCurrentDateTime();

		lines.add(new PosnetSuperFormLine(printer, lineCode, context.getString(R.string.printing_print_transaction_epos_id),
				PBLPrinterUtils.getResetTransactionId(order, getPrinter()), type));
		lines.add(new PosnetSuperFormLine(printer, lineCode, context.getString(R.string.printing_print_epos_date), dateTime, type));
		// hotelReceipt is only true after initMessage has checked that the order client and its
		// client are present.
		if (hotelReceipt) {
			addClientDetails(order.getOrderClient().getClient());
		}
	}

	private void addItem(OrderItem item) {
		// Inactive items are skipped; because sets recurse through here, inactive set members are
		// skipped too.
		if (!item.isActive()) {
			return;
		}
		// A mixed pizza prints one priced line for the whole item, then one wrapped line per
		// active member with its description.
		if (item.isMixedPizza()) {
			addItemLine(item, PBLUtils.round(item
					.getGrossPriceTotalWithGlobalDiscount()));
			for (OrderItem oim : item.getActiveSetMembers()) {
				addWrappedText(String.format(Locale.getDefault(), "   * %s: %s", oim.getItemName(),
						PBLPrinterUtils.getItemDescriptionFiscal(context, oim, trial)));
			}
		} else if (item.isSet() && item.isPrintItemsIndividually() && item.isNotFiscalPrintItemsIndividually()) {
			// Each member goes back through addItem, so nested sets expand and each member gets
			// its own priced line.
			for (OrderItem oim : item.getSetMembersToIterate()) {
				addItem(oim);
			}
		} else {
			String description = PBLPrinterUtils.getItemDescriptionFiscal(context, item, trial);
			addItemLine(item, PBLUtils.round(item.getGrossPriceTotalWithGlobalDiscount()));
			// The ingredients line is added only when the description is not empty.
			if (description.length() > 0) {
				addWrappedText(String.format(Locale.getDefault(), "   %s: %s",
						context.getString(R.string.customize_order_item_dialog_fragment_ingredients),
						description));
			}
		}
	}

	private void addItemLine(OrderItem item, double itemPrice) {
		String leftText = PBLPrinterUtils.getOrderItemString(
				item, false, context, type, QuantityType.normal);
		String rightText = String.format(Locale.getDefault(), "%.2f", itemPrice);
		String joinedText = String.format(Locale.getDefault(), " %s %s", leftText, rightText);

		// Example: a 40-character left text and "12.50" join to 1+40+1+5 = 47; length = 47-38+1 =
		// 10, which is under 40-11, so 30 characters plus "." remain and the joined line is
		// exactly 38.
		int lineLength = joinedText.length();
		if (lineLength > lineWidth) {
			int length = lineLength - lineWidth + 1;
			if (length < leftText.length() - 11) {
				leftText = leftText.substring(0,
						leftText.length() - length) + ".";
			} else {
				// Taken when cutting would leave 11 characters or fewer; the first 12 characters
				// and "..." are kept instead.
				leftText = leftText.substring(0, 12) + "...";
			}
		}
		lines.add(new PosnetSuperFormLine(printer, lineCode, leftText, rightText, type));
	}

	public final void addDiscount() {
		// Printed only for a positive discount total on a printer with DISCOUNT_LINE mode;
		// initMessage calls it after the payment lines.
		if (order.getDiscountTotal() > 0 && printer.supportsMode(Mode.DISCOUNT_LINE)) {
			lines.add(new PosnetSuperFormLine(printer, lineCode, context.getString(R.string.printer_discount), String.format(
					Locale.getDefault(), "%.2f",
					order.getDiscountTotal()), type));
		}
	}

	@Override
	public List<AbstractCommand> getCommands() {
		// Returns the list initMessage built; the no-arg constructor never calls initMessage.
		return lines;
	}

	public PosnetPOrderTransactionCommand() {
	}

	@Override
	public Order getOrder() {
		return order;
	}

	@Override
	public String initMessage() {
		double tip = 0;

		lines = new LinkedList();

		// The client is refreshed before its source and payload are read; this must come before
		// addLocationHeader, which reads hotelReceipt.
		if (printer.supportsMode(Mode.HOTEL_RECEIPT)) {
			if (order.getOrderClient() != null && order.getOrderClient().getClient() != null) {
				order.getOrderClient().getClient().refresh();
				if (order.getOrderClient().getClient().getSource() == PushableAbstractBean.Source.kwhotel
						&& order.getOrderClient().getClient().getPayload() != null) {
					hotelReceipt = true;
				}
			}
		}

		addLocationHeader();

		addTransactionHeader();

		for (OrderItem item : order.getOrderItems(true)) {
			addItem(item);
		}

		lines.add(new PosnetSuperFormLine(printer, lineCode, addSpacesAroundStrings(
				"----------------------------", lineWidth, lineCode), type));

		// Example: payments with tips 2.00 and 3.50 give tip 5.50, which later adds a subtotal and
		// a tip line and raises the amount to pay by 5.50.
		if (!trial && printer.supportsMode(Mode.PRINT_TIP)) {
			if (!order.getActivePayments().isEmpty()) {
				for (Payment p : order.getActivePayments()) {
					tip += p.getTipAmount();
				}
			}
		}

		// VAT DETAILS
		double vatSum = 0;

		// VAT lines are written here only when the printer is set to print taxes.
		if (!trial && printer.supportsMode(Mode.PRINT_TAX)) {
			for (OrderTaxTotalizer taxTotalizer : order.getTaxTotalizers()) {
				// A totalizer is skipped only when it is inactive and its total price is not
				// positive; an inactive one with a positive price is still printed.
				if (!taxTotalizer.isActive() && !(taxTotalizer.getTotalPrice() > 0)) {
					continue;
				}
				addTaxLine(taxTotalizer);

				vatSum += taxTotalizer.getTotalTax();
			}

			// The VAT sum line is printed even when no totalizer qualified, showing 0.00.
			addVat(vatSum);
		}

		if (tip > 0) {
			addSubtotal(order.getGrossPriceTotal());
			addTip(tip);
		}

		// The context must be a POSlibApp for the currency lookup; the amount to pay is the gross
		// total plus the summed tips.
		lines.add(new PosnetSuperFormLine(printer,
				lineCode,
				context.getString(R.string.printing_print_epos_to_pay)
						+ ":",
				String.format(
						Locale.getDefault(), "%s %.2f",
						((POSlibApp) context).getLocationCurrency(),
						(order.getGrossPriceTotal() + tip)), type));

		// Payment lines, change, discount and the closing separator appear only for non-trial
		// orders that have active payments.
		if (!trial && !order.getActivePayments().isEmpty()) {
			for (Payment p : order.getActivePayments()) {
				addPaymentLine(p);
				addChange(p);
			}

			addDiscount();
			lines.add(new PosnetSuperFormLine(printer, lineCode, addSpacesAroundStrings(
					"----------------------------", lineWidth, lineCode), type));
		}

		if (printer.supportsMode(Mode.CASHIER_NAME)) {
			addCashier();
		}

		if (hotelReceipt) {
			lines.add(new PosnetSuperFormLine(printer, lineCode, "\n", type));
			lines.add(new PosnetSuperFormLine(printer, lineCode, "\n", type));
			lines.add(new PosnetSuperFormLine(printer, lineCode, addSpacesAroundStrings(
					"- - - - - - - - - - - - - -", lineWidth, lineCode), type));
			lines.add(new PosnetSuperFormLine(printer, lineCode, addSpacesAroundStrings(
					context.getString(R.string.cash_report_entry_sign), lineWidth, lineCode), type));
		}

		// The template is filled with an empty argument; a result longer than 38 characters is
		// dropped, not wrapped.
		String thankYou = String.format(context
				.getString(R.string.printing_print_epos_thank_you), "");
		if (thankYou.length() <= lineWidth) {
			lines.add(new PosnetSuperFormLine(printer, lineCode, addSpacesAroundStrings(
					thankYou, lineWidth, lineCode), type));
		}

		// The receipt lives in lines; no message text is produced.
		return null;
	}

	public final void addChange(Payment p) {
		// Only a positive change amount gets a line, so exact payments print none.
		if (p.getChange() > 0) {
			// The change amount is printed on a line of its own, under the change label.
			String changeLine = context.getString(R.string.order_history_payment_label_cash);
			lines.add(new PosnetSuperFormLine(printer, lineCode,
					changeLine, String.format(
							Locale.getDefault(), "%.2f", p.getChange()), type));
		}
	}

	public final void addPaymentLine(Payment p) {
		String receiptType = ((Payment) p).getReceiptType()
				.getLocalizedString(context);
		// With PRINT_TIP each payment shows amount plus tip, e.g. 50.00 and 5.00 print 55.00,
		// matching the to-pay total that also includes tips.
		if (printer.supportsMode(Mode.PRINT_TIP)) {
			lines.add(new PosnetSuperFormLine(printer, lineCode, receiptType, String.format(
					Locale.getDefault(), "%.2f", ((Payment) p).getAmount()
							+ ((Payment) p).getTipAmount()), type));
		} else {
			lines.add(new PosnetSuperFormLine(printer, lineCode, receiptType, String.format(
					Locale.getDefault(), "%.2f", ((Payment) p).getAmount()), type));
		}
	}

	/**
	 * initMessage calls this only when tip is positive, passing the order's gross total without
	 * the tip.
	 */
	public final void addSubtotal(double price) {
		String subtotalLine = context.getString(R.string.printing_print_epos_subtotal);

		lines.add(new PosnetSuperFormLine(printer, lineCode, subtotalLine,
				String.format(Locale.getDefault(), "%.2f", price), type));
	}

	public final void addVat(double vat) {
		String vatLine = context.getString(R.string.vat_sum);

		lines.add(new PosnetSuperFormLine(printer, lineCode, vatLine, String.format(
				Locale.getDefault(), "%.2f", vat), type));
	}

	public final void addTip(double tip) {
		String tipLine = context.getString(R.string.printing_print_epos_tip);

		lines.add(new PosnetSuperFormLine(printer, lineCode, tipLine,
				String.format(Locale.getDefault(), "%.2f", tip), type));
	}

	@Override
	public void onUnableToReadResponse(POSlibApp app, Transaction transaction,
			Printer printer) {
		// The inherited handling runs first, then a non-fiscalization alert is shown for this
		// order.
		super.onUnableToReadResponse(app, transaction, printer);

		PBLPrinterUtils
				.showFiscalizationAlert(order,
						transaction, printer, app,
						AlertType.nonFiscalizationAlert);
	}

	public final void addTaxLine(OrderTaxTotalizer taxTotalizer) {
		String leftTitle = taxTotalizer.getTaxName() + " " + taxTotalizer.getTaxRate() + " %";

		// Both values are rounded before formatting, so the line reads, e.g., "100.00 " followed
		// by name, rate and "%", with the tax on the right.
		double netTotal = PBLUtils.round(taxTotalizer.getTotalPrice());
		double taxes = PBLUtils.round(taxTotalizer.getTotalTax());

		lines.add(new PosnetSuperFormLine(printer, lineCode, String.format(
				Locale.getDefault(), "%.2f %s", netTotal, leftTitle), String
				.format(Locale.getDefault(), "%.2f", taxes), type));
	}
}
