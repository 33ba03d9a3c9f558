package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAppConfirmPrint;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoStatusCommand;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Prints the location's DirectBistro code for an order on a non-fiscal printout, as
 * ThermalDirectBistroPrintCommand does on thermal printers.
 */
public class ExorigoDirectBistroPrintCommand {
	public String reportCode = "50";
	public String lineCode = "11";
	public int lineLength = 40;
	public OrderPrintType orderPrintType = OrderPrintType.client_card_code;
	public Printer printer;
	public Order order;
	public POSlibApp app;

	public ExorigoDirectBistroPrintCommand(Printer printer, Order order, POSlibApp app) {
		this.printer = printer;
		this.order = order;
		this.app = app;
	}

	public List<AbstractCommand> initMessage() {
		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();
		commands.add(new ExorigoStatusCommand(printer, order, orderPrintType));
		commands.add(new ExorigoNFStartCommand(printer, reportCode, order, orderPrintType));
		commands.add(new ExorigoNFEmptyLineCommand(printer, reportCode, orderPrintType));
		for (String line : PBLStringUtils.splitStringByNumbers(app.getCurrentLocation().getDirectBistroString(order), lineLength)) {
			if (TextUtils.isEmpty(line)) {
				commands.add(new ExorigoNFEmptyLineCommand(printer, reportCode, orderPrintType));
			} else {
				commands.add(new ExorigoNFLineCommand(printer, reportCode, lineCode, orderPrintType, line));
			}
		}
		commands.add(new ExorigoNFEmptyLineCommand(printer, reportCode, orderPrintType));
		commands.add(new ExorigoNFEndCommand(printer, order, orderPrintType));
		commands.add(new ExorigoAppConfirmPrint(printer, order, orderPrintType));
		return commands;
	}
}
