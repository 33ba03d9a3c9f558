/*
 * Builds the printer command sequence for a kekemeke printout: a FIRST status check, a blank line,
 * the location's kekemeke text for the order split into pieces of width 38, four blank lines and a
 * final confirm-print command. The constructor runs initMessage, so order and app must already be
 * set when it is called. The returned string is null, and callers read the built sequence through
 * getCommands.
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

public class PosnetPKekemekePrintCommand extends PosnetAbstractCommand {

    /**
     * Replaced with a fresh list on every initMessage call, and stays null on an instance made
     * with the no-argument constructor.
     */
    public List<AbstractCommand> commands;
    public POSlibApp app;

    public PosnetPKekemekePrintCommand(final Printer printer,
                                       final Order order, POSlibApp app) {
        super(printer, OrderPrintType.client_card_code);
        this.order = order;
        this.app = app;
        message = initMessage();
    }

    public List<AbstractCommand> getCommands() {
        return commands;
    }

    @Override
    public String initMessage() {
        commands = new LinkedList<>();
        // The status command goes first so the printer is checked before any text lines are sent.
        commands.add(new PosnetStatusCommand(printer, order, type, PrinterStatusCheck.FIRST));

        commands.add(new PosnetSuperFormLine(printer, 711, "\n", type));

        // The width 38 matches applicationLineWidth in PosnetPOrderInvoiceCommand, and 711 matches
        // its applicationPaperWidth.
        List<String> kekemekeStrings = PBLStringUtils.splitStringByNumbers(app.getCurrentLocation().getKekemekeString(order), 38);
        for (String kekemekeString : kekemekeStrings) {
            commands.add(new PosnetSuperFormLine(printer, 711, kekemekeString, type));
        }
        
        commands.add(new PosnetSuperFormLine(printer, 711, "\n", type));
        commands.add(new PosnetSuperFormLine(printer, 711, "\n", type));
        commands.add(new PosnetSuperFormLine(printer, 711, "\n", type));
        commands.add(new PosnetSuperFormLine(printer, 711, "\n", type));
        // The confirm command closes the list, after the trailing blank lines.
        commands.add(new PosnetAppConfirmPrint(printer, order, type));

        return null;
    }

    public PosnetPKekemekePrintCommand() {}
}
