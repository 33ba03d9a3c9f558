/*
 * Builds a non-fiscal test printout and sends it to "/printNonFiscal". The constructor stores the
 * app before calling initMessage, because building the message reads the current location and
 * cashier from it. initMessage assembles a bold, centred header plus lines for protocol, time,
 * location, currency and cashier, then serializes the result with build().toString(). Both a
 * completed response and an unreadable one reach PBLPrinterUtils.updateFiscalInfo, so the stored
 * printer info reflects every test attempt.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.text.Layout;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnAppPrinterResponseWithoutOrder;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.UUID;

public class ObdeRaPrinterTestCommand extends ObdeRaAbstractCommand implements OnAppPrinterResponse, OnUnableToReadResponse, OnAppPrinterResponseWithoutOrder {

    /**
     * Read by initMessage; it must be assigned before message is built, or the lookups inside
     * initMessage throw.
     */
    public POSlibApp app;

    public ObdeRaPrinterTestCommand(Printer printer, POSlibApp app){
        super(printer, OrderPrintType.other);
        this.app = app;

        message = initMessage();
    }

    public ObdeRaPrinterTestCommand() {}

    @Override
    public String getURL() {
        return "/printNonFiscal";
    }

    @Override
    public String initMessage() {
        try {
            Location location = app.getCurrentLocation();
            User cashier = app.getCurrentCashier();

            // Each test printout gets a fresh random UUID.
            ObdeRaNonFiscalPrintout nonFiscalPrintout = new ObdeRaNonFiscalPrintout(UUID.randomUUID());
            nonFiscalPrintout.addFormattedText(app.getString(R.string.printing_print_epos_test_header), ObdeRaNonFiscalLine.Typeface.BOLD, Layout.Alignment.ALIGN_CENTER, ObdeRaNonFiscalLine.FontSize.BIG);

            nonFiscalPrintout.addText(app.getString(R.string.printing_print_epos_test_protocol) + ": ObdeRa");
            nonFiscalPrintout.addText(app.getString(R.string.printing_print_epos_test_time) + ": "  + PBLUtils.formatCurrentDateTime());
            // A null location or cashier prints the clients_data_empty string instead of failing.
            nonFiscalPrintout.addText(app.getString(R.string.report_cash_general_tablet_location) + " " + (location == null ? app.getString(R.string.clients_data_empty) : location.getName()));
            nonFiscalPrintout.addText(app.getString(R.string.printing_print_epos_test_currency) + ": " + (location == null ? app.getString(R.string.clients_data_empty) : location.getCurrency()));
            nonFiscalPrintout.addText(app.getString(R.string.user_cashier) + ": " + (cashier == null ? app.getString(R.string.clients_data_empty) : cashier.getNameOrEmail()));

            return  nonFiscalPrintout.build().toString();
        }catch (Exception e) {
            // Any exception while reading the app or building the printout is logged, and the
            // message falls back to an empty string.
            Log.e("ObdeRaPeriodicReport", e.toString(), e);
        }

        return "";
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);

        // Every status, success or failure, is forwarded together with the raw response text.
        PBLPrinterUtils.updateFiscalInfo(response, status, app, printer, type, transaction);
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        // An unreadable reply is recorded as FAILED with empty response text.
        PBLPrinterUtils.updateFiscalInfo("", ResponseStatus.FAILED, app, printer, type, transaction);
    }

    @Override
    public Order getOrder() {
        // A test print is not tied to any order, so no order is reported.
        return null;
    }
}
