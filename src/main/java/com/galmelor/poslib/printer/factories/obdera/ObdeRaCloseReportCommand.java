/*
 * Asks the endpoint at "/closeRFD" for the daily close, sending only a fresh random id. When the
 * call succeeds and the reply has a "data" key, it saves a daily FiscalReport row naming the
 * printer and terminal, without the reply content. The caller may also ask for an RFDPrintEvent on
 * the event bus. Fiscal info is then updated for every outcome before the base completion runs,
 * and an unreadable reply is recorded as FAILED.
 */
package com.galmelor.poslib.printer.factories.obdera;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.FiscalReport;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.helpers.RFDPrintEvent;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnAppPrinterResponseWithoutOrder;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ObdeRaCloseReportCommand extends ObdeRaAbstractCommand implements OnAppPrinterResponse, OnUnableToReadResponse, OnAppPrinterResponseWithoutOrder {
    /**
     * When true, a successful, parseable reply posts an RFDPrintEvent, whether or not it held
     * "data".
     */
    public boolean postPrintEvent;

    public ObdeRaCloseReportCommand(Printer printer) {
        super(printer, OrderPrintType.daily_report);

        postPrintEvent = false;
        this.message = initMessage();
    }

    public ObdeRaCloseReportCommand(Printer printer, boolean postPrintEvent) {
        super(printer, OrderPrintType.daily_report);

        this.postPrintEvent = postPrintEvent;
        this.message = initMessage();
    }

    /**
     * Leaves message unset, as initMessage is not called.
     */
    public ObdeRaCloseReportCommand() {
        postPrintEvent = false;
    }

    @Override
    public String getURL() {
        return "/closeRFD";
    }

    @Override
    public String initMessage() {
        try {
            JSONObject object = new JSONObject();
            // A new random id is drawn for each message, so each command carries its own id.
            object.put("id", UUID.randomUUID());

            return object.toString();
        } catch (Exception e) {
            Log.e("ObdeRaCloseReport", e.toString(),e);
        }

        return "";
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        if(response != null && status == ResponseStatus.SUCCESS) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.has("data")) {
                    FiscalReport report = new FiscalReport();
                    report.setPrinterName(printer.getPrinterName());
                    report.setReportType("daily");
                    // App transactions take the terminal id from the requesting device; others use
                    // this app's own terminal id.
                    if(transaction.isAppTransaction()) {
                        report.setTerminalShortId(transaction.getDevice().getTerminalShortId());
                    } else {
                        report.setTerminalShortId(app.getTerminalShortId());
                    }
                    report.persistWithTime(PBLDateUtils.getDate());
                }
                if (postPrintEvent) EventBus.getDefault().post(new RFDPrintEvent(ResponseStatus.SUCCESS));

            } catch (Exception e) {
                Log.e("ObdeRaCloseReport", e.toString(),e);
            }
        }

        // Runs after the report is stored, also for failures and null replies, and before the base
        // completion.
        PBLPrinterUtils.updateFiscalInfo(response, status,app, printer, type, transaction);

        super.onPostExecute(status,response, app, transaction);
    }


    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app,transaction,printer);
        // An unreadable reply is recorded as a failure with an empty response.
        PBLPrinterUtils.updateFiscalInfo("", ResponseStatus.FAILED, app, printer, type, transaction);
    }

    @Override
    public boolean shouldBePrinted() {
        return false;
    }

}
