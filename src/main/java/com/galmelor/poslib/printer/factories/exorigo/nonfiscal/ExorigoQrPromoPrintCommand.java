package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAppConfirmPrint;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoStatusCommand;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Prints the location's promotion: its QR description on a non-fiscal printout, then the QR code
 * of its link (ExorigoNFQrCodeCommand), as PosnetQrPromoPrintCommand does on Posnet printers.
 */
public class ExorigoQrPromoPrintCommand {
	public String reportCode = "50";
	public String lineCode = "11";
	public int lineLength = 40;
	public OrderPrintType orderPrintType = OrderPrintType.other;
	public Printer printer;
	public POSlibApp app;

	public ExorigoQrPromoPrintCommand(Printer printer, POSlibApp app) {
		this.printer = printer;
		this.app = app;
	}

	public List<AbstractCommand> initMessage() {
		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();
		commands.add(new ExorigoStatusCommand(printer, null, orderPrintType));
		commands.add(new ExorigoNFStartCommand(printer, reportCode, null, orderPrintType));
		commands.add(new ExorigoNFEmptyLineCommand(printer, reportCode, orderPrintType));
		for (String line : PBLStringUtils.splitStringByNumbers(app.getCurrentLocation().getQrDescription(), lineLength)) {
			commands.add(new ExorigoNFLineCommand(printer, reportCode, lineCode, orderPrintType, line));
		}
		commands.add(new ExorigoNFEmptyLineCommand(printer, reportCode, orderPrintType));
		commands.add(new ExorigoNFQrCodeCommand(printer, app.getCurrentLocation().getQrLink(), orderPrintType));
		commands.add(new ExorigoNFEndCommand(printer, null, orderPrintType));
		commands.add(new ExorigoAppConfirmPrint(printer, null, orderPrintType));
		return commands;
	}
}
