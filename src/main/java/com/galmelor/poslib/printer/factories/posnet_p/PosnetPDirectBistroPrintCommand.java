/*
 * Builds the Posnet command sequence that prints the current location's direct bistro text for an
 * order. The sequence is a first printer status check, the text on form 711 lines, blank lines and
 * a closing print confirmation. The constructor stores order and app and calls initMessage, which
 * fills commands and returns null, so callers take the sequence from getCommands.
 */
package com.galmelor.poslib.printer.factories.posnet_p;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetAppConfirmPrint;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetSuperFormLine;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.LinkedList;
import java.util.List;

public class PosnetPDirectBistroPrintCommand extends PosnetAbstractCommand {
    public POSlibApp app;
    public List<AbstractCommand> commands;

    public PosnetPDirectBistroPrintCommand() {
        super();
    }

    public PosnetPDirectBistroPrintCommand(Printer printer, Order order, POSlibApp app) {
        // Passes client_card_code as the print type, and every command in the sequence carries it.
        super(printer, OrderPrintType.client_card_code);

        this.order = order;
        this.app = app;
        this.message = initMessage();
    }

    public List<AbstractCommand> getCommands() {
        return commands;
    }

    @Override
    public String initMessage() {
        commands = new LinkedList<AbstractCommand>();

        commands.add(new PosnetStatusCommand(printer, order, type, PrinterStatusCheck.FIRST));

        commands.add(new PosnetSuperFormLine(printer, 711, "\n", type));

        // The location's text for this order is split by splitStringByNumbers with 38, the line
        // width used by the other form 711 printouts, and each piece becomes one form line.
        for (String line : PBLStringUtils.splitStringByNumbers(app.getCurrentLocation().getDirectBistroString(order), 38)) {
            commands.add(new PosnetSuperFormLine(printer, 711, line, type));
        }

        commands.add(new PosnetSuperFormLine(printer, 711, "\n", type));
        commands.add(new PosnetSuperFormLine(printer, 711, "\n", type));
        commands.add(new PosnetSuperFormLine(printer, 711, "\n", type));
        commands.add(new PosnetSuperFormLine(printer, 711, "\n", type));

        commands.add(new PosnetAppConfirmPrint(printer, this.order, type));

        return null;
    }
}
