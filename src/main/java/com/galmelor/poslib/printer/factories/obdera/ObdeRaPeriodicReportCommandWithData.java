/*
 * Requests a periodic fiscal report for a whole-day date range and keeps the printer's returned
 * data. The constructor builds the JSON body once from the two dates, and the body is sent to the
 * same path as the plain periodic command, without local printing. On a successful reply with a
 * non-empty "data" array, a "periodic" FiscalReport is saved with its printer, dates, terminal id
 * and the array text. Fiscal info is then updated, and the base completion runs after it.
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

/**
 * Same request as ObdeRaPeriodicReportCommand, but the returned "data" array is also stored as
 * the report content.
 */
public class ObdeRaPeriodicReportCommandWithData extends ObdeRaAbstractCommand
        implements OnAppPrinterResponse, OnUnableToReadResponse, OnAppPrinterResponseWithoutOrder {

    /**
     * The body is built from these only in the three-argument constructor, so later changes affect
     * only the dates saved on the report, not what is requested.
     */
    public Date startDate;
    public Date endDate;

    public ObdeRaPeriodicReportCommandWithData(Date startDate, Date endDate, Printer printer) {
        super(printer, OrderPrintType.custom_report);
        this.startDate = startDate;
        this.endDate = endDate;
        this.message = initMessage();
    }

    /**
     * No dates, printer or message are set here, so such an instance has no request body of its
     * own.
     */
    public ObdeRaPeriodicReportCommandWithData() {}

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

            // Start is moved to the start of its day and end to the end of its day, so equal dates
            // request one full day.
            jsonObject.put("from", JSONParser.formatISODate(PBLDateUtils.atStartOfDay(startDate)));
            jsonObject.put("to", JSONParser.formatISODate(PBLDateUtils.atEndOfDay(endDate)));

            // If building fails, the error is logged and an empty string is sent as the body.
            return jsonObject.toString();
        } catch (Exception e) {
            Log.e("ObdeRaPerioWithData", e.toString(), e);
        }

        return "";
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        // A null response or any non-SUCCESS status skips saving entirely, and a parse error is
        // logged without stopping the steps after the try.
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

                    // App transactions record their device's terminal id, and other transactions
                    // record the local app's id.
                    if (transaction.isAppTransaction()) {
                        report.setTerminalShortId(transaction.getDevice().getTerminalShortId());
                    } else {
                        report.setTerminalShortId(app.getTerminalShortId());
                    }

                    // The array is read back as text, giving its JSON form, so the stored content
                    // is the raw array exactly as the printer sent it.
                    report.setContent(jsonObject.getString("data"));

                    report.persistWithTime(PBLDateUtils.getDate());
                    }
                }
            } catch (Exception e) {
                Log.e("ObdeRaPerioWithData", e.toString(), e);
            }
        }

        // Always reached, whatever the status.
        PBLPrinterUtils.updateFiscalInfo(response, status, app, printer, type, transaction);

        super.onPostExecute(status, response, app, transaction);
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        // The base handling runs first, and then fiscal info is updated as FAILED with an empty
        // response.
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.updateFiscalInfo("", ResponseStatus.FAILED, app, printer, type, transaction);
    }
}
