/*
 * Sends a printer-identification query and reports the printer from its reply. The message is the
 * shared PRINTER_ID command. processResponse turns the raw reply into a status and may report a
 * found printer. onPostExecute covers the case of no usable reply.
 */
package com.galmelor.poslib.printer.factories.escpos;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;

public class EPosTestCommand extends EPosAbstractCommand {


    public boolean notifyOnFound = false;


    public EPosTestCommand(Printer printer, boolean notifyOnFound) {
        super(printer, OrderPrintType.other);
        this.notifyOnFound = notifyOnFound;
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        return EPosAbstractCommand.PRINTER_ID;
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(responseStatus, response, app, transaction);
        // When the reply was UNKNOWN and the printer has no serial number yet, the transaction is
        // marked as having no usable response, and the printer is still reported, with "UNKNOWN"
        // as its identifier.
        if (ResponseStatus.UNKNOWN == responseStatus) {
            if (printer.getDeviceSerialNumber() == null) {
                transaction.setUnableResponse(true);
                PBLPrinterUtils.sendFoundedPrinter(app,printer.getDeviceAddress(), printer.getProtocol(), "UNKNOWN", notifyOnFound);
            }
        }
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp app) {
        // Any non-empty reply yields SUCCESS, even one too short to report; only a null or empty
        // reply yields UNKNOWN.
        if (response != null && !response.isEmpty()) {

            byte[] byteArray = {0};
            // Removes underscores and NUL characters before the length check, so padding in the
            // reply does not count towards it.
            String cleanedResponse = response.replace("_", "")
                    .replace(new String(byteArray), "");
            // Only a cleaned reply of six or more characters is passed on as the printer
            // identifier.
            if (cleanedResponse.length() > 5) {
                PBLPrinterUtils.sendFoundedPrinter(app,printer.getDeviceAddress(), printer.getProtocol(), cleanedResponse, notifyOnFound);
            }
            Log.e(EPosTestCommand.class.getSimpleName(), "Response:" + response + " " + printer.getDeviceAddress());

            return ResponseStatus.SUCCESS;
        } else {
            return ResponseStatus.UNKNOWN;
        }
    }

    public EPosTestCommand() {}
}
