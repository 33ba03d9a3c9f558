/*
 * Builds the "formend" frame for a function number; for example, 3 gives "formend\tfn3\t". It
 * reports a response timeout of 200, the same value as the header and line commands.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

import java.util.Locale;

public class PosnetNFEndCommand extends PosnetAbstractCommand {

	public int functionNumber;

	public PosnetNFEndCommand() {
	}

	public PosnetNFEndCommand(int functionNumber, Printer printer) {
		super(printer, OrderPrintType.other);
		this.functionNumber = functionNumber;
		this.message = initMessage();
	}

	@Override
	public String initMessage() {
		return String.format(Locale.ENGLISH, "formend"
				+ "\tfn%d"
				+ "\t", functionNumber);
	}

	@Override
	public long getResponseTimeout() {
		return 200L;
	}
}
