package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusAppConfirmPrint;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Prints the location's Kekemeke code for an order on a non-fiscal form, as
 * ThermalKekemekePrintCommand does with the thermal form commands.
 */
public class NovitusKekemekePrintCommand {
	public int lineWidth = 200;
	public int formOffset = 0;
	public int lineOffset = 0;
	public OrderPrintType orderPrintType = OrderPrintType.client_card_code;
	public Printer printer;
	public Order order;
	public POSlibApp app;

	public NovitusKekemekePrintCommand(Printer printer, Order order, POSlibApp app) {
		this.printer = printer;
		this.order = order;
		this.app = app;
	}

	public List<AbstractCommand> initMessage() {
		// Old-format and thermal printers use the narrower form, as in NovitusCompletedNotificationCommand.
		if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT) || printer.getProtocol() == Printer.Protocol.THERMAL) {
			lineWidth = 22;
			formOffset = 2;
			lineOffset = 14;
		}

		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();
		commands.add(new NovitusStatusTotalizersCommand(printer, order));
		commands.add(new NovitusStartFormCommand(printer, lineWidth, formOffset, order, orderPrintType));
		commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, orderPrintType));
		for (String line : PBLStringUtils.splitStringByNumbers(app.getCurrentLocation().getKekemekeString(order), 31)) {
			if (TextUtils.isEmpty(line)) {
				commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, orderPrintType));
			} else {
				commands.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, orderPrintType, line));
			}
		}
		commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, orderPrintType));
		commands.add(new NovitusEndFormCommand(printer, lineWidth, orderPrintType, AlertType.nonFiscalizationAlert));
		commands.add(new NovitusAppConfirmPrint(printer, order, orderPrintType));
		return commands;
	}
}
