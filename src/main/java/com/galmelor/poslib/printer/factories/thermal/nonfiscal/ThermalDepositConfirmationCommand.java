/*
 * Builds a deposit-confirmation printout as a list of thermal form sub-commands instead of a
 * single message of its own. The constructor stores the order, invoice settings, app and copy
 * flag, then calls initMessage. initMessage fills the shared commands list in paper order: start
 * form, title, original/copy mark, dates, seller, buyer, payments, tax summary, transaction id,
 * paid and left-to-pay totals, two signature blocks and end form. The helper methods append to
 * that same list and read the formNumber and formLine fields, so they only work after initMessage
 * has created the list and chosen those values. Callers read the result through getCommands.
 */
package com.galmelor.poslib.printer.factories.thermal.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Thermal deposit confirmation command.
 */
public class ThermalDepositConfirmationCommand extends ThermalAbstractCommand implements OnAppPrinterResponse {

	// ------------------------------------ Variables
	/**
	 * Form number for header
	 */
	public int formNumber = 42,
	/**
	 * Header number line for header
	 */
	formHeader = 0,
	/**
	 * Form line number for header
	 */
	formLine = 69;

	/**
	 * List of completed commands
	 */
	public List<AbstractCommand> commands;

	/**
	 * Option set as true when we print copy of this document
	 */
	public boolean copy = false;

	/**
	 * Settings for print
	 */
	public InvoiceSettings settings;

	/**
	 * Used for localized strings and the location currency while the form is built.
	 */
	public POSlibApp app;

	// ------------------------------------ Constructors

	/**
	 * Basic constructor.
	 *
	 * @param printer
	 *            the printer that will be used for print
	 * @param order
	 *            order bean
	 */
	public ThermalDepositConfirmationCommand(Printer printer, Order order, InvoiceSettings settings,
			POSlibApp app, boolean isCopy) {
		// Most lines below use the print type given here; the signature lines and the end-form
		// command pass deposit_confirmation explicitly instead.
		super(printer, OrderPrintType.cash_report);
		this.app = app;
		this.order = order;
		this.copy = isCopy;
		this.settings = settings;
		// Must run last because initMessage reads app, order, copy and settings; it returns null,
		// so the printable content lives only in commands.
		this.message = initMessage();
	}

	// ------------------------------------ Methods

	@Override
	public String initMessage() {
		// reassign command parameters if correct printer model
		if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
			// These are set before any sub-command is built, since each sub-command copies
			// formNumber and formLine when it is constructed.
			formNumber = 0x16;
			formHeader = 0x02;
			formLine = 0x0E;
		}

		// A fresh list each call, so a second call to initMessage rebuilds the form rather than
		// appending to the old one.
		commands = new LinkedList<AbstractCommand>();

		// start form
		commands.add(new ThermalStartFormCommand(printer, formNumber, formHeader, order, type));
		// empty line
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
		// Deposit confirmation
		commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, app.getString(R.string.printing_print_epos_deposit_confirmation)));
		// empty line
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
		// Original or copy
		if (copy) {
			// The copy and original marks use fixed line ids rather than formLine, and these ids
			// do not change in the old-format mode.
			commands.add(new ThermalFormLineCommand(printer, formNumber, 0x36, type, app.getString(R.string.printing_copy)));
		} else {
			commands.add(new ThermalFormLineCommand(printer, formNumber, 0x35, type, app.getString(R.string.printing_original)));
		}
		// empty line
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
		// Date of sell
		commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, app.getString(R.string.printing_print_epos_sell_date) + ":"));
		commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, PBLUtils.formatDate(order.getPaidAt())));
		// date of issue
		commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type,
				app.getString(R.string.printing_print_epos_issue_date) + ":"));
		commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, PBLUtils.formatDate(order.getPaidAt())));
		// empty line
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));

		// Seller comes before buyer because each helper appends straight to commands, so call
		// order is print order.
		appendSellerInfo();
		appendClientInfo();

		// payment form
		commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, app.getString(R.string.printing_print_epos_payment_form)));
		// One line per active payment; the same list is summed below, so the itemized amounts and
		// the paid total always agree.
		for (Payment payment : order.getActivePayments()) {
			// The receipt type is mapped to PaymentType by its enum name, so valueOf throws
			// IllegalArgumentException if that name has no PaymentType constant. An amount of 12.5
			// prints with two decimals, as "12.50" in parentheses after the localized name.
			commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, String.format(" %s (%.2f)\n", PaymentType.valueOf(payment.getReceiptType().name()).getLocalizedString(app), payment
					.getAmount())));
		}

		// adding summary table
		appendSummaryTable();

		// Print this
		for (String line : app.getString(R.string.printing_print_epos_deposit_taked).trim().split("\\n")) {
			// The localized text is trimmed and split on newlines, and each piece becomes its own
			// form line.
			commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, line));
		}
		// print transaction id
		commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, order.getTransactionId()));

		// in order payments
		double sum = 0;
		for (Payment eposPayment : order.getActivePayments()) {
			sum += eposPayment.getAmount();
		}
		// With payments of 30 and 20.5 the paid line shows 50.50 followed by the location
		// currency.
		commands
				.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, String.format(" %s: %.2f %s", app.getString(R.string.printing_print_epos_paid), sum, app
						.getLocationCurrency())));
		// The remainder is rounded before the check, so a left-to-pay line prints only when an
		// amount is still due.
		double left = order.getGrossPriceTotal() - sum;
		if (PBLUtils.round(left) > 0) {
			// The check uses the rounded value, but the line prints the unrounded remainder
			// through %.2f. For example, gross 100 and paid 60 prints 40.00.
			commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, String.format(" %s: %.2f %s",
					app.getString(R.string.printing_print_epos_left_to_pay), left, app.getLocationCurrency())));
		}

		// empty line
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
		// empty line
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
		// empty line
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
		// empty line
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));

		// signature
		commands.add(new ThermalFormLineCommand(printer, formNumber, 0x37, OrderPrintType.deposit_confirmation));
		// The 0x37 line is built without text, so only the form and line header is sent; the
		// caption on the next line labels the deposit taker's signature.
		commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, OrderPrintType.deposit_confirmation, app
				.getString(R.string.printing_print_epos_deposit_take_sign)));
		// empty line
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
		// empty line
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
		// empty line
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
		// empty line
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));

		// Same pattern as the first signature block, this time captioned for the person handing
		// over the deposit.
		commands.add(new ThermalFormLineCommand(printer, formNumber, 0x37, OrderPrintType.deposit_confirmation));
		commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, OrderPrintType.deposit_confirmation, app
				.getString(R.string.printing_print_epos_deposit_give_sign)));
		// empty line
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
		// empty line
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));

		// close form
		commands.add(new ThermalEndFormCommand(printer, formNumber, OrderPrintType.deposit_confirmation, AlertType.nonFiscalizationAlert));

		// Null is stored as this command's own message; the form exists only as the sub-commands
		// in commands.
		return null;
	}

	/**
	 * The name and NIP lines always print even when empty; street and the postcode/city line print
	 * only when they have text. When only one of postcode and city is set, only that one prints.
	 */
	public final void appendSellerInfo() {
		// seller
		commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, app.getString(R.string.printing_print_epos_seller)));
		commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, settings.getName()));
		if (!TextUtils.isEmpty(settings.getStreet())) {
			commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, settings.getStreet()));
		}
		if (!TextUtils.isEmpty(settings.getPostCode()) || !TextUtils.isEmpty(settings.getCity())) {
			commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, PBLStringUtils.joinPostCodeAndCity(settings.getPostCode(), settings.getCity())));
		}
		// String.format turns a null NIP into the text "null", so the label line prints even when
		// settings hold no NIP.
		commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, String.format("%s: %s", app.getString(R.string.printing_print_epos_nip), settings.getNip())));

		// empty line
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
		// empty line
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
	}

	/**
	 * Prints a buyer block only when the order has an invoice client; otherwise it adds nothing at
	 * all, including no blank lines.
	 */
	public final void appendClientInfo() {
		// client
		if (order.getOrderInvoice() != null) {
			OrderClient client = order.getOrderInvoice();
			commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, app.getString(R.string.printing_print_epos_buyer)));
			commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, client.getName()));
			if (client.hasFullStreet()) {
				commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, client.getFullStreet()));
			}
			// If either postcode or city is empty, at most one of them has text, so the else-if
			// prints whichever one is set and prints nothing when both are empty; with both set
			// they share one line as postcode then city.
			if (TextUtils.isEmpty(client.getPostCode()) || TextUtils.isEmpty(client.getCity())) {

				if (!TextUtils.isEmpty(client.getCity())) {
					commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, String.format("%s", client.getCity())));
				} else if (!TextUtils.isEmpty(client.getPostCode())) {
					commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, String.format("%s", client.getPostCode())));
				}

			} else {
				commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, String.format("%s %s", client.getPostCode(), client.getCity())));
			}
			if (!TextUtils.isEmpty(client.getNip())) {
				// This NIP line carries two newlines inside its own text, on top of the two empty
				// form lines added after it.
				commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, String.format("%s: %s\n\n", app.getString(R.string.printing_print_epos_nip),
						client.getNip())));
			}

			// empty line
			commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
			// empty line
			commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
		}
	}

	/**
	 * Adds a total caption, a column header and one row per active tax totalizer, then a blank
	 * line. The header is 10+11+10+10 wide; each row's rate takes 10 characters plus a percent
	 * sign, which makes the 11-character rate column line up.
	 */
	public final void appendSummaryTable() {
		// total and empty line
		commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, app.getString(R.string.printing_print_epos_total) + ":"));

		// header
		commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type, String.format("%10s%11s%10s%10s",
				app.getString(R.string.printing_print_epos_gross), app
						.getString(R.string.printing_print_epos_rate), app
						.getString(R.string.printing_print_epos_vat), app
						.getString(R.string.printing_print_epos_net))));
		// empty line
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));

		// body
		for (OrderTaxTotalizer totalizer : order.getTaxTotalizers()) {
			if (totalizer.isActive()) {
				// Net is gross minus tax, rounded: gross 123.00 with tax 23.00 prints net 100.00.
				// Inactive totalizers get no row.
				commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, type,
						String.format("%10.2f%10.2f%%%10.2f%10.2f", totalizer.getTotalPrice(), totalizer.getTaxRate(), totalizer.getTotalTax(), PBLUtils.round(totalizer.getTotalPrice() - totalizer.getTotalTax()))));
			}
		}
		// empty line
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
	}

	/**
	 * This command has no command code of its own; its printable content comes from the
	 * sub-commands returned by getCommands.
	 */
	@Override
	public String getCommand() {
		return null;
	}

	/**
	 * No checksum, because this command carries no message of its own.
	 */
	@Override
	public boolean hasChecksum() {
		return false;
	}

	// ------------------------------------ Getters and Setters

	public List<AbstractCommand> getCommands() {
		// Returns the same list instance that initMessage built, not a copy; since the constructor
		// calls initMessage, it is non-null after construction.
		return commands;
	}
}
