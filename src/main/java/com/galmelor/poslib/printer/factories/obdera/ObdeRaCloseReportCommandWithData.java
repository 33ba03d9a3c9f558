/*
 * Requests the daily close from "/closeRFD" with a fresh random id, like the plain close command,
 * but also keeps the reply. On a successful reply with a "data" key it saves a daily FiscalReport
 * whose content is that "data" value as text, tagged with the printer and terminal. Fiscal info is
 * updated afterwards for every outcome, and then the base completion runs. An unreadable reply is
 * recorded as FAILED, and no event is posted.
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

import java.util.UUID;

import org.json.JSONObject;

public class ObdeRaCloseReportCommandWithData extends ObdeRaAbstractCommand implements OnAppPrinterResponse, OnUnableToReadResponse, OnAppPrinterResponseWithoutOrder {

    public ObdeRaCloseReportCommandWithData(Printer printer) {
        super(printer, OrderPrintType.daily_report);

        this.message = initMessage();
    }

    /**
     * Leaves message unset; initMessage is not called.
     */
    public ObdeRaCloseReportCommandWithData() {}

    @Override
    public String getURL() {
        return "/closeRFD";
    }

    @Override
    public String initMessage() {
        try {
            JSONObject object = new JSONObject();
            // Each command gets its own random id.
            object.put("id", UUID.randomUUID());

            return object.toString();
        } catch (Exception e) {
            Log.e("ObdeRaCloseWithData", e.toString(),e);
        }

        return "";
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        if (response != null && status == ResponseStatus.SUCCESS) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.has("data")) {
                    FiscalReport report = new FiscalReport();
                    report.setPrinterName(printer.getPrinterName());
                    report.setReportType("daily");
                    // App transactions use the device's terminal id; local ones use the app's.
                    if(transaction.isAppTransaction()) {
                        report.setTerminalShortId(transaction.getDevice().getTerminalShortId());
                    } else {
                        report.setTerminalShortId(app.getTerminalShortId());
                    }
                    // Content is set before persisting, so the stored row holds the reply data.
                    report.setContent(jsonResponse.getString("data"));
                    report.persistWithTime(PBLDateUtils.getDate());
                }
            } catch (Exception e) {
                Log.e("ObdeRaCloseWithData", e.toString(),e);
            }
        }

        // Reached for every status, including a null reply or a failed parse.
        PBLPrinterUtils.updateFiscalInfo(response, status,app, printer, type, transaction);

        super.onPostExecute(status,response, app, transaction);
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app,transaction,printer);
        PBLPrinterUtils.updateFiscalInfo("", ResponseStatus.FAILED, app, printer, type, transaction);
    }

    @Override
    public boolean shouldBePrinted() {
        // An "Ok" status then counts as success without a printed receipt.
        return false;
    }
}
