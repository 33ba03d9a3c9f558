/*
 * Builds the non-fiscal Posnet delivery ticket as an ordered list of printer commands, all
 * assembled once when the object is constructed. The constructor stores the order, client, app and
 * current location, then calls initMessage, which picks line widths for the printer and appends
 * sections in a fixed order: status check, header, prediction, order details, client, location,
 * items, payment, confirmation and optional barcode. Each section helper appends to the list it is
 * given, and initMessage always hands them the shared commands field. getCommands exposes that
 * finished list.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PredictionType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionCancelCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.welroria.generated.UserTableWelroRia;

public class PosnetDeliveryPrint extends PosnetAbstractCommand
{
	/**
	 * Default widths match the POSNET_P profile; initMessage overwrites them for the old
	 * non-fiscal format and leaves them as they are for any other printer.
	 */
	public int wideLineWidth = 711;
	public int lineWidth = 711;
	public int charsPerLine = 38;
	
	public final Locale formatLocale = Locale.ENGLISH;
	public List<AbstractCommand> commands;
	public Location location;
	public OrderClient client;
	public POSlibApp app;
	
	/**
	 * Location is read from the application before initMessage runs, because addLocationLines
	 * dereferences it while the command list is being built.
	 */
	public PosnetDeliveryPrint(Printer printer, Order order, OrderClient orderClient, POSlibApp application)
	{
		super(printer, OrderPrintType.delivery);
		this.order = order;
		this.client = orderClient;
		this.app = application;
		this.location = application.getCurrentLocation();
		this.message = initMessage();
	}
	
	/**
	 * Appends the delivery address block: a "deliver to" label, the client's name or email,
	 * street, postcode and city, a phone line, an optional client note, and blank lines. With a
	 * null client only the label and the blank lines are printed.
	 */
	private void addClientLines(List<AbstractCommand> printingMessage)
	{
		//region Adres dostawy
		printingMessage.add(new PosnetSuperFormLine(printer, lineWidth, app.getString(R.string.printing_print_epos_delivery_to), type));
		
		if(client != null)
		{
			// The sanitized name is preferred; the email is used only when the name is empty.
			if(!TextUtils.isEmpty(client.getSanitizedName()))
			{
				addWrappedLine(client.getSanitizedName());
			}
			else if(!TextUtils.isEmpty(client.getEmail()))
			{
				printingMessage.add(new PosnetSuperFormLine(printer, lineWidth, client.getEmail(), type));
			}
			if(client.hasSanitizedFullStreet())
			{
				addWrappedLine(client.getSanitizedFullStreet());
			}
			// Postcode and city share one line when both exist; otherwise whichever one is present
			// is printed alone, and nothing is printed when both are empty.
			if(!TextUtils.isEmpty(client.getSanitizedPostCode()) && !TextUtils.isEmpty(client.getSanitizedCity()))
			{
				addWrappedLine(client.getSanitizedPostCode() + " " + client.getSanitizedCity());
			}
			else if(!TextUtils.isEmpty(client.getSanitizedCity()))
			{
				addWrappedLine(client.getSanitizedCity());
			}
			else if(!TextUtils.isEmpty(client.getSanitizedPostCode()))
			{
				printingMessage.add(new PosnetSuperFormLine(printer, lineWidth, client.getSanitizedPostCode(), type));
			}
			// A phone line is printed for every non-null client. When the order client has no
			// phone, the linked client record is refreshed and its phone is used, or the "empty"
			// placeholder if that phone is blank as well.
			if(!TextUtils.isEmpty(client.getPhone()))
			{
				printingMessage.add(new PosnetSuperFormLine(printer, lineWidth, app.getString(R.string.printing_print_epos_phone) + " " + client.getPhone(), type));
			}
			else
			{
				if(TextUtils.isEmpty(client.getPhone()) && client.getClient() != null)
				{
					client.getClient().refresh();
					
					printingMessage.add(new PosnetSuperFormLine(
							printer,
							lineWidth,
							app.getString(R.string.printing_print_epos_phone) + " " + (TextUtils.isEmpty(client.getClient().getPhone()) ? app.getString(R.string.clients_data_empty) : client.getClient().getPhone()),
							type
					));
				}
				else
				{
					printingMessage.add(new PosnetSuperFormLine(
							printer,
							lineWidth,
							app.getString(R.string.printing_print_epos_phone) + " " + (TextUtils.isEmpty(client.getPhone()) ? app.getString(R.string.clients_data_empty) : client.getPhone()),
							type
					));
				}
			}
		}
		
		printingMessage.add(new PosnetSuperFormLine(printer, wideLineWidth, "\n", type));
		
		// The client note prints only when the client-note preference is on; false is passed to
		// the preference lookup as its default.
		if(PBLPreferencesUtils.getPrintClientNote(false) && client != null && !TextUtils.isEmpty(client.getNote()))
		{
			String text = client.getNote();
			
			// Notes over 20 characters put their first 20 on the labelled comments line and wrap
			// the remainder at charsPerLine. For example, a 50-character note gives 20 characters
			// after the label and the other 30 on the following line or lines.
			if(text.length() > 20)
			{
				String first = text.substring(0, 20);
				printingMessage.add(new PosnetSuperFormLine(printer, wideLineWidth, app.getString(R.string.printing_print_epos_comments), first, type));
				
				for(String line : PBLStringUtils.splitStringByNumbers(text.substring(20), charsPerLine))
				{
					printingMessage.add(new PosnetSuperFormLine(printer, lineWidth, line, type));
				}
			}
			else
			{
				printingMessage.add(new PosnetSuperFormLine(printer, wideLineWidth, app.getString(R.string.printing_print_epos_comments), text, type));
			}
		}
		
		printingMessage.add(new PosnetSuperFormLine(printer, wideLineWidth, "\n", type));
		//endregion
	}
	
	/**
	 * Appends the restaurant name, its phone when one is set, and a blank line; it requires a
	 * non-null location.
	 */
	private void addLocationLines(List<AbstractCommand> printingMessage)
	{
		//region Adres restauracji
		printingMessage.add(new PosnetSuperFormLine(printer, lineWidth, location.getName(), type));
		if(!TextUtils.isEmpty(location.getPhone()))
		{
			printingMessage.add(new PosnetSuperFormLine(printer, lineWidth, app.getString(R.string.phone_number) + " " + location.getPhone(), type));
		}
		
		printingMessage.add(new PosnetSuperFormLine(printer, wideLineWidth, "\n", type));
		//endregion
	}
	
	/**
	 * Appends to the commands field rather than to a passed list. initMessage gives every section
	 * builder that same list, so wrapped lines keep their place among the other lines. Text no
	 * longer than charsPerLine becomes one line; longer text is split with charsPerLine as the
	 * width.
	 */
	private void addWrappedLine(String text)
	{
		if(text.length() > this.charsPerLine)
		{
			for(String line : PBLStringUtils.splitStringByNumbers(text, this.charsPerLine))
			{
				commands.add(new PosnetSuperFormLine(printer, lineWidth, line, type));
			}
		}
		else
		{
			commands.add(new PosnetSuperFormLine(printer, lineWidth, text, type));
		}
	}
	
	/**
	 * A null prediction time prints the "as fast as possible" line. A fixed prediction prints
	 * "predicted at", a countdown prints "predicted to", and asap prints the fast line. Any other
	 * prediction type with a time prints nothing.
	 */
	private void addPredictionLines(List<AbstractCommand> printingMessage)
	{
		//region Prognoza
		Date predictionTime = order.getPredictedAt();
		if(predictionTime != null)
		{
			if(order.getPredictionType() == PredictionType.fixed)
			{
				printingMessage.add(new PosnetSuperFormLine(printer, wideLineWidth, app.getString(R.string.printing_print_predicted_at), AbstractCommand.DATE_FORMAT_PREDICTED_AT.format(predictionTime), type));
			}
			else if(order.getPredictionType() == PredictionType.countdown)
			{
				printingMessage.add(new PosnetSuperFormLine(printer, wideLineWidth, app.getString(R.string.printing_print_predicted_at_to), AbstractCommand.DATE_FORMAT_PREDICTED_AT.format(predictionTime), type));
			}
			else if(order.getPredictionType() == PredictionType.asap)
			{
				printingMessage.add(new PosnetSuperFormLine(printer, lineWidth, app.getString(R.string.printing_print_predicted_fast), type));
			}
		}
		else
		{
			printingMessage.add(new PosnetSuperFormLine(printer, lineWidth, app.getString(R.string.printing_print_predicted_fast), type));
		}
		//endregion Prognoza
	}
	
	/**
	 * Items come from order.getOrderItems(true), and each is rendered by addItem in that order.
	 */
	public final void addItems(List<AbstractCommand> printingCommands)
	{
		//region Produkty
		
		for(OrderItem orderItem : order.getOrderItems(true))
		{
			addItem(printingCommands, orderItem);
		}
		//endregion
	}
	
	/**
	 * Appends the driver, the transaction id, the order source, the order note, the guest count,
	 * and then a blank line.
	 */
	public final void addOrderDetails(List<AbstractCommand> printingMessage)
	{
		if(order.hasDriver())
		{
			// The driver is looked up again by id, and the line is skipped when that lookup
			// returns null.
			User driver = UserTableWelroRia.getUser(order.getDriver().getId());
			
			if(driver != null)
			{
				printingMessage.add(new PosnetSuperFormLine(printer, wideLineWidth, app.getString(R.string.printing_print_epos_driver), driver.getNameOrEmail(), type));
			}
		}
		
		printingMessage.add(new PosnetSuperFormLine(printer, wideLineWidth, app.getString(R.string.printing_print_transaction_epos_id), PBLPrinterUtils.getResetTransactionId(order, getPrinter()), type));
		
		//Źródło
		if(order.getSource() != null)
		{
			printingMessage.add(new PosnetSuperFormLine(
					printer,
					wideLineWidth,
					app.getString(R.string.source_filters_group_title),
					PBLStringUtils.getSourceString(order.getSource(), app),
					type
			));
		}
		
		//region Uwagi
		if(order.getOrderNote() != null && !TextUtils.isEmpty(order.getOrderNote().getText()))
		{
			// Get text to print
			Note note = order.getOrderNote();
			String noteToPrint = note.getFormatedTextToPrint();
			
			// Uses the same 20-character split as the client note: the head goes beside the
			// comments label and the tail is wrapped at charsPerLine.
			if(noteToPrint.length() > 20)
			{
				String first = noteToPrint.substring(0, 20);
				printingMessage.add(new PosnetSuperFormLine(printer, wideLineWidth, app.getString(R.string.printing_print_epos_comments), first, type));
				
				for(String line : PBLStringUtils.splitStringByNumbers(noteToPrint.substring(20), charsPerLine))
				{
					printingMessage.add(new PosnetSuperFormLine(printer, lineWidth, line, type));
				}
			}
			else
			{
				printingMessage.add(new PosnetSuperFormLine(
						printer,
						wideLineWidth,
						app.getString(R.string.printing_print_epos_comments),
						note.getFormatedTextToPrint(),
						type
				));
			}
		}
		
		// The guest count appears only for two or more guests.
		if(order.getGuestsNumber() > 1)
		{
			printingMessage.add(new PosnetSuperFormLine(printer, wideLineWidth, app.getString(R.string.guest_count, order.getGuestsNumber()), type));
		}
		
		printingMessage.add(new PosnetSuperFormLine(printer, wideLineWidth, "\n", type));
		//endregion
	}
	
	public List<AbstractCommand> getCommands()
	{
		return this.commands;
	}
	
	/**
	 * Renders one item as its name string followed by the gross total with global discount and a
	 * newline, then the item's description, and wraps the whole text at charsPerLine.
	 */
	public final void addItem(List<AbstractCommand> printingCommands, OrderItem orderItem)
	{
		StringBuilder builder = new StringBuilder(PBLPrinterUtils.getOrderItemString(orderItem, false, app, type, QuantityType.normal) + " " +
				PBLStringUtils.getMoneyStringWithoutCurrency(orderItem.getGrossPriceTotalWithGlobalDiscount()) + "\n");
		
		// For a mixed pizza, each active member adds "  * name:" and its own description in place
		// of the parent's description.
		if(orderItem.isMixedPizza())
		{
			for(OrderItem member : orderItem.getActiveSetMembers())
			{
				String mixedDescription = PBLPrinterUtils.getItemDescription(app, member, printer);
				builder.append(String.format(formatLocale, "  * %s:\n%s", member.getItemName(), mixedDescription));
			}
		}
		// Komplet osobno
		else if(orderItem.isSet() && orderItem.isPrintItemsIndividually())
		{
			// A set printed individually does not print its own line. Each member is rendered
			// recursively as if it were a separate item, and nested sets recurse further.
			for(OrderItem orderSetMember : orderItem.getSetMembers())
			{
				addItem(printingCommands, orderSetMember);
			}
			// The return skips the wrapping step below, because the set's own builder text is
			// never printed.
			return; //End of set
		}
		else
		{
			builder.append(PBLPrinterUtils.getItemDescription(app, orderItem, printer));
		}
		
		// Przygotowujemy linijke z opisem
		String description = builder.toString();
		
		for(String line : PBLStringUtils.splitStringByNumbers(description, charsPerLine))
		{
			printingCommands.add(new PosnetSuperFormLine(printer, lineWidth, line, type));
		}
	}
	
	/**
	 * Chooses one payment line, in priority order: paid online, paid by loyalty card, the order's
	 * payment type text, then the requested payment method. It ends with the total to pay.
	 */
	public final void addPaymentLines(List<AbstractCommand> printingMessage)
	{
		printingMessage.add(new PosnetSuperFormLine(printer, wideLineWidth, "\n", type));
		
		String paymentText = PBLStringUtils.getPaymentTypeString(order);
		String stringToPrint = null;
		
		if(order.isPaidOnline())
		{
			stringToPrint = app.getString(R.string.order_paid_online_info);
		}
		else if(order.isPaidByLoyaltyCard())
		{
			stringToPrint = app.getString(R.string.order_paid_client_card_info);
		}
		else if(paymentText != null)
		{
			stringToPrint = app.getString(R.string.printing_print_epos_payment_type) + " " + paymentText;
		}
		else if(order.getRequestedPaymentMethod() != null)
		{
			// Reload from DB
			order.getRequestedPaymentMethod().refresh();
			stringToPrint = app.getString(R.string.recommended_payment_type_title) + " " + order.getRequestedPaymentMethod().getShortName();
		}
		
		if(stringToPrint != null)
		{
			// Text longer than charsPerLine has its first charsPerLine characters printed as-is
			// and the rest wrapped. For example, 50 characters at a width of 38 give one line of
			// 38 and then 12 more characters.
			if(stringToPrint.length() > this.charsPerLine)
			{
				String first = stringToPrint.substring(0, this.charsPerLine);
				printingMessage.add(new PosnetSuperFormLine(printer, lineWidth, first, type));
				
				for(String line : PBLStringUtils.splitStringByNumbers(stringToPrint.substring(this.charsPerLine), this.charsPerLine))
				{
					printingMessage.add(new PosnetSuperFormLine(printer, lineWidth, line, type));
				}
			}
			else
			{
				printingMessage.add(new PosnetSuperFormLine(printer, lineWidth, stringToPrint, type));
			}
		}
		
		// The "to pay" line is always printed, whichever payment line was chosen above.
		printingMessage.add(new PosnetSuperFormLine(printer, lineWidth, app.getString(R.string.printing_print_epos_to_pay) + ": " + PBLStringUtils.getMoneyString(order.getGrossPriceTotal(), app), type));
	}
	
	@Override
	public String initMessage()
	{
		// POSNET_P uses 711/711/38, and the old non-fiscal mode uses 183/183/28. These values must
		// be set before any line is built, because every section reads them.
		if(printer.getProtocol() == Printer.Protocol.POSNET_P)
		{
			this.wideLineWidth = 711;
			this.lineWidth = 711;
			this.charsPerLine = 38;
		}
		else if(printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT))
		{
			// Old non-fiscal format
			this.wideLineWidth = 183;
			this.lineWidth = 183;
			this.charsPerLine = 28;
		}
		
		
		
		// A fresh list is created on each call, so calling initMessage again rebuilds the ticket
		// from the start.
		commands = new LinkedList<>();
		commands.add(new PosnetStatusCommand(printer, order, OrderPrintType.delivery, PrinterStatusCheck.FIRST));
		
		// Printers that are not POSNET_P get a transaction cancel and a form start before the
		// content, and a form end line after it.
		if(printer.getProtocol() != Printer.Protocol.POSNET_P)
		{
			commands.add(new PosnetTransactionCancelCommand(printer, OrderPrintType.delivery));
		}
		
		if(printer.getProtocol() != Printer.Protocol.POSNET_P)
		{
			commands.add(new PosnetSuperFormStart(printer, PosnetSuperFormStart.FORM_HEIGHT));
		}
		
		// The header is "- target -" centred with addSpacesAroundStrings, using charsPerLine and
		// lineWidth.
		String headerText = "- " + order.getTarget().getPrintingTargetString(this.app) + " -";
		String receiptTypeHeaderToPrint = PosnetAbstractCommand.addSpacesAroundStrings(headerText, charsPerLine, this.lineWidth);
		
		commands.add(new PosnetSuperFormLine(printer, this.lineWidth, receiptTypeHeaderToPrint, type));
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, "\n", type));
		
		addPredictionLines(commands);
		addOrderDetails(commands);
		addClientLines(commands);
		addLocationLines(commands);
		
		// The same centred dashed separator frames the item list above and below.
		String separator = PosnetAbstractCommand.addSpacesAroundStrings("- - - - - - - - - - - - - -", charsPerLine, this.lineWidth);
		
		commands.add(new PosnetSuperFormLine(printer, this.lineWidth, separator, type));
		addItems(commands);
		commands.add(new PosnetSuperFormLine(printer, this.lineWidth, separator, type));
		addPaymentLines(commands);
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, "\n", type));
		
		if(printer.getProtocol() != Printer.Protocol.POSNET_P)
		{
			commands.add(new PosnetSuperFormEndLine(printer));
		}
		
		// The print confirmation is queued after the form end, so it follows all the content
		// lines.
		commands.add(new PosnetAppConfirmPrint(printer, order, OrderPrintType.delivery));
		
		// Printers supporting BARCODE get a separate non-fiscal block made of a header, the order
		// barcode and an end command.
		if(printer.supportsMode(Mode.BARCODE))
		{
			commands.add(new PosnetNFHeaderCommand(22, 2, printer, order));
			commands.add(new PosnetNFEBarcodeCommand(printer, 22, order.getBarcode()));
			commands.add(new PosnetNFEndCommand(22, printer));
		}
		
		// POSNET_P gets four trailing line feeds in place of a form end.
		if(printer.getProtocol() == Printer.Protocol.POSNET_P)
		{
			commands.add(new PosnetSuperFormLine(printer, wideLineWidth, "\n", type));
			commands.add(new PosnetSuperFormLine(printer, wideLineWidth, "\n", type));
			commands.add(new PosnetSuperFormLine(printer, wideLineWidth, "\n", type));
			commands.add(new PosnetSuperFormLine(printer, wideLineWidth, "\n", type));
		}
		
		// Returns null, so the inherited message field is null after construction; the output is
		// the commands list returned by getCommands.
		return null;
	}
}
