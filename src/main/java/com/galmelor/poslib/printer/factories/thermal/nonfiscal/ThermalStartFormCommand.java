/*
 * Builds the printer command that opens a non-fiscal form, with a message of the shape
 * "0;<formNumber>;<formHeader>$w". For form 42 and header 0 that gives "0;42;0$w", and the command
 * is flagged to carry a checksum.
 */
package com.galmelor.poslib.printer.factories.thermal.nonfiscal;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;

public class ThermalStartFormCommand extends ThermalAbstractCommand implements OnAppPrinterResponse {

	public int formNumber;
	public int formHeader;
	
	public ThermalStartFormCommand(Printer printer, int formNumber, int formHeader, Order order, OrderPrintType type) {
		super(printer, type);
		this.formNumber = formNumber;
		this.formHeader = formHeader;
		this.order = order;
		// The message is built once here, so later changes to formNumber or formHeader do not
		// change it.
		this.message = initMessage();
	}
	
	public ThermalStartFormCommand() {
		super();
	}

	@Override
	public String initMessage() {
		return "0;" + formNumber + ";" + formHeader + getCommand();
	}

	@Override
	public Order getOrder() {
		return order;
	}

	@Override
	public String getCommand() {
		return "$w";
	}

	@Override
	public boolean hasChecksum() {
		return true;
	}
}
