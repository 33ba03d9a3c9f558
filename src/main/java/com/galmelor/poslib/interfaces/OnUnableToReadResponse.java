package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.printer.Transaction;

/**
 * A printer command that records its outcome when the printer never answered and
 * PrinterService gives the transaction up.
 */
public interface OnUnableToReadResponse {

	void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer);
}
