package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import com.galmelor.poslib.POSlibApp;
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
 * Prints the location's promotion: its QR description on a non-fiscal form, then the QR code of
 * its link (NovitusQrCode), as PosnetQrPromoPrintCommand does on Posnet printers.
 */
public class NovitusQrPromoPrintCommand {
	public int lineWidth = 200;
	public int formOffset = 0;
	public int lineOffset = 0;
	public int textWidth = 38;
	public OrderPrintType orderPrintType = OrderPrintType.other;
	public Printer printer;
	public POSlibApp app;

	public NovitusQrPromoPrintCommand(Printer printer, POSlibApp app) {
		this.printer = printer;
		this.app = app;
	}

	public List<AbstractCommand> initMessage() {
		if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT) || printer.getProtocol() == Printer.Protocol.THERMAL) {
			lineWidth = 22;
			formOffset = 2;
			lineOffset = 14;
			textWidth = 31;
		}
		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();
		commands.add(new NovitusStatusTotalizersCommand(printer, null));
		commands.add(new NovitusStartFormCommand(printer, lineWidth, formOffset, null, orderPrintType));
		commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, orderPrintType));
		for (String line : PBLStringUtils.splitStringByNumbers(app.getCurrentLocation().getQrDescription(), textWidth)) {
			commands.add(new NovitusFormLineCommand(printer, lineWidth, lineOffset, orderPrintType, line));
		}
		commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, orderPrintType));
		commands.add(new NovitusQrCode(printer, app.getCurrentLocation().getQrLink()));
		commands.add(new NovitusEndFormCommand(printer, lineWidth, orderPrintType, AlertType.nonFiscalizationAlert));
		commands.add(new NovitusAppConfirmPrint(printer, null, orderPrintType));
		return commands;
	}
}
