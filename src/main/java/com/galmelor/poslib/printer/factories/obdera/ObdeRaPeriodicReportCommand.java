/*
 * Builds a request for a periodic fiscal report over a whole-day date range and handles the
 * printer's reply. The constructor stores the dates and builds the JSON body once, through
 * initMessage. The body goes to the printPeriodicReport path, and shouldBePrinted returns false.
 * On a successful reply whose "data" array is non-empty, a FiscalReport of type "periodic" is
 * saved. Fiscal info is then updated and the base completion runs, and an unreadable reply is
 * recorded as FAILED.
 */
package com.galmelor.poslib.printer.factories.obdera;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.FiscalReport;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnAppPrinterResponseWithoutOrder;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObdeRaPeriodicReportCommand extends ObdeRaAbstractCommand
        implements OnAppPrinterResponse, OnUnableToReadResponse, OnAppPrinterResponseWithoutOrder {

    /**
     * These fields are public, but the request body is built from them only once, in the
     * three-argument constructor, so changing them later alters only the dates saved on the
     * report.
     */
    public Date startDate;
    public Date endDate;

    public ObdeRaPeriodicReportCommand(Date startDate, Date endDate, Printer printer) {
        super(printer, OrderPrintType.custom_report);
        this.startDate = startDate;
        this.endDate = endDate;
        this.message = initMessage();
    }

    /**
     * Leaves the dates, printer and message at their defaults, and nothing here builds a message
     * for such an instance.
     */
    public ObdeRaPeriodicReportCommand() {}

    @Override
    public boolean shouldBePrinted() {
        return false;
    }

    @Override
    public String getURL() {
        return "/printPeriodicReport";
    }

    @Override
    public String initMessage() {
        try {
            JSONObject jsonObject = new JSONObject();

            // Both ends are widened to whole days, so the same date in both fields covers that
            // single day from its start to its end.
            jsonObject.put("from", JSONParser.formatISODate(PBLDateUtils.atStartOfDay(startDate)));
            jsonObject.put("to", JSONParser.formatISODate(PBLDateUtils.atEndOfDay(endDate)));

            return jsonObject.toString();
        } catch (Exception e) {
            Log.e("ObdeRaPeriodicReport", e.toString(), e);
        }

        return "";
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        if (response != null && status == ResponseStatus.SUCCESS) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("data")) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    // An empty array stores no report; fiscal info and completion still run below.
                    if (data.length() > 0) {

                    FiscalReport report = new FiscalReport();

                    report.setPrinterName(printer.getPrinterName());
                    report.setReportType("periodic");
                    report.setDateStart(startDate);
                    report.setDateEnd(endDate);

                    // For app transactions the terminal id comes from the transaction's device,
                    // otherwise from the local app.
                    if (transaction.isAppTransaction()) {
                        report.setTerminalShortId(transaction.getDevice().getTerminalShortId());
                    } else {
                        report.setTerminalShortId(app.getTerminalShortId());
                    }

                    report.persistWithTime(PBLDateUtils.getDate());
                    }
                }
            } catch (Exception e) {
                Log.e("ObdeRaPeriodicReport", e.toString(), e);
            }
        }

        // This runs after the success branch whatever the status, so failures, missing data and
        // parse errors still update fiscal info before the base completion.
        PBLPrinterUtils.updateFiscalInfo(response, status, app, printer, type, transaction);

        super.onPostExecute(status, response, app, transaction);
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        // The base handling runs first, then the unreadable reply is recorded as a FAILED status
        // with an empty body.
        PBLPrinterUtils.updateFiscalInfo("", ResponseStatus.FAILED, app, printer, type, transaction);
    }
}
