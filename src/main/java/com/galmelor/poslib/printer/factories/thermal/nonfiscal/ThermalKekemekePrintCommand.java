/*
 * Builds the ordered command list for one non-fiscal thermal form whose body is the kekemeke
 * string that the current location produces for the order. The list runs as follows: a totalizer
 * status command, the form start, a blank line, one line command per piece of that string, another
 * blank line, the form end, and a print confirmation. initMessage may first overwrite the form
 * ids, so every command in one list shares the same ids.
 */
package com.galmelor.poslib.printer.factories.thermal.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
import com.galmelor.poslib.printer.factories.thermal.status.ThermalAppConfirmPrint;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.LinkedList;
import java.util.List;

public class ThermalKekemekePrintCommand{
	/**
	 * Form number, header and line ids are passed to every command built here; initMessage
	 * replaces them for printers that support the old non-fiscal format.
	 */
	public int formNumber = 42;
	public int formHeader = 0;
	public int formLine = 69;
    public OrderPrintType orderPrintType;
	public Printer printer;
	public Order order;
	public POSlibApp app;

	public ThermalKekemekePrintCommand(Printer printer, Order order, POSlibApp app) {
		this.printer = printer;
		this.order = order;
		this.app = app;
		// The print type is fixed to client_card_code and is handed to the start, line, end and
		// confirmation commands alike.
		orderPrintType = OrderPrintType.client_card_code;
	}

	public List<AbstractCommand> initMessage() {
		// The ids are switched before any command is created, so no command in the list is built
		// with a mix of old and new ids.
		if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
			formNumber = 22;
			formHeader = 2;
			formLine = 14;
		}

		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();
		commands.add(new NovitusStatusTotalizersCommand(printer, order));
		commands.add(new ThermalStartFormCommand(printer, formNumber, formHeader, order, orderPrintType));
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
		AbstractCommand command;
		String kekemekeStr = app.getCurrentLocation().getKekemekeString(order);
		// The string is cut into pieces with a limit of 31, the same value the kitchen form uses
		// as its line length.
		List<String> lines = PBLStringUtils.splitStringByNumbers(kekemekeStr, 31);
		for (String line : lines) {
			// Empty pieces become empty-line commands instead of being dropped, so blank lines in
			// the source string are kept on paper.
			if (TextUtils.isEmpty(line)) {
				command = new ThermalEmptyLineFormCommand(printer, formNumber);
			} else
				command = new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, line);
			commands.add(command);
		}
		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));

		commands.add(new ThermalEndFormCommand(printer, formNumber, orderPrintType, AlertType.nonFiscalizationAlert));
		// The confirmation is placed after the end-of-form command, so it comes last in the
		// returned list.
		commands.add(new ThermalAppConfirmPrint(printer, order, orderPrintType));
		return commands;
	}


}
