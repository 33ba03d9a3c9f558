/*
 * Builds, when constructed, an ordered list of Posnet commands that print one non-fiscal form for
 * an order. The list runs: a FIRST status check, a transaction cancel, a form start, a blank line,
 * the text from getKekemekeString split into lines, another blank line, the form end and a print
 * confirmation. The printer's protocol and modes pick the line width and chunk length. Callers
 * take the sequence from getCommands, and the object's own message stays null.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionCancelCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.LinkedList;
import java.util.List;

public class PosnetKekemekePrintCommand extends PosnetAbstractCommand {

    /**
     * Raw list that initMessage rebuilds on each call, in send order.
     */
    public List commands;
    /**
     * These defaults equal the POSNET_P values and apply to printers matching neither branch
     * below.
     */
    public int lineWidth = 711;
    public int chunkLength = 38;
    public POSlibApp app;

    public PosnetKekemekePrintCommand(Printer printer, Order order, POSlibApp app) {
        super(printer, OrderPrintType.client_card_code);
        this.order = order;
        this.app = app;
        // initMessage reads order and app, so both must be set before this call.
        message = initMessage();
    }

    public List<AbstractCommand> getCommands() {
        return commands;
    }

    @Override
    public String initMessage() {
        commands = new LinkedList<>();

        commands.add(new PosnetStatusCommand(printer, order, type, PrinterStatusCheck.FIRST));

        commands.add(new PosnetTransactionCancelCommand(printer, OrderPrintType.other));
        commands.add(new PosnetSuperFormStart(printer, PosnetSuperFormStart.FORM_HEIGHT));

        // A POSNET_P printer keeps 711 and 38 even if it also supports
        // PRINT_NON_FISCAL_OLD_FORMAT.
        if (printer.getProtocol() == Printer.Protocol.POSNET_P) {
            lineWidth = 711;
            chunkLength = 38;
        } else if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
            lineWidth = 183;
            chunkLength = 28;
        }

        commands.add(new PosnetSuperFormLine(printer, lineWidth, "\n", type));

        // Each piece that splitStringByNumbers returns for chunkLength becomes its own line at
        // lineWidth.
        for(String line: PBLStringUtils.splitStringByNumbers(app.getCurrentLocation().getKekemekeString(order), chunkLength)) {
            commands.add(new PosnetSuperFormLine(printer, lineWidth, line, type));
        }

        commands.add(new PosnetSuperFormLine(printer, lineWidth, "\n", type));
        commands.add(new PosnetSuperFormEndLine(printer));
        // The confirmation goes last, after the form end line.
        commands.add(new PosnetAppConfirmPrint(printer, this.order, type));

        return null;
    }

    /**
     * Leaves commands, order and app unset, so getCommands returns null until initMessage runs.
     */
    public PosnetKekemekePrintCommand() {}
}
