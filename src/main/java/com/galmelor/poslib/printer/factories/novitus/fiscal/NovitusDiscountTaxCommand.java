/*
 * Builds a single checksummed discount command for one tax group, carrying the net and gross
 * discount amounts and the app's localized discount label.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;

import java.util.Locale;

public class NovitusDiscountTaxCommand extends NovitusAbstractCommand {
	
	public double discountNetValue;
	public double discountGrossValue;
	public POSlibApp app;
	public int taxGroup;
	
	public NovitusDiscountTaxCommand() {}
	
	public NovitusDiscountTaxCommand(POSlibApp app, Printer printer, int taxGroup, 
			double discountNetValue, double discountGrossValue) {
		super(printer, OrderPrintType.other); 
		this.discountNetValue = discountNetValue;
		this.discountGrossValue = discountGrossValue;
		this.app = app;
		this.taxGroup = taxGroup;
		message = initMessage();
	}
	
	@Override
	public boolean hasChecksum() { return true; }

	@Override
	public String initMessage() {
		// Locale.ENGLISH keeps the dot as the decimal separator. Tax group 1, net 2.5 and gross
		// 3.0 give "1;3;16$L2.50/3.00/", followed by the label and a carriage return.
		return String.format(Locale.ENGLISH, "%d;3;16$L%.2f/%.2f/%s", taxGroup, discountNetValue, discountGrossValue, app.getString(R.string.printer_discount))
				+ "\r";
	}		
}
