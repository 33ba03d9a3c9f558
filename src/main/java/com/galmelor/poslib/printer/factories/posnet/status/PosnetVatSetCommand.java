/*
 * Builds a "vatset" command that sends seven tax rates, for letters A to G, taken from a map of
 * Tax objects. initMessage formats each rate through getTaxRate. processResponse treats a reply
 * containing "?2035" as FAILED and any other reply, null included, as SUCCESS. onPostExecute
 * reacts only to that same code.
 */
package com.galmelor.poslib.printer.factories.posnet.status;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.Tax;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public class PosnetVatSetCommand extends PosnetAbstractCommand {

    /**
     * Expected to hold Tax values under keys "A" to "G"; it must be set before initMessage runs,
     * which only the printer constructor does.
     */
    public Map taxes;

    /**
     * Constructor.
     *
     * @param printer Printer indicates which printer
     */
    public PosnetVatSetCommand(final Printer printer, Map<String, Tax> taxes) {
        super(printer, OrderPrintType.other);
        this.taxes = taxes;
        message = initMessage();
    }

    public PosnetVatSetCommand() {
    }

    @Override
    public long getResponseTimeout() {
        return 800;
    }

    @Override
    public String initMessage() {
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale. For
        // example, a rate of 23 becomes "va23.00", and a letter missing from the map becomes
        // "101.00".
        return String.format(Locale.ENGLISH, "vatset\tva%.2f\tvb%.2f\tvc%.2f\tvd%.2f\tve%.2f\tvf%.2f\tvg%.2f\t",
                getTaxRate("A"), getTaxRate("B"), getTaxRate("C"),
                getTaxRate("D"), getTaxRate("E"), getTaxRate("F"), getTaxRate("G"));
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        if (response != null) {
            // Any reply without "?2035" needs no action here, and a null reply is skipped.
            if (response.contains("?2035")) {
                if (transaction.isAppTransaction()) {
                    try {
                        AppSendConnectionUtils.sendPrintIntent(app, status, transaction.getDevice(), transaction, getId(), response);
                    } catch (IOException e) {
                        Log.e("GalmeLor", e.toString(), e);
                    }
                } else {
                    // A local transaction shows the clear-totalizers string as a toast instead of
                    // forwarding the reply.
                    app.showToast(R.string.settings_printer_clear_totalizers, 2, new Object[0]);
                }
            }
        }
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp app) {
        // Only this code counts as failure, so an empty reply or any other error text is reported
        // as SUCCESS.
        if (response != null && response.contains("?2035")) {
            return ResponseStatus.FAILED;
        }
        return ResponseStatus.SUCCESS;
    }


    /**
     * Returns the stored rate, except that a missing key or an inactive tax gives 101 and a free
     * tax gives 100; an inactive tax with rate 8 therefore sends 101.00.
     */
    private double getTaxRate(String type) {
        double taxRate = 101d;
        Tax tax = (Tax) taxes.get(type);
        if (tax != null) {
            taxRate = tax.getRate();
            if (Tax.TaxStatus.inactive.equals(tax.getStatus())) {
                taxRate = 101d;
            } else if (Tax.TaxStatus.free.equals(tax.getStatus())) {
                taxRate = 100d;
            }
        }
        return taxRate;
    }

}
