/*
 * Closes a fiscal receipt by sending the total, the receipt number and the fiscal printer number,
 * and takes part in recovery when the printer's reply cannot be read. processResponse records a
 * ?2106 marker in fiscalErrorReported and classifies the reply through the static parseResponse.
 * onPostExecute then always passes the result, the status and that flag to updateFiscalInfo. When
 * a response is unknown, sendResponseUnknown notifies the app device, and getFinalCommands builds
 * the follow-up list, which ends with a status check.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnResponseUnknown;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.interfaces.ResponseUnknownFinalCommand;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PosnetTransactionEndCommand extends PosnetAbstractCommand implements OnAppPrinterResponse, OnResponseUnknown, OnUnableToReadResponse {

    public int totalAmount;
    public int receiptNumber;
    public int fiscalPrinterNumber;
    /**
     * Stored and returned by the accessors, but not read by any other method shown here.
     */
    public List commands;
    public boolean fiscalErrorReported = false;

    public PosnetTransactionEndCommand(Printer printer, int totalAmount, int receiptNumber, int fiscalPrinterNumber, Order order) {
        super(printer, OrderPrintType.receipt);
        this.totalAmount = totalAmount;
        this.receiptNumber = receiptNumber;
        this.fiscalPrinterNumber = fiscalPrinterNumber;
        this.order = order;
        this.message = initMessage();
    }

    public PosnetTransactionEndCommand() {}

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {
        // The fe field is always 0. For totalAmount 1250, receiptNumber 7 and fiscalPrinterNumber
        // 3 the message is trend, to1250, re7, fp3 and fe0, each followed by a tab.
        return String.format(
                Locale.ENGLISH,
                "trend\t" +
                        "to%d\t" +
                        "re%d\t" +
                        "fp%d\t" +
                        "fe0\t" ,
                totalAmount,
                receiptNumber,
                fiscalPrinterNumber);
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String result, POSlibApp app, Transaction transaction) {
        super.onPostExecute(responseStatus, result, app, transaction);

        // This runs for every status, so a success also updates the order's fiscal info, not only
        // a failure.
        PBLPrinterUtils.updateFiscalInfo(result, getOrder(), responseStatus, app, printer, type, transaction, fiscalErrorReported);
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }

    @Override
    public ResponseStatus processResponse(String result, POSlibApp app) {
        // Unlike the discount and payment commands, the ?2106 flag does not force FAILED here; the
        // status still comes from parseResponse.
        if(result.contains("?2106")) fiscalErrorReported = true;
        return parseResponse(result, this);
    }

    @Override
    public long getResponseTimeout() {
        return 200;
    }

    @Override
    public void sendResponseUnknown(POSlibApp app, Transaction transaction) {
        // Only app transactions have a device to notify. An IOException is logged and swallowed,
        // so the caller sees no failure.
        if(transaction.isAppTransaction()) {
            try {
                AppSendConnectionUtils.sendResponseUnknown(app, transaction.getDevice(), transaction);
            } catch (IOException e) {
                Log.e("GalmeLor", e.toString(), e);
            }
        }
    }

    @Override
    public List<AbstractCommand> getFinalCommands(List<ResponseUnknownFinalCommand> responseUnknows) {
        List<AbstractCommand> commands = new ArrayList<AbstractCommand>();

        // Each entry contributes its own command, in list order; the footer commands do this by
        // returning themselves from getCommand.
        for(ResponseUnknownFinalCommand responseUnknowCommand : responseUnknows) {
            commands.add(responseUnknowCommand.getCommand());
        }

        // A SECOND status check always runs last, after any replayed commands, even when the input
        // list is empty.
        commands.add(new PosnetStatusCommand(printer, order, type, PrinterStatusCheck.SECOND));

        return commands;
    }

    public List<AbstractCommand> getCommands() {
        return commands;
    }

    public void setCommands(List<AbstractCommand> commands) {
        this.commands = commands;
    }

    @Override
    public AbstractCommand getStatusCommand(PrinterStatusCheck statusCommandType) {
        return new PosnetStatusCommand(printer, order, type, statusCommandType);
    }

    /**
     * Static so other Posnet commands can use it. Any caller's isSuccess is checked against the
     * trend command name, so success means a trend acknowledgement.
     */
    public static ResponseStatus parseResponse(String result, PosnetAbstractCommand command) {
        // TextUtils.isEmpty covers both null and empty, and either gives UNKNOWN rather than
        // FAILED, which leaves recovery to the unknown-response path.
        if (TextUtils.isEmpty(result)) {
            return ResponseStatus.UNKNOWN;
        }

        ResponseStatus status;
        // Success is tested first, so a reply that matches both success and an error check counts
        // as SUCCESS; a reply that matches neither is UNKNOWN.
        if(command.isSuccess(result, "trend")) {
            status = ResponseStatus.SUCCESS;
        }
        else if(command.isCommandError(result) || command.isSyntaxError(result)) {
            status = ResponseStatus.FAILED;
        }
        else {
            status = ResponseStatus.UNKNOWN;
        }
        return status;
    }
}
