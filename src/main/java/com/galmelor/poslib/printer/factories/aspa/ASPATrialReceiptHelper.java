/*
 * Builds the line-by-line command list for a trial receipt laid out on a 42-character width. Each
 * printed line becomes one ASPANonFiscalPrintLineCommand tagged OrderPrintType.trial and appended
 * to the caller's list, so list order is print order. initTrialReceiptCommands drives the flow: a
 * heading block, the transaction id and date, every order item via addItemLines, the amount to
 * pay, a thank-you and an optional cashier line. padding fills the gap between a label and its
 * value, and addWrappedLines cuts long text into 42-character chunks. The public static suffix and
 * locale are read on every call, so changing suffix alters every line built afterwards.
 */
package com.galmelor.poslib.printer.factories.aspa;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ASPATrialReceiptHelper {

	/**
	 * Locale.ENGLISH keeps numbers such as prices formatted the same way whatever the device
	 * locale is.
	 */
	public static final Locale locale = Locale.ENGLISH;
    /**
     * Mutable and shared by every method here; it is passed as the last format argument to most
     * lines.
     */
    public static String suffix = "";
	
	/**
	 * Every receipt line goes through here, so each call adds exactly one print command at the end
	 * of the list.
	 */
	public static void addLine(List<AbstractCommand> commands, Printer printer, String stringToAdd) {

        commands.add(new ASPANonFiscalPrintLineCommand(printer, OrderPrintType.trial, stringToAdd));
	}
	
	public static void addFormattedLine(List<AbstractCommand> commands, Printer printer, String format, String stringToAdd) {

        commands.add(new ASPANonFiscalPrintLineCommand(printer, OrderPrintType.trial, String.format(locale, format, stringToAdd)));
	}

	public static void addCashierLine(List<AbstractCommand> commands, Printer printer, Order order, POSlibApp application) {

		// Falls back to the placeholder text when the order has no cashier.
		String cashierName = PBLStringUtils.sanitizeFiscal(order.getCashier() == null ? application.getString(R.string.clients_data_empty) : order.getCashier().getNameShortOrEmail());
		
		// Sanitizing can leave an empty name, so the placeholder is applied a second time.
		if (cashierName.isEmpty()) {
			cashierName = application.getString(R.string.clients_data_empty);
		}
		
		// First pass builds the line without padding only to measure it; the second pass inserts
		// padding(raw.length()), so a 30-character raw line gets 12 spaces.
		String raw = String.format(locale, "", application.getString(R.string.printing_print_epos_cashier), cashierName);
		String cashierLine = String.format(locale, "", application.getString(R.string.printing_print_epos_cashier), padding(raw.length()), cashierName, suffix);
		addLine(commands, printer, cashierLine);
	}

	public static void addWrappedLines(List<AbstractCommand> commands, Printer printer, String stringToAdd) {
	
		try {
	
			// Same 42-column width used by padding and addOrderItemLine.
			int maxLineLength = 42;
	
			int length = stringToAdd.length();
			// Example: 85 characters gives 85/42+1 = 3 lines; 84 gives 3 and is reduced to 2
			// below; 0 gives 1, so an empty string still prints one line.
			int numberOfLines = (length / maxLineLength) + 1;
	
			// The numberOfLines > 1 guard keeps an empty input at one line instead of dropping it
			// to zero.
			if (length % maxLineLength == 0 && numberOfLines > 1) {
				numberOfLines--;
			}
	
			for (int line = 0; line < numberOfLines; line++) {
				// Only the last chunk takes the remainder and is padded; every earlier chunk is a
				// full 42 characters.
				if (line == numberOfLines - 1) {
					// For 85 characters the last chunk starts at 84, holds 1 character and gets
					// padding(1), which is 41 spaces.
					String wrappedS = String.format(locale, "", stringToAdd.subSequence((line) * maxLineLength, stringToAdd.length()), padding(stringToAdd.length() - (line) * maxLineLength), suffix);
					addLine(commands, printer, wrappedS);
				} else {
					String wrappedS = String.format(locale, "", stringToAdd.subSequence(line * maxLineLength, (line + 1) * maxLineLength), suffix);
					addLine(commands, printer, wrappedS);
				}
			}
		} catch (Exception e) {
			Log.e(ASPATrialReceiptHelper.class.getName(), e.toString(), e);
		}
	}
	
	/**
	 * Builds a single name-and-price line and shortens the name when the line exceeds 42
	 * characters.
	 */
	public static void addOrderItemLine(List<AbstractCommand> commands, Printer printer, OrderItem orderItem, double price, POSlibApp application) {
	
		String nameWithSpecs = PBLPrinterUtils.getOrderItemString(orderItem, false, application, OrderPrintType.trial, QuantityType.normal);
		
		String lineS = String.format(locale, "", nameWithSpecs, price);
		
		int length = lineS.length();
		int maxLineLength = 42;
		
		if (length > maxLineLength) {
			// Number of characters the full line is over the width.
			int offset = length - maxLineLength;
			
			// Equals offset + 1, the characters to drop from the name, since one more is taken to
			// make room for the period.
			int capacity = length - (maxLineLength - 1);
			int stringCapacity = nameWithSpecs.length() - 11;
			
			if (capacity < stringCapacity) {
				nameWithSpecs = nameWithSpecs.substring(0, nameWithSpecs.length() - 1 - offset) + ".";
			} else {
				int offsetI = 12;
				nameWithSpecs = nameWithSpecs.substring(0, offsetI) + "...";
				
				String lineSl = String.format(locale, "", nameWithSpecs, price);
				// Only this branch re-measures; after the period cut, length keeps the longer
				// original value.
				length = lineSl.length();
			}
		}
		
		// When length is still 42 or more, padding returns an empty string and nothing is
		// inserted.
		String formattedS = String.format(locale, "", nameWithSpecs, padding(length), price, suffix);
		
		addLine(commands, printer, formattedS);
	}
	
	/**
	 * Inactive items print nothing. A set printed individually recurses, so each member gets its
	 * own priced line from whichever branch fits it.
	 */
	public static void addItemLines(List<AbstractCommand> commands, Printer printer, OrderItem orderItem, POSlibApp application) {
	
		if (orderItem.isActive()) {
	
			if (orderItem.isMixedPizza()) {
				// A mixed pizza gets one priced line; its active members follow as unpriced,
				// wrapped description lines.
				addOrderItemLine(commands, printer, orderItem, PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount()), application);
	
				for (OrderItem m : orderItem.getActiveSetMembers()) {
					addWrappedLines(commands, printer, String.format(locale, "", m.getItemName(), PBLPrinterUtils.getItemDescriptionFiscal(application, m, true)));
				}
	
			} else if (orderItem.isSet() && orderItem.isPrintItemsIndividually() && orderItem.isNotFiscalPrintItemsIndividually()) {
	
				for (OrderItem m : orderItem.getSetMembersToIterate()) {
					addItemLines(commands, printer, m, application);
				}
	
			} else {
				// Prices here come from the gross total with the global discount, rounded by
				// PBLUtils.round.
				String fullS = PBLPrinterUtils.getItemDescriptionFiscal(application, orderItem, true);
	
				addOrderItemLine(commands, printer, orderItem, PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount()), application);
	
	
				// The ingredients line is added only when the fiscal description is non-empty.
				if (fullS.length() > 0) {
					addWrappedLines(commands, printer, String.format(locale, "", application.getString(R.string.customize_order_item_dialog_fragment_ingredients), fullS));
				}
			}
		}
	}
	
	/**
	 * Returns 42 - len spaces, e.g. 30 gives 12 spaces; 42 or more gives an empty string.
	 */
	public static String padding(int len) {

		StringBuilder pad = new StringBuilder();
		
		int maxLineLength = 42;
		
		int dif = maxLineLength - len;
		
		if (dif > 0) {
			for (int i = 0; i < dif; i++) {
				pad.append(" ");
			}
		}
		
		return pad.toString();
	}

	public static List<AbstractCommand> initTrialReceiptCommands(POSlibApp application, Printer printer, Order order) {

		// A new list per call; commands are added in the order they are printed.
		List<AbstractCommand> commands = new LinkedList<>();
		
		String testOrder = application.getString(R.string.printing_print_epos_test_order);
		String lineS;
		
		// add empty line
				
		addLine(commands, printer, "");
		// The sanitized test-order title is spaced out to the 42 width before formatting.
		addFormattedLine(commands, printer, "", PBLStringUtils.addSpacesAroundStrings(PBLStringUtils.sanitize(testOrder), 42, true));
		
		// add empty line
		
		addLine(commands, printer, " ");
		
		// add transaction id
		
		lineS = String.format(locale, "", application.getString(R.string.printing_print_transaction_epos_id), PBLPrinterUtils.getResetTransactionId(order, printer));
		// Same measure-then-pad pattern as the cashier line; getResetTransactionId is called in
		// both passes.
		lineS = String.format(locale, "", PBLStringUtils.sanitize(application.getString(R.string.printing_print_transaction_epos_id)), padding(lineS.length()), PBLPrinterUtils.getResetTransactionId(order, printer));

		addLine(commands, printer, lineS);
		
		// add date & time
		
		String now = PBLUtils.formatCurrentDateTime();
		// now is read once so both passes use the same timestamp and the measured length matches.
		lineS = String.format(locale, "", application.getString(R.string.printing_print_epos_date), now);
		lineS = String.format(locale, "", application.getString(R.string.printing_print_epos_date), padding(lineS.length()), now, suffix);

		addLine(commands, printer, lineS);
		
		// add separators
		
		addFormattedLine(commands, printer, "", "- - - - - - - - - - - - - - - - - - - - -");
		
		// add ordered items
		
		for (OrderItem item : order.getOrderItems(true)) {
			addItemLines(commands, printer, item, application);
		}
		
		// add separators
		
		addFormattedLine(commands, printer, "", "- - - - - - - - - - - - - - - - - - - - -");
		
		// add amount to pay
		
		lineS = String.format(locale, "", application.getString(R.string.printing_print_epos_to_pay), application.getLocationCurrency(), order.getGrossPriceTotal());
		// Amount line is measured, then padded, in two passes like the other label-value lines.
		lineS = String.format(locale, "", application.getString(R.string.printing_print_epos_to_pay), padding(lineS.length()), application.getLocationCurrency(), order.getGrossPriceTotal());
		
		addLine(commands, printer, lineS);
		
		// add thank you

		String thankYou = PBLStringUtils.sanitize(application.getString(R.string.printing_print_epos_thank_you));
		
		// The text is left as it is when it exceeds 42 characters; otherwise it is spaced to 42
		// columns.
		if (thankYou != null) {
			if (thankYou.length() > 42) {
				addFormattedLine(commands, printer, thankYou, suffix);
			} else {
				// thankYou itself is used as a format string here, with the default locale, so any
				// format specifier in it is interpreted.
				String s = String.format(thankYou, "");
				s = PBLStringUtils.addSpacesAroundStrings(s, 42, true);
				addLine(commands, printer, s);
			}
		}
		
		// add empty line
		
		addLine(commands, printer, "");
		
		// add cashier name
		
		if (printer.supportsMode(Mode.CASHIER_NAME)) {
			
			// The cashier line and its trailing blank line are added only when the printer
			// supports Mode.CASHIER_NAME.
			addCashierLine(commands, printer, order, application);
			
			addLine(commands, printer, "");
		}
		
		return commands;
	}
}
