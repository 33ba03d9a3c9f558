/*
 * Builds the Posnet command list for a non-fiscal trial receipt, or a hotel receipt when the
 * order's client comes from the kwhotel source. The hotel flag is settled first because it changes
 * the title, adds a client block and appends signature lines. Commands go in this order: form
 * start, title, location header (POSNET_P only), transaction info, items, dashed line, amount to
 * pay, optional cashier, optional signature, thank-you line and form end. As an
 * OnAppPrinterResponse it also shows a non-fiscalization alert when the printer reply cannot be
 * read.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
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
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class PosnetOrderTransactionCommand extends PosnetAbstractCommand implements OnAppPrinterResponse {
	public List commands;
	public int lineWidth = 711;
	public Location location;
	public int maxLineChars = 38;
	public Context context;
	/**
	 * Set to true only when the printer supports HOTEL_RECEIPT and the order's client has kwhotel
	 * as its source and a non-null payload.
	 */
	public boolean hotelReceipt = false;


	public PosnetOrderTransactionCommand(Printer printer, Order order, Location location, Context context) {
		super(printer, OrderPrintType.trial);
		this.order = order;
		this.location = location;
		this.context = context;
		this.message = initMessage();
	}

	/**
	 * Builds no commands and leaves every field unset, so getCommands returns null here.
	 */
	public PosnetOrderTransactionCommand() {}



	public List<AbstractCommand> getCommands() {
		return commands;
	}

	@Override
	public String initMessage() {
		commands = new LinkedList();
		if (printer.supportsMode(Mode.HOTEL_RECEIPT)) {
			if (order.getOrderClient() != null && order.getOrderClient().getClient() != null) {
				Client c = order.getOrderClient().getClient();

				// The client is refreshed before its source and payload are read, so the hotel
				// decision uses the refreshed values.
				c.refresh();
				if (c.getSource() == PushableAbstractBean.Source.kwhotel && c.getPayload() != null) {
					hotelReceipt = true;
				}
			}
		}

		commands.add(new PosnetSuperFormStart(printer, PosnetSuperFormStart.FORM_HEIGHT));
		// Widths are settled here, after the form start but before the first text line uses them.
		if(printer.getProtocol()== Printer.Protocol.POSNET_P){
			lineWidth = 711;
			maxLineChars = 38;
		}else if(printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
			lineWidth = 183;
			maxLineChars = 28;
		}

		commands.add(new PosnetSuperFormLine(printer,lineWidth,addSpacesAroundStrings(
				hotelReceipt?context.getString(R.string.settings_printer_hotel_receipt):
						context.getString(R.string.printing_print_epos_test_order),maxLineChars,lineWidth),type));
		commands.add(new PosnetSuperFormLine(printer, lineWidth, "\n",type));

		if(printer.getProtocol()== Printer.Protocol.POSNET_P) {
			addLocationHeader();
		}

		addTransactionInfo();
		// Each item goes through addItem, which skips inactive items and may recurse into set
		// members.
		for (Object o : order.getOrderItems(true)) {
			OrderItem item = (OrderItem) o;
			addItem(item);
		}


		String dashedLine = "----------------------------";

		commands.add(new PosnetSuperFormLine(printer,lineWidth,addSpacesAroundStrings(dashedLine,maxLineChars,lineWidth),type));

		// The label and the amount are passed as two separate columns. The context must be a
		// POSlibApp, or this cast throws ClassCastException.
		commands.add(new PosnetSuperFormLine(printer, lineWidth, context.getString(R.string.printing_print_epos_to_pay) + ":", String.format(Locale.getDefault(), "%s %.2f", ((POSlibApp)context).getLocationCurrency(), order.getGrossPriceTotal() + 0d), type));

		if(printer.supportsMode(Mode.CASHIER_NAME)) {
			addCashier();
		}

		// A hotel receipt ends with blank lines, a dashed line and a centred signature label.
		if (hotelReceipt) {
			commands.add(new PosnetSuperFormLine(printer, lineWidth, "\n",type));
			commands.add(new PosnetSuperFormLine(printer, lineWidth, "\n",type));
			commands.add(new PosnetSuperFormLine(printer, lineWidth, addSpacesAroundStrings("- - - - - - - - - - - - - -",maxLineChars,lineWidth),type));
			commands.add(new PosnetSuperFormLine(printer, lineWidth, addSpacesAroundStrings(context.getString(R.string.cash_report_entry_sign),maxLineChars,lineWidth),type));
		}

		// The thank-you text is formatted with an empty argument and printed only when it fits on
		// one line; otherwise it is left out.
		String thankYou = String.format(context.getString(R.string.printing_print_epos_thank_you), "");
		if (thankYou.length() <= maxLineChars)
			commands.add(new PosnetSuperFormLine(printer, lineWidth, addSpacesAroundStrings(thankYou,maxLineChars,lineWidth),type));
		commands.add(new PosnetSuperFormLine(printer, lineWidth, "\n",type));

		commands.add(new PosnetSuperFormEndLine(printer));

		return null;
	}

	private void addLocationHeader(){

		commands.add(new PosnetSuperFormLine(printer,lineWidth,addSpacesAroundStrings(location.getName(),maxLineChars,lineWidth),type));

		// The street line is built from whichever parts exist. For example, street Main, building
		// 5 and apartment 2 give "Main 5/2". Without a street, no address line is printed.
		if(!TextUtils.isEmpty(location.getStreet())){
			if(!TextUtils.isEmpty(location.getBuilding())){
				if(!TextUtils.isEmpty(location.getApartment())){
					commands.add(new PosnetSuperFormLine(printer,lineWidth,addSpacesAroundStrings(location.getStreet()+" "+location.getBuilding()+"/"+location.getApartment(),maxLineChars,lineWidth),type));
				}else{
					commands.add(new PosnetSuperFormLine(printer,lineWidth,addSpacesAroundStrings(location.getStreet()+" "+location.getBuilding(),maxLineChars,lineWidth),type));
				}
			}else{
				commands.add(new PosnetSuperFormLine(printer,lineWidth,addSpacesAroundStrings(location.getStreet(),maxLineChars,lineWidth),type));
			}
		}

		if(!TextUtils.isEmpty(location.getPostcode())||!TextUtils.isEmpty(location.getCity())){
			commands.add(new PosnetSuperFormLine(printer,lineWidth,addSpacesAroundStrings(PBLStringUtils.joinPostCodeAndCity(location.getPostcode(), location.getCity()),maxLineChars,lineWidth),type));
		}
		// The NIP line is always printed, even when the NIP is empty.
		commands.add(new PosnetSuperFormLine(printer,lineWidth,addSpacesAroundStrings(context.getString(R.string.printing_print_epos_nip)+": "+location.getNip(),maxLineChars,lineWidth),type));

		commands.add(new PosnetSuperFormLine(printer,lineWidth,"\n",type));

	}


	private void addTransactionInfo() {
		// The printed date is the current time, not the order's creation time.
		String createdAt = PBLUtils.formatCurrentDateTime();

		commands.add(new PosnetSuperFormLine(printer,lineWidth, context.getString(R.string.printing_print_transaction_epos_id),PBLPrinterUtils.getResetTransactionId(order,getPrinter()), type));
		commands.add(new PosnetSuperFormLine(printer,lineWidth, context.getString(R.string.printing_print_epos_date),createdAt, type));

		if(hotelReceipt) {
			addClientInfo(order.getOrderClient().getClient());
		}

		Note on = order.getOrderNote();
		// The note is printed only when it has text and the printer supports NOTE_ON_RECEIPT.
		if (on != null && !TextUtils.isEmpty(on.getText()) && printer.supportsMode(Mode.NOTE_ON_RECEIPT)) {

			String noteLine = String.format(Locale.getDefault(), "%s %s", context.getString(R.string.clients_data_note_hint), on.getFormatedTextToPrint());
			addWrappedText(noteLine);
		}
	}



	private void addItem(OrderItem orderItem) {
		if (orderItem.isActive()){
			// A mixed pizza prints one priced line, then one wrapped line per active member with
			// its description, and skips the generic path below.
			if (orderItem.isMixedPizza()) {
				addItemLine(orderItem, PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount()));
				for (OrderItem vi : orderItem.getActiveSetMembers()) {
					addWrappedText(String.format(Locale.getDefault(),
							"   * %s: %s",
							vi.getItemName(),
							PBLPrinterUtils.getItemDescriptionFiscal(context, vi, true)
					));
				}
				return;
			}else if (orderItem.isSet()) {
				// When both individual-print flags are set, each set member goes through addItem
				// on its own and the set line itself is not printed.
				if(orderItem.isPrintItemsIndividually() && orderItem.isNotFiscalPrintItemsIndividually()) {
					//print every set member separately
					for(OrderItem item : orderItem.getSetMembersToIterate()) {
						addItem(item);
					}
					return;
				}
			}
			// Ingredient text, when non-empty, follows the item line as wrapped text.
			String additions = PBLPrinterUtils.getItemDescriptionFiscal(context, orderItem, true);
			addItemLine(orderItem, PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount()));
			if (additions.length() > 0) {
				addWrappedText(String.format(Locale.getDefault(), "   %s: %s", context.getString(R.string.customize_order_item_dialog_fragment_ingredients), additions));
			}
		}
	}

	private void addCashier() {
		// Falls back to the empty-data label when there is no cashier or when sanitizing leaves an
		// empty name.
		String name = order.getCashier() == null ? context.getString(R.string.clients_data_empty) : order.getCashier().getNameShortOrEmail();
		name = PBLStringUtils.sanitizeFiscal(name);
		if (name.isEmpty()) {
			name = context.getString(R.string.clients_data_empty);
		}
		commands.add(new PosnetSuperFormLine(printer,lineWidth,context.getString(R.string.printing_print_epos_cashier) + ":",name, type));
	}




	/**
	 * Unlike a single-line write, this always goes through splitStringByNumbers, even for short
	 * text.
	 */
	private void addWrappedText(String text){
		List<String> lineList =  PBLStringUtils.splitStringByNumbers(text,maxLineChars);
		for(String line :lineList){
			commands.add(new PosnetSuperFormLine(printer,lineWidth,line , type));
		}
	}

	/**
	 * itemLine is only used to measure the length; the name and the price are printed as two
	 * columns.
	 */
	private void addItemLine(OrderItem orderItem, double gross){
		String itemName = PBLPrinterUtils.getOrderItemString(orderItem, false,context, type, QuantityType.normal);
		String itemLine = String.format(Locale.getDefault(), " %s %.2f",itemName,gross);

		// When the line is too long, the name is cut. For example, with 38 chars, a 40-char name
		// and "12.50", the line is 47 long and w is 9; 10 < 29, so the name becomes its first 30
		// chars plus "." and the line shrinks by 9. Otherwise the name becomes its first 12 chars
		// plus "...".
		if(itemLine.length() > maxLineChars){
			int w = itemLine.length()-maxLineChars;
			if(w+1 < itemName.length()- 11){
				itemName = itemName.substring(0, itemName.length() - 1 - w) + ".";
			}else{
				itemName = itemName.substring(0, 12)+"...";
			}
		}
		commands.add(new PosnetSuperFormLine(printer,lineWidth, itemName ,String.format(Locale.getDefault(), "%.2f",gross), type));

	}

	private void addClientInfo(Client c) {
		// Any exception, such as an unparsable payload, is logged and ends the client block; lines
		// already added stay in the list.
		try {
			commands.add(new PosnetSuperFormLine(printer,lineWidth,"\n", type));
			if (!TextUtils.isEmpty(c.getSanitizedName())) {
				commands.add(new PosnetSuperFormLine(printer,lineWidth,c.getSanitizedName(), type));
			} else if (!TextUtils.isEmpty(c.getEmail())) {
				commands.add(new PosnetSuperFormLine(printer,lineWidth,c.getEmail(), type));
			}

			String payload = c.getPayload();
			// optString gives an empty value for a missing key, so only that field is skipped.
			JSONObject hotel = new JSONObject(payload);
			// Each hotel field gets its own line, with an upper-cased label, only when it is
			// present in the payload.
			String s = hotel.optString("Symbol");
			if (!TextUtils.isEmpty(s)) {
				commands.add(new PosnetSuperFormLine(printer,lineWidth,context.getString(R.string.clients_data_symbol_hint).toUpperCase(), s, type));
			}


			String r = hotel.optString("ReservationsID");
			if (!TextUtils.isEmpty(r)) {
				commands.add(new PosnetSuperFormLine(printer,lineWidth,context.getString(R.string.clients_data_reservation_hint).toUpperCase(), r, type));
			}

			String gr = hotel.optString("Group");
			if (!TextUtils.isEmpty(gr)) {
				commands.add(new PosnetSuperFormLine(printer,lineWidth,context.getString(R.string.clients_data_group_hint).toUpperCase(), gr, type));
			}

			if (c.getAvailableEndsAt() != null) {
				commands.add(new PosnetSuperFormLine(printer,lineWidth,context.getString(R.string.clients_data_date_to_hint).toUpperCase(), PBLStringUtils.getDateStringReverse(c.getAvailableEndsAt()), type));
			}

			commands.add(new PosnetSuperFormLine(printer,lineWidth,"\n", type));
		} catch (Exception e) {
			Log.e(PosnetOrderTransactionCommand.class.getName(),e.toString(),e);
		}
	}

	@Override
	public Order getOrder() {
		return this.order;
	}


	@Override
	public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
		// Runs the base handling first, then shows a non-fiscalization alert for this order.
		super.onUnableToReadResponse(app, transaction, printer);
		PBLPrinterUtils.showFiscalizationAlert(this.order,transaction,printer,app, AlertType.nonFiscalizationAlert);

	}
}
