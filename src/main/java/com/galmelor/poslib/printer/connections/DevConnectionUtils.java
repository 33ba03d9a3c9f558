/*
 * Writes printouts to files instead of a device. Each command's message is logged and appended to
 * a text buffer, between header lines written by initConnection and a footer written by
 * closeConnection. closeConnection then saves the buffer as a text file. Commands that carry a
 * bitmap are also rendered to a PNG file, and read always returns an empty array.
 */
package com.galmelor.poslib.printer.connections;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.interfaces.OnBitmapPrint;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.AbstractPrinterConnection;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLStorageUtils;
import com.galmelor.poslib.utils.printing.BitmapUtils;

import java.io.IOException;

public class DevConnectionUtils extends AbstractPrinterConnection {

    /**
     * Collects everything passed to log for the whole connection; nothing clears it, so one
     * instance produces one printout.
     */
    public final StringBuilder output = new StringBuilder();

    public DevConnectionUtils(Transaction transaction, Printer printer, POSlibApp app) {
        super(transaction, printer, app, true);
    }

    public final void log(String message) {
        Log.i("PrintTest", message);
        output.append(message);
    }

    @Override
    public void closeConnection(boolean isMaster) {
        log("----------  END  ----------\n");
        // The name is built from the protocol, the print type and the current time, such as
        // Printout-<protocol>-<type>-<ISO date>.txt. A failed save is logged, not thrown.
        String filename = "Printout-" + printer.getProtocol() + "-" + transaction.getPrintType() + "-" + JSONParser.formatISODate(PBLDateUtils.getDate()) + ".txt";
        try {
            PBLStorageUtils.savePrintout(output.toString(), filename);
        } catch (IOException e) {
            Log.e(DevConnectionUtils.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void initConnection() {
        log("---------- " + printer.getProtocol() + " ----------\n");
        log("---------- " + transaction.getPrintType() + " ----------\n");
    }

    @Override
    public byte[] read() {
        return new byte[]{};
    }

    @Override
    public void write(AbstractCommand command) {
        log(command.getMessage() + "\n");

        if (command instanceof OnBitmapPrint) {
            final String filename = "Printout-" + printer.getProtocol() + "-" + transaction.getPrintType() + "-" + JSONParser.formatISODate(PBLDateUtils.getDate());
            // Uses the same name pattern without the .txt suffix, with the image width taken from
            // printer.translateWidth.
            BitmapUtils.INSTANCE.generatePNGFile(((OnBitmapPrint) command).getBitmap(), app, filename, printer.translateWidth());
        }
    }

}
