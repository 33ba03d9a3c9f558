/*
 * Builds a "formline" frame: "s1" followed directly by each given line plus a newline, then the
 * function and line numbers. For example, lines "A" and "B" with 2 and 7 give
 * "formline\ts1A\nB\n\tfn2\tfl7\t".
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

import java.util.Locale;

public class PosnetNFLineCommand extends PosnetAbstractCommand {

	public String[] lines;
	public int functionNumber;
	public int lineNumber;

	public PosnetNFLineCommand() {
	}

	public PosnetNFLineCommand(int functionNumber, int lineNumber, Printer printer, String... lines) {
		super(printer, OrderPrintType.other);
		this.functionNumber = functionNumber;
		this.lineNumber = lineNumber;
		this.lines = lines;
		this.message = initMessage();
	}

	@Override
	public String initMessage() {
		StringBuilder lineBuilder = new StringBuilder();
		lineBuilder.append("formline\ts1");
		// A null varargs array yields a frame with no text between "s1" and the numbers.
		if (lines != null) {
			for (String l : lines) {
				lineBuilder.append(l).append("\n");
			}
		}
		lineBuilder.append(String.format(Locale.ENGLISH, "\tfn%d"
				+ "\tfl%d"
				+ "\t", functionNumber, lineNumber));

		return lineBuilder.toString();
	}

	@Override
	public long getResponseTimeout() {
		return 200L;
	}
}
