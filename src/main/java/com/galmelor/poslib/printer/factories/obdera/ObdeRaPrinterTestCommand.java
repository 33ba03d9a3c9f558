/*
 * Builds a non-fiscal test printout for the ObdeRa printer, with a bold, big, centered header
 * followed by plain lines for the protocol, the current time, the location, its currency and the
 * cashier. The constructor stores the app before calling initMessage, because the message is built
 * from the app's current location, cashier and strings. The JSON text is sent to the non-fiscal
 * print endpoint.
 */
package com.galmelor.poslib.printer.factories.obdera;

import android.text.Layout;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.utils.PBLUtils;

/**
 * A non-fiscal test printout sent to the ObdeRa printer.
 */
public class ObdeRaPrinterTestCommand extends ObdeRaAbstractCommand {

    public POSlibApp app;

    public ObdeRaPrinterTestCommand() {

    }

    public ObdeRaPrinterTestCommand(Printer p, POSlibApp app) {
        super(p, OrderPrintType.other);
        this.app = app;
        this.message = initMessage();
    }

    @Override
    public String initMessage() {

        try {

            // Location and cashier may be null; each line then shows the placeholder string
            // instead of failing.
            Location location = app.getCurrentLocation();
            User cashier = app.getCurrentCashier();

            ObdeRaNonFiscalPrintout printout = new ObdeRaNonFiscalPrintout();

            printout.addLines(app.getString(R.string.printing_print_epos_test_header),
                    ObdeRaNonFiscalLine.Typeface.BOLD, Layout.Alignment.ALIGN_CENTER, ObdeRaNonFiscalLine.FontSize.BIG);

            // The protocol line is fixed text and does not depend on the printer's settings.
            printout.addLines(app.getString(R.string.printing_print_epos_test_protocol) + ": ESC/POS");

            printout.addLines(app.getString(R.string.printing_print_epos_test_time) + ": " + PBLUtils.formatCurrentDateTime());

            printout.addLines(app.getString(R.string.report_cash_general_tablet_location) + " " +
                    (location == null ? app.getString(R.string.clients_data_empty) : location.getName()));

            printout.addLines(app.getString(R.string.printing_print_epos_test_currency) + ": " +
                    (location == null ? app.getString(R.string.clients_data_empty) : location.getCurrency()));

            printout.addLines(app.getString(R.string.user_cashier) + ": " +
                    (cashier == null ? app.getString(R.string.clients_data_empty) : cashier.getNameOrEmail()));

            return printout.getJsonObject().toString();

        } catch (Exception e) {
            Log.e("ObdeRaPeriodicReport", e.toString(), e);
            return "";
        }
    }

    @Override
    public String getURL() {
        return "/printNonFiscal";
    }
}
