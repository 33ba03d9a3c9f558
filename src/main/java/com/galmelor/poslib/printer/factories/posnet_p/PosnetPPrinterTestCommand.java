/*
 * Builds the test printout for a POSNET-P printer as a command list: a status check, a centred
 * header, the protocol name, the current time, the current location name and currency, the
 * cashier, four blank lines and a print-confirm command. The constructor stores the app and then
 * calls initMessage, which builds the list. getCommands returns that list.
 */
package com.galmelor.poslib.printer.factories.posnet_p;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetAppConfirmPrint;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetSuperFormLine;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;

public class PosnetPPrinterTestCommand extends PosnetAbstractCommand {

	public List commands;
	public POSlibApp app;

	public PosnetPPrinterTestCommand() {
	}

	public PosnetPPrinterTestCommand(Printer printer, POSlibApp app) {
		super(printer, OrderPrintType.other);
		this.app = app;
		// app must be assigned first, because initMessage reads the current location and cashier
		// from it.
		message = initMessage();
	}

	@Override
	public List<AbstractCommand> getCommands() {
		return commands;
	}

	@Override
	public String initMessage() {
		Location l = app.getCurrentLocation();
		User cashier = app.getCurrentCashier();
		commands = new LinkedList();
		// The status check is the first command in the list, ahead of every printed line.
		commands.add(new PosnetStatusCommand(printer, order,
				OrderPrintType.other, PrinterStatusCheck.FIRST));
		// Uses the same 38-character width and line code as the order receipt.
		commands.add(new PosnetSuperFormLine(printer, 711,
				addSpacesAroundStrings(
						"- "
								+ app.getString(R.string.printing_print_epos_test_header)
								+ " -", 38, 711), type));
		commands.add(new PosnetSuperFormLine(printer, 711, "\n", type));
		commands.add(new PosnetSuperFormLine(printer, 711,
				app.getString(R.string.printing_print_epos_test_protocol),
				"POSNET-P", type));
		commands.add(new PosnetSuperFormLine(printer, 711,
				app.getString(R.string.printing_print_epos_test_time),
				PBLUtils.formatCurrentDateTime(), type));
		// When there is no current location, both its name and its currency fall back to the
		// empty-data string.
		commands.add(new PosnetSuperFormLine(printer, 711, app
				.getString(R.string.report_cash_general_tablet_location),
				l != null ? l.getName() : app
						.getString(R.string.clients_data_empty), type));
		commands.add(new PosnetSuperFormLine(printer, 711, app
				.getString(R.string.printing_print_epos_test_currency),
				l != null ? l.getCurrency() : app.getString(R.string.clients_data_empty), type));
		commands.add(new PosnetSuperFormLine(printer, 711,
				app.getString(R.string.user_cashier), cashier != null ? cashier.getNameOrEmail() : 
					app.getString(R.string.clients_data_empty), type));
		commands.add(new PosnetSuperFormLine(printer, 711, "\n", type));
		commands.add(new PosnetSuperFormLine(printer, 711, "\n", type));
		commands.add(new PosnetSuperFormLine(printer, 711, "\n", type));
		commands.add(new PosnetSuperFormLine(printer, 711, "\n", type));
		// The confirm command comes last, after the blank lines.
		commands.add(new PosnetAppConfirmPrint(printer, order, type));
		return null;
	}

}
