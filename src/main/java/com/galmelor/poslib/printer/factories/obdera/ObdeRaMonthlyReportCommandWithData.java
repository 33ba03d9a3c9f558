/*
 * Requests the previous month's report from "/printMonthlyReport" with the month as "yyyy-MM", and
 * keeps the returned data. When a successful reply carries a non-empty "data" array, it saves a
 * monthly FiscalReport with that array's text as content, plus the printer name and terminal id.
 * Fiscal info is updated for every outcome before the base completion runs. An unreadable reply is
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
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObdeRaMonthlyReportCommandWithData extends ObdeRaAbstractCommand implements OnAppPrinterResponse, OnUnableToReadResponse, OnAppPrinterResponseWithoutOrder {

    public ObdeRaMonthlyReportCommandWithData(Printer printer) {
        super(printer, OrderPrintType.custom_report);

        // Built once here, so the requested month is the one before the construction date.
        this.message = initMessage();
    }

    public ObdeRaMonthlyReportCommandWithData() {}

    @Override
    public String getURL() {
        return "/printMonthlyReport";
    }

    @Override
    public String initMessage() {
        try {
            JSONObject object = new JSONObject();
            Calendar cal = Calendar.getInstance();
            cal.setTime(PBLDateUtils.getDate());
            // Goes one calendar month back: a January date gives December of the year before, and
            // a day past the end of the shorter month is clamped to its last day.
            cal.add(Calendar.MONTH, -1);
            // The English locale keeps the digits ASCII on any device.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH);
            object.put("date", format.format(cal.getTime()));

            return object.toString();
        } catch (Exception e) {
            Log.e("ObdeRaMonthlWithData", e.toString(), e);
        }

        return "";
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        if(response != null && status == ResponseStatus.SUCCESS) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.has("data")) {
                    // Throws when "data" is not an array; the catch then logs it and skips the
                    // report, while fiscal info still runs.
                    JSONArray arr = jsonResponse.getJSONArray("data");

                    // Empty "data" saves no report; fiscal info and completion still run below.
                    if (arr.length() > 0) {

                    FiscalReport report = new FiscalReport();
                    report.setPrinterName(printer.getPrinterName());
                    report.setReportType("monthly");
                    if(transaction.isAppTransaction()) {
                        report.setTerminalShortId(transaction.getDevice().getTerminalShortId());
                    } else {
                        report.setTerminalShortId(app.getTerminalShortId());
                    }
                    // Stores the same "data" value read as text, so the saved content is the
                    // array's JSON.
                    report.setContent(jsonResponse.getString("data"));
                    report.persistWithTime(PBLDateUtils.getDate());
                    }
                }
            } catch (Exception e) {
                Log.e("ObdeRaMonthlWithData", e.toString(), e);
            }
        }

        // Runs for every status, including null replies and parse failures.
        PBLPrinterUtils.updateFiscalInfo(response, status,app, printer, type, transaction);

        super.onPostExecute(status, response, app, transaction);
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app,transaction,printer);
        PBLPrinterUtils.updateFiscalInfo("", ResponseStatus.FAILED, app, printer, type, transaction);
    }

    @Override
    public boolean shouldBePrinted() {
        // An "Ok" status counts as success even without printing.
        return false;
    }
}
