/*
 * Builds the command list for a promotional QR printout. It queues a status check, a transaction
 * cancel and a superform start, then the current location's QR description as form lines. After
 * that come the QR code built from the location's QR link, the form end and an app print
 * confirmation. As in the other superform prints, initMessage returns null and the output is read
 * through getCommands.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import com.galmelor.poslib.POSlibApp;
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

public class PosnetQrPromoPrintCommand extends PosnetAbstractCommand {
    public POSlibApp app;
    public List commands;
    public int lineCode = PosnetSuperFormLine.FORM_LINE_CODE_NONFISCAL_PRINT;
    public int textWidth = 38;

    public PosnetQrPromoPrintCommand(Printer printer, POSlibApp app) {
        super(printer, OrderPrintType.other);
        this.app = app;

        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        commands = new LinkedList();

        commands.add(new PosnetStatusCommand(printer, order, type, PrinterStatusCheck.FIRST));

        commands.add(new PosnetTransactionCancelCommand(printer, OrderPrintType.other));

        commands.add(new PosnetSuperFormStart(printer, PosnetSuperFormStart.FORM_HEIGHT));

        // The line code and width are chosen after the form start is queued but before any form
        // line is built, so every line uses them. POSNET_P keeps code 711 and width 38 even when
        // the printer supports old-format mode.
        if (printer.getProtocol() == Printer.Protocol.POSNET_P) {
            lineCode = PosnetSuperFormLine.FORM_LINE_CODE_NONFISCAL_PRINT;
            textWidth = 38;
        } else if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
            lineCode = PosnetSuperFormLine.FORM_LINE_CODE_NONFISCAL_PRINT_OLD_FORMAT;
            textWidth = 28;
        }
        commands.add(new PosnetSuperFormLine(printer, lineCode, "\n", type));

        // The description is split by splitStringByNumbers at textWidth: 28 for old-format
        // printers and 38 otherwise.
        for (String line : PBLStringUtils.splitStringByNumbers(app.getCurrentLocation().getQrDescription(), textWidth)) {
            commands.add(new PosnetSuperFormLine(printer, lineCode, line, type));
        }

        commands.add(new PosnetSuperFormLine(printer, lineCode, "\n", type));
        // The QR goes out as two commands in this order: first the content is prepared, then the
        // form QR command runs with argument 200.
        commands.add(new PosnetPrepareQrCodeCommand(printer, app.getCurrentLocation().getQrLink()));
        commands.add(new PosnetFormQrCodeCommand(printer, 200));
        commands.add(new PosnetSuperFormEndLine(printer));
        commands.add(new PosnetAppConfirmPrint(printer, order, type));

        return null;
    }

    public List<AbstractCommand> getCommands() {
        return commands;
    }

    public PosnetQrPromoPrintCommand() {
    }
}
