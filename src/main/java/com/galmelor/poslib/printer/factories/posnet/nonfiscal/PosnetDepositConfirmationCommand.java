/*
 * Builds a non-fiscal deposit confirmation printout for an order as a list of Posnet commands,
 * assembled during construction. initMessage sets widths, then adds a status check, form start,
 * title, an original or copy marker, sale and issue dates, seller and buyer blocks, payments, a
 * VAT totals table, paid and remaining amounts, and two signature areas. The section helpers
 * append directly to the shared commands field, so they only work after initMessage has created
 * that list. The invoice settings supply the seller data, and the order supplies the buyer,
 * payments and tax totals.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PosnetDepositConfirmationCommand extends PosnetAbstractCommand implements OnAppPrinterResponse
{
	public final POSlibApp app;
	public final boolean copy;
	public final InvoiceSettings invoiceSettings;
	/**
	 * Defaults match POSNET_P; initMessage changes them only for the old non-fiscal format, where
	 * charsPerLine also becomes 28.
	 */
	public int wideLineWidth = 711;
	public int lineWidth = 711;
	public List<AbstractCommand> commands;
	public int charsPerLine = 38;
	
	/**
	 * The copy flag selects the "copy" or "original" label printed under the title.
	 */
	public PosnetDepositConfirmationCommand(Printer printer, Order order, InvoiceSettings invoiceSettings, POSlibApp app, boolean copy)
	{
		super(printer, OrderPrintType.deposit_confirmation);
		this.app = app;
		this.order = order;
		this.printer = printer;
		this.copy = copy;
		this.invoiceSettings = invoiceSettings;
		message = initMessage();
	}
	
	/**
	 * Prints a three-column table (gross, rate, VAT) with one row per active tax totalizer. The
	 * header is formatted with widths 7, 8 and 7. Each row adds a "%" after the rate, so a row
	 * such as total 123.45, rate 23, tax 23.08 prints as " 123.45   23.00%  23.08".
	 */
	private void addTotalsTable()
	{
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, app.getString(R.string.printing_print_epos_total) + ":", type));
		
		commands.add(new PosnetSuperFormLine(
				printer,
				this.lineWidth,
				String.format(
						"%7s%8s%7s",
						app.getString(R.string.printing_print_epos_gross),
						app.getString(R.string.printing_print_epos_rate),
						app.getString(R.string.printing_print_epos_vat)
				),
				"",
				type
		));
		
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, " --------------------------", type));
		for(OrderTaxTotalizer taxTotal : order.getTaxTotalizers())
		{
			if(taxTotal.isActive())
			{
				commands.add(new PosnetSuperFormLine(
						printer,
						lineWidth,
						String.format(Locale.ENGLISH, "%7.2f%8.2f%%%7.2f",
								taxTotal.getTotalPrice(),
								taxTotal.getTaxRate(),
								taxTotal.getTotalTax()),
						"",
						type
				));
			}
		}
		
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, "\n", type));
	}
	
	/**
	 * The invoice client is preferred, and the order client is used when there is none. With
	 * neither, no buyer block is printed. doNotScale is passed through to every line.
	 */
	public final void addBuyerLines(boolean doNotScale)
	{
		OrderClient client = order.getOrderInvoice();
		if(client == null)
		{
			client = order.getOrderClient();
		}
		if(client != null)
		{
			commands.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.printing_print_epos_buyer), doNotScale));
			
			commands.add(new PosnetSuperFormLine(printer, type, client.getSanitizedName(), doNotScale));
			
			if(client.hasSanitizedFullStreet())
			{
				commands.add(new PosnetSuperFormLine(printer, type, client.getSanitizedFullStreet(), doNotScale));
			}
			
			if(!TextUtils.isEmpty(client.getSanitizedPostCode()) && !TextUtils.isEmpty(client.getSanitizedCity()))
			{
				commands.add(new PosnetSuperFormLine(printer, type, String.format("%s %s", client.getSanitizedPostCode(), client.getSanitizedCity()), doNotScale));
			}
			else if(!TextUtils.isEmpty(client.getSanitizedCity()))
			{
				commands.add(new PosnetSuperFormLine(printer, type, String.format("%s", client.getSanitizedCity()), doNotScale));
			}
			else if(!TextUtils.isEmpty(client.getSanitizedPostCode()))
			{
				commands.add(new PosnetSuperFormLine(printer, type, String.format("%s", client.getSanitizedPostCode()), doNotScale));
			}
			
			// The tax id line is printed only when present, and it carries its own two trailing
			// newlines.
			if(!TextUtils.isEmpty(client.getSanitizedNip()))
			{
				commands.add(new PosnetSuperFormLine(printer, type, String.format("%s: %s\n\n", app.getString(R.string.printing_print_epos_nip), client.getSanitizedNip()), doNotScale));
			}
			
			commands.add(new PosnetSuperFormLine(printer, wideLineWidth, "\n\n", type));
		}
	}
	
	/**
	 * Seller data comes from the invoice settings. The name and tax id lines are always printed,
	 * while the street and the postcode/city lines are conditional.
	 */
	public final void addSellerLines(boolean doNotScale)
	{
		commands.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.printing_print_epos_seller), doNotScale));
		commands.add(new PosnetSuperFormLine(printer, type, invoiceSettings.getName(), doNotScale));
		
		if(!TextUtils.isEmpty(invoiceSettings.getStreet()))
		{
			commands.add(new PosnetSuperFormLine(printer, type, invoiceSettings.getStreet(), doNotScale));
		}
		
		// The postcode and city line prints when either one is present; a missing part is left out.
		if(!TextUtils.isEmpty(invoiceSettings.getPostCode()) || !TextUtils.isEmpty(invoiceSettings.getCity()))
		{
			commands.add(new PosnetSuperFormLine(printer, type, PBLStringUtils.joinPostCodeAndCity(invoiceSettings.getPostCode(), invoiceSettings.getCity()), doNotScale));
		}
		
		commands.add(new PosnetSuperFormLine(printer, type, String.format("%s: %s", app.getString(R.string.printing_print_epos_nip), invoiceSettings.getNip()), doNotScale));
		
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, "\n\n", type));
	}
	
	public List<AbstractCommand> getCommands()
	{
		return this.commands;
	}
	
	@Override
	public String initMessage()
	{
		// The old-format flag is reused as the doNotScale argument for the title, the
		// copy/original label, the seller block and the buyer block.
		boolean regularPrint = printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT);
		
		if(printer.getProtocol() == Printer.Protocol.POSNET_P)
		{
			wideLineWidth = 711;
			lineWidth = 711;
		}
		else if(regularPrint)
		{
			wideLineWidth = 183;
			lineWidth = 183;
			charsPerLine = 28;
		}
		
		
		
		commands = new LinkedList<>();
		commands.add(new PosnetStatusCommand(printer, order, OrderPrintType.deposit_confirmation, PrinterStatusCheck.FIRST));
		// The form start is added for every protocol, unlike the delivery ticket.
		commands.add(new PosnetSuperFormStart(printer, PosnetSuperFormStart.FORM_HEIGHT));
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, "\n", type));
		commands.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.printing_print_epos_deposit_confirmation), regularPrint));
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, "\n", type));
		
		if(copy)
		{
			commands.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.printing_copy), regularPrint));
		}
		else
		{
			commands.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.printing_original), regularPrint));
		}
		
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, "\n\n", type));
		// Both the sale date and the issue date come from order.getPaidAt().
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, app.getString(R.string.printing_print_epos_sell_date) + ":", PBLUtils.formatDate(order.getPaidAt()), type));
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, app.getString(R.string.printing_print_epos_issue_date) + ":", PBLUtils.formatDate(order.getPaidAt()), type));
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, "\n\n", type));
		
		addSellerLines(regularPrint);
		addBuyerLines(regularPrint);
		
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, app.getString(R.string.printing_print_epos_payment_form), type));
		
		// Each active payment prints its receipt type, mapped by name onto PaymentType, and its
		// amount formatted in the default locale.
		for(Payment payment : order.getActivePayments())
		{
			commands.add(new PosnetSuperFormLine(printer, wideLineWidth, String.format(Locale.getDefault(), " %s (%.2f)\n", PaymentType.valueOf(payment.getReceiptType().name()).getLocalizedString(app), payment.getAmount()), type));
		}
		
		addTotalsTable();
		
		// The resource string must contain at least one newline, because indexes 0 and 1 are read;
		// with fewer than two parts the second read throws.
		String[] linesToPrint = app.getString(R.string.printing_print_epos_deposit_taked).split("\n");
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, linesToPrint[0], "", type));
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, linesToPrint[1], "", type));
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, order.getTransactionId(), "", type));
		
		// Sums the active payments. For example, payments of 30.00 and 30.00 against a 100.00
		// total give a paid value of 60.00 and a remaining amount of 40.00.
		double paid = 0;
		
		for(Payment payment : order.getActivePayments())
		{
			paid += payment.getAmount();
		}
		
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, String.format(Locale.getDefault(), " %s: %.2f %s", app.getString(R.string.printing_print_epos_paid), paid, app.getLocationCurrency()), type));
		// Compared in hundredths, as printed, so a tiny float remainder does not print as 0.00.
		double leftToPay = order.getGrossPriceTotal() - paid;
		// A negative remainder, from an overpayment, also rounds to a non-zero value and prints as
		// a negative amount.
		if(Math.round(leftToPay * 100) != 0)
		{
			commands.add(new PosnetSuperFormLine(printer, wideLineWidth, String.format(Locale.getDefault(), " %s: %.2f %s", app.getString(R.string.printing_print_epos_left_to_pay), leftToPay, app.getLocationCurrency()), type));
		}
		
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, "\n\n\n\n", type));
		// Each signature area is four line feeds, then a centred dashed line, then a centred
		// label. The first area is for the person taking the deposit and the second for the person
		// giving it.
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, PBLStringUtils.addSpacesAroundStrings("--------------------------", charsPerLine, true), type));
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, PBLStringUtils.addSpacesAroundStrings(app.getString(R.string.printing_print_epos_deposit_take_sign), charsPerLine, true), type));
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, "\n\n\n\n", type));
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, PBLStringUtils.addSpacesAroundStrings("--------------------------", charsPerLine, true), type));
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, PBLStringUtils.addSpacesAroundStrings(app.getString(R.string.printing_print_epos_deposit_give_sign), charsPerLine, true), type));
		commands.add(new PosnetSuperFormLine(printer, wideLineWidth, "\n", type));
		// The form end line closes the content before the method returns.
		commands.add(new PosnetSuperFormEndLine(printer));
		
		// Returns null, so the inherited message field is null; the printable output is the
		// commands list returned by getCommands.
		return null;
	}
}
