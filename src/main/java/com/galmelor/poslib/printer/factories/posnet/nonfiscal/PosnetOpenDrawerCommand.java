/*
 * Builds the fixed "opendrwr" frame with a trailing tab. It takes no order or parameters and uses
 * the print type other.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

public class PosnetOpenDrawerCommand extends PosnetAbstractCommand {

	public PosnetOpenDrawerCommand() {
	}

	public PosnetOpenDrawerCommand(Printer printer) {
		super(printer, OrderPrintType.other);
		this.message = initMessage();
	}

	@Override
	public String initMessage() {
		return "opendrwr" + "\t";
	}
}
