/*
 * Builds an ESC/POS message holding one barcode: alignment and font sequences, fixed table
 * entries, a single char giving the barcode length, then the barcode text.
 */
package com.galmelor.poslib.printer.factories.escpos;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;

public class EPosBarcodeCommand extends EPosAbstractCommand implements OnAppPrinterResponse {

	public String barcode;
	
	public EPosBarcodeCommand(String barcode, Printer printer) {
		super(printer, OrderPrintType.barcode);
		this.barcode = barcode;
		// message is built once here; changing the public barcode field later does not rebuild it.
		this.message = initMessage();
	}
	
	/**
	 * Leaves barcode null and message unset.
	 */
	public EPosBarcodeCommand() {}

	@Override
	public String initMessage() {
		StringBuilder builder = new StringBuilder();
		builder.append(ALIGN_CENTER);
		builder.append(LARGE_FONT);
		builder.append("");
		builder.append("");
		builder.append("");
		builder.append("");
		builder.append("");
		builder.append("");
		builder.append("");
		// The length is looked up in the 256-entry ASCII table, so barcodes must be at most 255
		// characters.
		builder.append(ASCII[80]).append("").append("").append(ASCII[72]).append(ASCII[barcode.length()]).append(barcode);
		return builder.toString();								
	}
}
