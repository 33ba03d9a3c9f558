/*
 * Runs a status probe against the printer's "/info" endpoint with an empty request body. It flags
 * itself as both an app-confirm command and a test command. After the round trip, processResponse
 * decides the outcome. For a localhost printer without PRINTER_RESPONSE mode that has a Sunmi
 * PrinterX attached, it asks the PrinterX query API for the device state. Otherwise it returns
 * SUCCESS without reading the HTTP reply. onPostExecute forwards only failed outcomes to
 * PBLPrinterUtils.updateFiscalInfo.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.sunmi.printerx.api.QueryApi;
import com.sunmi.printerx.enums.Status;

public class ObdeRaPrinterStatusCommand extends ObdeRaAbstractCommand{

    public ObdeRaPrinterStatusCommand(Printer printer, OrderPrintType printType){
        super(printer, printType);

        message = initMessage();
    }

    public ObdeRaPrinterStatusCommand() {}

    @Override
    public boolean isAppConfirmCommand() {
        return true;
    }

    @Override
    public boolean isTestCommand() {
        return true;
    }

    @Override
    public String getURL() {
        return "/info";
    }

    @Override
    public String initMessage() {
        return "";
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);

        // Only a FAILED outcome updates fiscal info here, so a successful probe leaves it
        // untouched.
        if(status == ResponseStatus.FAILED){
            PBLPrinterUtils.updateFiscalInfo(response, status, app, printer, type, transaction);
        }
    }

    @Override
    public ResponseStatus processResponse(String httpResponse, POSlibApp app) {

        // All three conditions must hold for the PrinterX check to run; in every other case the
        // method skips straight to SUCCESS.
        if(printer.isLocalhost() && !printer.supportsMode(Mode.PRINTER_RESPONSE) && app.getSunmiPrinterX() != null) {
            //check on x printer
            try {
                QueryApi queryApi = app.getSunmiPrinterX().queryApi();
                // A null query API skips the check, so the probe counts as successful.
                if (queryApi != null) {
                    Status status = queryApi.getStatus();
                    Log.d("ObdeRaStatusCommand", "PrinterX status: " + status);
                    // OFFLINE and COMM are accepted alongside READY, so only the remaining states
                    // fail the probe.
                    if (status != Status.READY && status != Status.OFFLINE && status != Status.COMM) {
                        return ResponseStatus.FAILED;
                    }
                }
            } catch (Exception e) {
                // An exception from the PrinterX API is logged and swallowed, and the probe falls
                // through to SUCCESS.
                Log.e("ObdeRaStatusCommand", e.toString(), e);
            }
        }

        return ResponseStatus.SUCCESS;
    }
}
