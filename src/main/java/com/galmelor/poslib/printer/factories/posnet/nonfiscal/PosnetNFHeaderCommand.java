/*
 * Builds the "formstart" frame that opens a non-fiscal form with a function number and header
 * number; for example, 2 and 1 give "formstart\tfn2\tfh1\t". It keeps the order it was given and
 * returns it from getOrder, which the OnAppPrinterResponse interface it implements declares.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

import java.util.Locale;

public class PosnetNFHeaderCommand extends PosnetAbstractCommand implements OnAppPrinterResponse {

	public int functionNumber;
	public int headerNumber;

	public PosnetNFHeaderCommand() {
	}

	public PosnetNFHeaderCommand(int functionNumber, int headerNumber, Printer printer, Order order) {
		super(printer, OrderPrintType.other);
		this.functionNumber = functionNumber;
		this.headerNumber = headerNumber;
		// The order must be set before initMessage only for getOrder; the frame text itself uses
		// just the two numbers.
		this.order = order;
		this.message = initMessage();
	}

	@Override
	public Order getOrder() {
		return order;
	}

	@Override
	public String initMessage() {
		return String.format(Locale.ENGLISH, "formstart"
				+ "\tfn%d"
				+ "\tfh%d"
				+ "\t", functionNumber, headerNumber);
	}

	@Override
	public long getResponseTimeout() {
		return 200L;
	}
}
