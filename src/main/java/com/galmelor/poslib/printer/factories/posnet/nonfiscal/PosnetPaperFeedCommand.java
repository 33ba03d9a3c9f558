/*
 * Builds a Posnet paper-feed command whose message is "papfeed", a tab, "ln" followed by the line
 * count, and a closing tab. For example, 3 lines give "papfeed\tln3\t".
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

public class PosnetPaperFeedCommand extends PosnetAbstractCommand {

	public int paperFeedLines;

	public PosnetPaperFeedCommand(Printer printer, int lines) {
		super(printer, OrderPrintType.other);
		this.paperFeedLines = lines;
		this.message = initMessage();
	}

	/**
	 * Leaves paperFeedLines at 0 and the message unset.
	 */
	public PosnetPaperFeedCommand() {}

	@Override
	public String initMessage() {
		StringBuilder sb = new StringBuilder();

		sb.append("papfeed").append("\t").append("ln").append(paperFeedLines).append("\t");

		return sb.toString();
	}
}
