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

/**
 * Thermal direct bistro print command.
 */
public class ThermalDirectBistroPrintCommand {

	/**
	 * Form number for header
	 */
	public int formNumber = 42,
	/**
	 * Header number line for header
	 */
	formHeader = 0,
	/**
	 * Form line number for header
	 */
	formLine = 69;

	/**
	 * Order print type used in command
	 */
	public OrderPrintType orderPrintType = OrderPrintType.client_card_code;

	public Printer printer;
	public Order order;
	public POSlibApp app;

	/**
	 * Basic constructor.
	 */
	public ThermalDirectBistroPrintCommand(Printer printer, Order order, POSlibApp app) {
		this.printer = printer;
		this.order = order;
		this.app = app;
	}

	/**
	 * Method that pack all subcommands from this command into one list
	 *
	 * @return list of completed commands for print
	 */
	public List<AbstractCommand> initMessage() {
		// reassign command parameters if correct printer model
		if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
			formNumber = 0x16;
			formHeader = 0x02;
			formLine = 0x0E;
		}

		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();

		// The totalizer status command is placed first, ahead of the form.
		commands.add(new NovitusStatusTotalizersCommand(printer, order));

		commands.add(new ThermalStartFormCommand(printer, formNumber, formHeader, order, orderPrintType));

		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));

		// The code string is wrapped by PBLStringUtils into chunks of at most 31 characters. An
		// empty chunk becomes an empty-line command, since a form line would carry no text.
		String orderCode = app.getCurrentLocation().getDirectBistroString(order);
		for (String line : PBLStringUtils.splitStringByNumbers(orderCode, 31)) {
			if (TextUtils.isEmpty(line)) {
				commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));
			} else {
				commands.add(new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, line));
			}
		}

		commands.add(new ThermalEmptyLineFormCommand(printer, formNumber));

		// close form
		commands.add(new ThermalEndFormCommand(printer, formNumber, orderPrintType, AlertType.nonFiscalizationAlert));

		// The app confirmation is added after the end form, so it is queued only after the form
		// has been closed.
		commands.add(new ThermalAppConfirmPrint(printer, order, orderPrintType));

		return commands;
	}
}
