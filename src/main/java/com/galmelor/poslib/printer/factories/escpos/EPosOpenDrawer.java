package com.galmelor.poslib.printer.factories.escpos;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

/**
 * Opens the cash drawer attached to the printer (the OPEN_DRAWER pulse).
 */
public class EPosOpenDrawer extends EPosAbstractCommand {

	public EPosOpenDrawer(Printer printer) {
		super(printer, OrderPrintType.other);
		this.message = initMessage();
	}

	public EPosOpenDrawer() {
	}

	@Override
	public String initMessage() {
		return OPEN_DRAWER;
	}
}
