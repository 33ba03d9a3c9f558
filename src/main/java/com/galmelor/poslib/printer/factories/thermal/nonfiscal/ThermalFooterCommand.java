package com.galmelor.poslib.printer.factories.thermal.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;

/**
 * Print footer command for Thermal printers.
 */
public class ThermalFooterCommand extends ThermalAbstractCommand {

	// ------------------------------------ Variables

	/**
	 * Footer text to print.
	 */
	public String text;
	public String[] trimmedText;

	// ------------------------------------ Constructors

	/**
	 * Basic constructor.
	 * 
	 * @param printer
	 *            the printer that will be used for print
	 * @param text
	 *            footer formatted text to print
	 */
	public ThermalFooterCommand(Printer printer, String text) {
		super(printer, OrderPrintType.invoice);
		// lineSize must be set before trimText, which wraps the text to 40 characters per line and
		// caps it at 120 characters.
		lineSize = 40;
		this.text = text;
		trimText();
		this.message = initMessage();
	}

	/**
	 * Empty constructor.
	 */
	public ThermalFooterCommand() {
		super();
	}

	// ------------------------------------ Methods

	/**
	 * Method that truncate text to display only first three lines.
	 */
	public final void trimText() {
		// A null text will fail at split.
		text = PBLStringUtils.addNewLines(text, "\n", lineSize, 3 * lineSize);
		String[] splitted = text.split("\n");
		// At most three lines are kept; with fewer lines the count sent reflects the actual
		// number.
		if (splitted.length > 3) {
			trimmedText = new String[3];
			trimmedText[0] = splitted[0];
			trimmedText[1] = splitted[1];
			trimmedText[2] = splitted[2];
		} else {
			trimmedText = splitted;
		}
	}

	@Override
	public String initMessage() {
		StringBuilder message = new StringBuilder();
		// commands params
		message.append(24);
		message.append(";");
		message.append(trimmedText.length);
		message.append(getCommand());
		for (String currentLine : trimmedText) {
			message.append(currentLine);
			message.append('\r');
		}
		return message.toString();
	}

	@Override
	public String getCommand() {
		return "$z";
	}

	@Override
	public boolean hasChecksum() {
		return true;
	}

}
