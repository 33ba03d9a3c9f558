package com.galmelor.poslib.printer.factories.thermal.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;

/**
 * Empty line form command for Thermal printers.
 */
public class ThermalEmptyLineFormCommand extends ThermalAbstractCommand {

	// ------------------------------------ Variables
	/**
	 * Form number
	 */
	public int formNumber;

	// ------------------------------------ Constructors

	/**
	 * Basic constructor.
	 * 
	 * @param printer
	 *            the printer that will be used for print
	 * @param formNumber
	 *            form number parameter
	 */
	public ThermalEmptyLineFormCommand(Printer printer, int formNumber) {
		// The type is always other, whatever kind of document the line sits in.
		super(printer, OrderPrintType.other);
		this.formNumber = formNumber;
		this.message = initMessage();
	}

	/**
	 * Empty constructor.
	 */
	public ThermalEmptyLineFormCommand() {
		super();
	}

	// ------------------------------------ Methods

	@Override
	public String initMessage() {
		// The message is formNumber;255$w, for example "42;255$w". Line number 255 is what this
		// class uses for an empty line, and no text follows it.
		StringBuilder message = new StringBuilder();
		message.append(formNumber);
		message.append(";");
		message.append(255);
		message.append(getCommand());

		return message.toString();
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
