package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;

import java.util.List;

/**
 * A command whose unanswered or failed run leaves the printout's state unknown: the connection
 * first runs the transaction's ResponseUnknownFinalCommands, then calls sendResponseUnknown
 * (AbstractPrinterConnection.runTransaction).
 */
public interface OnResponseUnknown {

	void sendResponseUnknown(POSlibApp app, Transaction transaction);

	List<AbstractCommand> getFinalCommands(List<ResponseUnknownFinalCommand> responseUnknownCommands);

	AbstractCommand getStatusCommand(PrinterStatusCheck statusCheck);
}
