/*
 * Builds a printer test page. It initializes the printer and prints a bold, centered header, then
 * indented rows with the protocol, the current time, the location name, the currency and the
 * cashier. A missing location or cashier prints the empty-data string instead of failing. The text
 * is built once, in the constructor, from the app's state at that moment, and is then passed
 * through PBLStringUtils.sanitize.
 */
package com.galmelor.poslib.printer.factories.escpos;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

public class EPosPrinterTestCommand extends EPosAbstractCommand {

    public POSlibApp app;

    public EPosPrinterTestCommand(Printer printer, POSlibApp app) {
        super(printer, OrderPrintType.other);

        this.app = app;
        // The app must be assigned first, since initMessage reads the location, cashier and
        // strings through it. Changes to the location or cashier after this point are not
        // reflected in the page.
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        // Either value may be null. Each row below falls back to the clients_data_empty string
        // rather than dereferencing it.
        Location loc = app.getCurrentLocation();
        User user = app.getCurrentCashier();

        StringBuffer sb = new StringBuffer();
        sb.append("\u001b@");
        // Bold applies only to the header line, because WEIGHT_NORMAL is appended right after it.
        sb.append(WEIGHT_BOLD);

        sb.append(ALIGN_CENTER)
                .append("************ ")
                .append(app.getString(R.string.printing_print_epos_test_header))
                .append("*************\n\n")
                .append(ALIGN_LEFT)
                .append(WEIGHT_NORMAL);

        sb.append("  ")
                .append(app.getString(R.string.printing_print_epos_test_protocol))
                .append(": ESC/POS\n");

        sb.append("  ")
                .append(app.getString(R.string.printing_print_epos_test_time))
                .append(": ")
                .append(PBLUtils.formatCurrentDateTime())
                .append("\n");

        // This row joins label and value with a single space, while the other rows use ": ".
        sb.append("  ")
                .append(app.getString(R.string.report_cash_general_tablet_location))
                .append(" ")
                .append(loc == null ? app.getString(R.string.clients_data_empty) : loc.getName())
                .append("\n");

        sb.append("  ")
                .append(app.getString(R.string.printing_print_epos_test_currency))
                .append(": ")
                .append(loc == null ? app.getString(R.string.clients_data_empty) : loc.getCurrency())
                .append("\n");

        sb.append("  ")
                .append(app.getString(R.string.user_cashier))
                .append(": ")
                .append(user == null ? app.getString(R.string.clients_data_empty) : user.getNameOrEmail())
                .append("\n");

        // The whole text, including the alignment and weight sequences, goes through sanitize.
        return PBLStringUtils.sanitize(sb.toString());
    }

    /**
     * Leaves app and message unset.
     */
    public EPosPrinterTestCommand() {}
}
