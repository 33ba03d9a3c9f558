/*
 * Builds, once at construction, the ordered list of Posnet printer commands that print a
 * non-fiscal refund slip for an order, and exposes it through getCommands. The slip has a status
 * check, a centred header, the order and refund details, one block per refunded item, and net,
 * per-tax and gross totals. addRefundedItem fills netTotal, grossTotal and taxTotals while it
 * emits item lines, and addTotals only reads them, so items must be added before totals. Line
 * widths and the form start and end commands depend on the printer protocol and mode.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionCancelCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PosnetOrderRefundPrint extends PosnetAbstractCommand {

	/**
	 * Defaults match the POSNET_P values; initMessage switches to 183 and 28 for printers in the
	 * old non-fiscal format and otherwise keeps these.
	 */
	public int blankLineWidth = 711;
	public int lineWidth = 711;
	public int maxLineChars = 38;
	public final Locale locale = Locale.ENGLISH;
	public List commands;
	/**
	 * Running sums of the printed items, rounded after each addition and printed by addTotals.
	 */
	public double netTotal = 0;
	public double grossTotal = 0;

	public POSlibApp app;
	public User refundUser;
	/**
	 * Items in this set are skipped by addRefundedItem even when they are active and refunded.
	 */
	public Set excludedItems;
	/**
	 * Maps each item's getTax() value to the summed tax amount of the printed items with that tax.
	 */
	public Map taxTotals;

	public PosnetOrderRefundPrint(Printer printer, Order order, User user, Set<OrderItem> refundedItems, POSlibApp app) {
		super(printer, OrderPrintType.item_return);
		this.order = order;
		this.app = app;
		this.refundUser = user;
		this.excludedItems = refundedItems;
		// initMessage reads order, app, refundUser and excludedItems, so they must be assigned
		// before this call.
		this.message = initMessage();
	}

	public List<AbstractCommand> getCommands() {
		return commands;
	}

	@Override
	public String initMessage() {
		// Picks the line geometry used by every line added below, so it must run before any line
		// is built.
		if(printer.getProtocol()== Printer.Protocol.POSNET_P){
			blankLineWidth = 711;
			lineWidth = 711;
			maxLineChars = 38;
		}else if(printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
			blankLineWidth = 183;
			lineWidth = 183;
			maxLineChars = 28;
		}
		commands = new LinkedList();
		taxTotals = new HashMap<>();

		// The status check is always the first command, so it runs before anything is printed.
		commands.add(new PosnetStatusCommand(printer, order, type, PrinterStatusCheck.FIRST));
		// Non-POSNET_P printers get a transaction cancel and an explicit form start, which
		// POSNET_P printers go without.
		if(printer.getProtocol() != Printer.Protocol.POSNET_P) {
			commands.add(new PosnetTransactionCancelCommand(printer,type));
		}

		if(printer.getProtocol() != Printer.Protocol.POSNET_P) {
			commands.add(new PosnetSuperFormStart(printer, PosnetSuperFormStart.FORM_HEIGHT));
		}

		String headerTitle = "- " + app.getString(R.string.printing_print_epos_refund_header) + " -";
		// The header is centred with addSpacesAroundStrings, using maxLineChars and lineWidth.
		commands.add(new PosnetSuperFormLine(printer, lineWidth, addSpacesAroundStrings(headerTitle,maxLineChars,lineWidth),type));
		commands.add(new PosnetSuperFormLine(printer, blankLineWidth, "\n",type));

		addTextLine(String.format(locale, "%s: %s",
				app.getString(R.string.printing_print_epos_refund_order_no),PBLPrinterUtils.getResetTransactionId(order,getPrinter())));
		addTextLine(String.format(locale, "%s: %s", app.getString(R.string.printing_print_epos_refund_issue_date), PBLUtils.formatDate(order.getCreatedAt())));
		addTextLine(String.format(locale, "%s: %s", app.getString(R.string.printing_print_epos_refund_issue_user), PBLUtils.getUserFullName(order.getCashier())));
		addTextLine(String.format(locale, "%s: %s", app.getString(R.string.printing_print_epos_refund_date), PBLUtils.formatDate(PBLDateUtils.getDate())));
		addTextLine(String.format(locale, "%s: %s", app.getString(R.string.printing_print_epos_refund_by), PBLUtils.getUserFullName(refundUser)));

		// The refund reason line appears only when the order's refund note has non-empty text.
		if(order.getRefundNote() != null && order.getRefundNote().getText() != null && !order.getRefundNote().getText().isEmpty()){
			addTextLine(String.format(locale, "%s: %s", app.getString(R.string.printing_print_epos_refund_reason), order.getRefundNote().getFormatedTextToPrint()));
		}

		String dashedLine = "- - - - - - - - - - - - - -";

		commands.add(new PosnetSuperFormLine(printer,lineWidth,addSpacesAroundStrings(dashedLine,maxLineChars,lineWidth),type));
		// add refunded order items
		addRefundedItems(commands);

		commands.add(new PosnetSuperFormLine(printer,lineWidth,addSpacesAroundStrings(dashedLine,maxLineChars,lineWidth),type));

		// addTotals reads the sums gathered by addRefundedItems, so it must come after it.
		addTotals();

		// Closes the form opened for non-POSNET_P printers.
		if(printer.getProtocol() != Printer.Protocol.POSNET_P) {
			commands.add(new PosnetSuperFormEndLine(printer));
		}

		commands.add(new PosnetAppConfirmPrint(printer,order,type));

		// POSNET_P printers instead get four blank lines after the print confirmation.
		if(printer.getProtocol() == Printer.Protocol.POSNET_P) {
			commands.add(new PosnetSuperFormLine(printer,blankLineWidth,"\n",type));
			commands.add(new PosnetSuperFormLine(printer,blankLineWidth,"\n",type));
			commands.add(new PosnetSuperFormLine(printer,blankLineWidth,"\n",type));
			commands.add(new PosnetSuperFormLine(printer,blankLineWidth,"\n",type));
		}

		// The slip is carried by commands, so the command's own message is null.
		return null;
	}

	/**
	 * Text longer than maxLineChars is split by PBLStringUtils.splitStringByNumbers into several
	 * lines. Shorter text becomes one line.
	 */
	private void addTextLine(String text){
		if(text.length() > maxLineChars){
			List<String> lines = PBLStringUtils.splitStringByNumbers(text, maxLineChars);
			for(String line : lines){
				commands.add(new PosnetSuperFormLine(printer,lineWidth,line,type));
			}
		}else{
			commands.add(new PosnetSuperFormLine(printer,lineWidth,text,type));
		}

	}



	private void addRefundedItems(List commands){

		// Only active items that are linked to a refunded-to item reach addRefundedItem.
		for(OrderItem i: order.getOrderItems()){

			if (i.isActive() && i.getRefundedToOrderItem() != null) {
				addRefundedItem(commands, i);
			}
		}
	}

	private void addRefundedItem(List commands,OrderItem i){
		// Repeats the filter from addRefundedItems and also drops items found in excludedItems.
		if (i.isActive() && i.getRefundedToOrderItem() != null && !excludedItems.contains(i)) {

			String nameAndCount = String.format( "  %s", PBLPrinterUtils.getOrderItemString(i, false,app, type, QuantityType.normal));
			addTextLine(nameAndCount);
			addTextLine( String.format(Locale.getDefault(), "           %s: %.2f %s", app.getString(R.string.net_price), i.getNetPriceTotalWithGlobalDiscount(), app.getLocationCurrency()));
			addTextLine( String.format(Locale.getDefault(), "           %s %.0f%%: %.2f %s", i.getTaxName(), i.getTaxRate(), i.getTaxTotalWithGlobalDiscount(), app.getLocationCurrency()));
			addTextLine( String.format(Locale.getDefault(), "           %s: %.2f %s", app.getString(R.string.gross_price), i.getGrossPriceTotalWithGlobalDiscount(), app.getLocationCurrency()));
			// A per-item refund reason is printed only while the order's status is not refunded
			// and the item note has text.
			if(order.getStatus() != Status.refunded  && i.getRefundNote() != null && i.getRefundNote().getText() != null && !i.getRefundNote().getText().isEmpty()){
				addTextLine(String.format(Locale.getDefault(),"  %s: %s",app.getString(R.string.printing_print_epos_refund_reason),i.getRefundNote().getFormatedTextToPrint()));
			}
			commands.add(new PosnetSuperFormLine(printer,blankLineWidth,"\n",type));

			netTotal = PBLUtils.round(netTotal + i.getNetPriceTotalWithGlobalDiscount());
			grossTotal = PBLUtils.round(grossTotal + i.getGrossPriceTotalWithGlobalDiscount());

			// Adds the item's tax to the amount already stored under the same tax. For example,
			// 2.30 and 1.15 under one tax give 3.45.
			double taxSum = i.getTaxTotalWithGlobalDiscount();
			if (taxTotals.containsKey(i.getTax())) {
				Double tt = (Double) taxTotals.get(i.getTax());
				if (tt != null) {
					taxSum = PBLUtils.round(taxSum + tt.doubleValue());
				}
			}
			taxTotals.put(i.getTax(),taxSum);
		}
	}

	private void addTotals() {
		addTextLine( String.format(locale,"%s: %s %s", app.getString(R.string.net_sum), PBLStringUtils.getMoneyStringWithoutCurrency(netTotal), app.getLocationCurrency()));

		double vatSum = 0d;
		// Only taxes that appear in both the order's totalizers and taxTotals are printed. vatSum
		// adds up just the printed amounts, so a tax missing from the totalizers is left out of
		// the VAT sum.
		for(OrderTaxTotalizer t : order.getTaxTotalizers()){
			if (taxTotals.containsKey(t.getTax()) && t.getTax() != null) {
				Double tt = (Double) taxTotals.get(t.getTax());
				if (tt != null) {
					addTextLine(String.format(locale, "%s %s %.0f%%: %s %s", app.getString(R.string.open_order_details_sum), t.getTaxName(), t.getTaxRate(), PBLStringUtils.getMoneyStringWithoutCurrency(tt.doubleValue()), app.getLocationCurrency()));
					vatSum = PBLUtils.round(vatSum + tt.doubleValue());
				}
			}
		}

		addTextLine( String.format(locale,"%s: %s %s", app.getString(R.string.vat_sum), PBLStringUtils.getMoneyStringWithoutCurrency(vatSum), app.getLocationCurrency()));
		// The gross sum comes from the running grossTotal, not from adding the net and VAT sums.
		addTextLine( String.format(locale,"%s: %s %s", app.getString(R.string.gross_sum), PBLStringUtils.getMoneyStringWithoutCurrency(grossTotal), app.getLocationCurrency()));
	}

}
