/*
 * Asks the printer for its status and turns the reply into a ResponseStatus. The message and the
 * handling depend on whether the printer supports Mode.PRINTER_RESPONSE. With that mode, an empty
 * message is sent, and processResponse waits and then reports success whatever came back. Without
 * it, the DIAGNOSTIC_INFORMATION query is sent, and a one-byte reply is checked against four
 * status bits. A FAILED result triggers the non-fiscal alert in onPostExecute.
 */
package com.galmelor.poslib.printer.factories.escpos;

import android.util.Log;

import java.nio.charset.StandardCharsets;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;

public class EPosStatusCommand extends EPosAbstractCommand {
    /**
     * Chooses between the two values returned by getResponseTimeout. It defaults to true for the
     * no-arg constructor.
     */
    public boolean extendedTimeout = true;

    public EPosStatusCommand(Printer printer, Order order, boolean extendedTimeout) {
        super(printer, OrderPrintType.other);

        this.order = order;
        // The message is built before extendedTimeout is assigned. This is harmless because
        // initMessage does not read that field.
        this.message = initMessage();

        this.extendedTimeout = extendedTimeout;
    }

    @Override
    public long getResponseTimeout() {
        return extendedTimeout ? 800 : 200;
    }

    @Override
    public String initMessage() {
        return printer.supportsMode(Mode.PRINTER_RESPONSE) ? "" : DIAGNOSTIC_INFORMATION;
    }

    @Override
    public void onPostExecute(ResponseStatus result,
                              String message,
                              POSlibApp app,
                              Transaction transaction) {
        super.onPostExecute(result, message, app, transaction);
        // Only FAILED raises the alert. UNKNOWN and SUCCESS pass without one.
        if (result == ResponseStatus.FAILED) {
            PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
        }
    }

    @Override
    public ResponseStatus processResponse(String result, POSlibApp app) {
        // In this mode the reply is ignored. The thread sleeps 2000 ms and returns SUCCESS, even
        // if the sleep is interrupted, because the interruption is only logged.
        if (printer.supportsMode(Mode.PRINTER_RESPONSE)) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e("GalmeLor", e.toString(), e);
            }
            return ResponseStatus.SUCCESS;
        } else if (result != null && !result.isEmpty()) {

            // Uses ISO-8859-1 so each character maps to one byte; a reply is only decoded as status
            // bits when it comes out as exactly one byte.
            byte[] resultBytes = result.getBytes(StandardCharsets.ISO_8859_1);

            // a single status byte: cover, paper, paper end and error bits
            if (resultBytes.length == 1) {
                Log.w("Result", "Pokrywa otwarta: " + ((resultBytes[0] & 0x04) != 0));
                Log.w("Result", "Papier: " + ((resultBytes[0] & 0x08) != 0));
                Log.w("Result", "Koniec papieru: " + ((resultBytes[0] & 0x20) != 0));
                Log.w("Result", "Error: " + ((resultBytes[0] & 0x80) != 0));

                // Any one of the four bits set means FAILED. For example, 0x0C has 0x04 and 0x08
                // set and fails, while 0x12 has none of them and falls through to SUCCESS.
                if ((resultBytes[0] & 0x04) != 0 ||
                        (resultBytes[0] & 0x08) != 0 ||
                        (resultBytes[0] & 0x20) != 0 ||
                        (resultBytes[0] & 0x80) != 0)
                    return ResponseStatus.FAILED;
            }

            // Replies longer than one byte are logged and treated as SUCCESS without any bit
            // check.
            Log.w("GalmeLor", result);
            return ResponseStatus.SUCCESS;
        }

        // Reached only for a null or empty reply when the printer lacks response mode.
        return ResponseStatus.UNKNOWN;
    }

    public EPosStatusCommand() {}
}
