package com.galmelor.poslib.printer.factories.thermal.nonfiscal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;

/**
 * Print non fiscal command for Thermal printers.
 */
public class ThermalFormLineCommand extends ThermalAbstractCommand {

	// ------------------------------------ Variables
	/**
	 * Form number
	 */
	public int formNumber;
	/**
	 * Selected line
	 */
	public int formLine;
	/**
	 * Parameters in form line
	 */
	public String lineParam;

	// ------------------------------------ Constructors

	/**
	 * Basic constructor.
	 * 
	 * @param printer
	 *            the printer that will be used for print
	 * @param formNumber
	 *            form number parameter
	 * @param formLine
	 *            selected line in form
	 * @param type
	 *            type of order that should be printed
	 * @param lineParam
	 *            line parameters
	 */
	public ThermalFormLineCommand(Printer printer, int formNumber, int formLine, OrderPrintType type, String lineParam) {
		super(printer, type);
		this.formNumber = formNumber;
		this.formLine = formLine;
		this.lineParam = lineParam;
		this.message = initMessage();
	}

	/**
	 * Constructor for creating for last empty line
	 * 
	 * @param printer
	 *            the printer that will be used for print
	 * @param formNumber
	 *            form number parameter
	 * @param formLine
	 *            selected line in form
	 * @param type
	 *            type of order that should be printed
	 */
	public ThermalFormLineCommand(Printer printer, int formNumber, int formLine, OrderPrintType type) {
		super(printer, type);
		this.formNumber = formNumber;
		this.formLine = formLine;
		this.message = initMessage();
	}

	/**
	 * Constructor used to add two lines to form. For example text and price.
	 * Only addition parameters is second line that could be added in form.
	 * 
	 * @param printer
	 *            the printer that will be used for print
	 * @param formNumber
	 *            number of the form
	 * @param formLine
	 *            selected line in form
	 * @param type
	 *            type of order that should be printed
	 * @param firstLine
	 *            first line to print
	 * @param secondLine
	 *            second line to print
	 */
	public ThermalFormLineCommand(Printer printer, int formNumber, int formLine, OrderPrintType type, String firstLine, String secondLine) {
		super(printer, type);
		this.formNumber = formNumber;
		this.formLine = formLine;
		// The two parts are joined with CR, so the printer receives them as two separate lines
		// within one command.
		this.lineParam = firstLine + '\r' + secondLine;
		this.message = initMessage();
	}

	/**
	 * Empty constructor.
	 */
	public ThermalFormLineCommand() {
		super();
	}

	// ------------------------------------ Methods

	@Override
	public String initMessage() {
		StringBuilder message = new StringBuilder();
		// commands params
		message.append(formNumber);
		message.append(";");
		message.append(formLine);
		message.append(getCommand());
		// The parameterless constructor leaves lineParam null, so it produces only "form;line$w"
		// with no text and no trailing CR.
		if(lineParam != null){
			message.append(lineParam);
			message.append('\r');
		}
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
