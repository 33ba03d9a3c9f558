package com.galmelor.poslib.printer.factories.escpos;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;

/**
 * Cuts the paper (the CUTTER sequence) at the end of a printout.
 */
public class EPosCutCommand extends EPosAbstractCommand {

	public EPosCutCommand(Printer printer) {
		super(printer, OrderPrintType.other);
		this.message = initMessage();
	}

	public EPosCutCommand() {
	}

	@Override
	public String initMessage() {
		return CUTTER;
	}
}
