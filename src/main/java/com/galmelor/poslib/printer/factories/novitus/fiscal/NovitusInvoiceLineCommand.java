/*
 * Builds one checksummed sale-line command per order item, numbered by lineNumber. It also has a
 * test mode, used when no order item is given, that emits one of two fixed sample lines. For real
 * items it sends the name, quantity, tax code, unit price and line total, adding a sanitized
 * description when one exists. Reply handling only updates fiscal info on failure, and only when
 * an order is attached.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import android.content.Context;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.AbstractCommandFactory;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Locale;

public class NovitusInvoiceLineCommand extends NovitusAbstractCommand {

	public OrderItem orderItem;
	public Context appContext;
	public int lineNumber;

	public NovitusInvoiceLineCommand() {}
	
	public NovitusInvoiceLineCommand(Printer printer, int lineNumber, OrderPrintType type) {
		super(printer, type);
		this.lineNumber = lineNumber;
		message = initMessage();
	}
	
	public NovitusInvoiceLineCommand(Printer printer, Context appContext, int lineNumber, OrderItem orderItem,
			OrderPrintType type, Order order) {
		super(printer, type);
		this.lineNumber = lineNumber;
		this.orderItem = orderItem;
		this.appContext = appContext;
		this.order = order;
		message = initMessage();
	}

	@Override
	public boolean hasChecksum() { return true; }
	
	/**
	 * The three-argument constructor leaves orderItem null, so every command it builds is a test
	 * line.
	 */
	private boolean isTestLine() {
		return (orderItem == null);
	}
	
	@Override
	public String initMessage() {
		if (isTestLine()) {
			String name;
			double price;
			double quantity = 1.0;
			char taxcode;
			if (lineNumber == 1) {
				taxcode = 'A';
				price = 16;
				name = "Pstrag z patelni (test)";
			} else {
				taxcode = 'A';
				price = 4;
				name = "Herbata smakowa (test)";
			}
			String msg = String.format(Locale.ENGLISH, "%d$l%s\r%.2f\r%c/%.2f/%.2f/", lineNumber, name,
					quantity, taxcode, price, price);
			return msg;
		} 
		String itemName = 
				PBLPrinterUtils.getOrderItemString(
						orderItem, false, appContext, type, QuantityType.none);
		char taxCode = AbstractCommandFactory.getTaxCodeAsChar(orderItem.getTaxCode());
		double price = PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount());
		// The name is shortened to 40 characters before fiscal sanitizing, so the sanitized result
		// is measured after the cut.
		itemName = PBLStringUtils.shorten(itemName, 40);
		itemName = PBLStringUtils.sanitizeFiscal(itemName);

		StringBuilder details = new StringBuilder();
				
		// A mixed pizza lists each active set member on its own "   * name: description" line,
		// using the member's own description. Other items use their own description directly.
		if (orderItem.isMixedPizza()) {
			for (OrderItem item : orderItem.getActiveSetMembers()) {
				details.append(
					String.format(Locale.ENGLISH, "   * %s: %s\n", 
							item.getItemName(), PBLPrinterUtils.getItemDescriptionFiscal(appContext, item, false))); 
			}
		} else
			details.append(PBLPrinterUtils.getItemDescriptionFiscal(appContext, orderItem, false));
		
		String description = PBLStringUtils.sanitizeFiscal(details.toString());
		double quantity = orderItem.getQuantity();
		// The line total is divided by the quantity, so a total of 10 for quantity 2 is sent as
		// unit price 5.00 and quantity 2.000.
		double unitPrice = PBLUtils.round(price / quantity);
		String msg;
		// A non-empty description selects the longer format, with the "%d;0;0;1;" prefix and the
		// description as a final carriage-return-ended field. Otherwise the short format is used.
		if (description.length() > 0) {
			msg = String.format(Locale.ENGLISH, "%d;0;0;1;$l%s\r%.3f\r%c/%.2f/%.2f/%s\r",
							lineNumber, itemName, quantity, taxCode, unitPrice, PBLUtils.round(price), description);
		} else {
			msg = String.format(Locale.ENGLISH, "%d$l%s\r%.3f\r%c/%.2f/%.2f/", 
							lineNumber, itemName, quantity, taxCode, unitPrice, PBLUtils.round(price));
		}
		
		return msg;
	}

	@Override
	public void onPostExecute(ResponseStatus status, String response,
			POSlibApp mPosApp, Transaction transaction) {
		super.onPostExecute(status, response, mPosApp, transaction);
		// Successful replies and test lines built without an order skip this update. The final
		// flag is true only for the reply "p".
		if (status == ResponseStatus.FAILED && order != null) {
			if ("p".equals(response))
				PBLPrinterUtils.updateFiscalInfo(response, order, status, mPosApp, printer, type, transaction, true);
			else
				PBLPrinterUtils.updateFiscalInfo(response, order, status, mPosApp, printer, type, transaction, false);	
		}
	}
}
