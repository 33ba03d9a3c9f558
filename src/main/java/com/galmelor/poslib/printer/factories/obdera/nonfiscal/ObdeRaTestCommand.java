/*
 * Probes a printer address by sending an empty request to "/info" and treats a JSON reply carrying
 * deviceFiscalId as proof that a device answered. On success it reports the printer's address,
 * protocol and fiscal id through PBLPrinterUtils.sendFoundedPrinter, passing notifyOnFound along.
 * Empty, unparsable or id-less replies give UNKNOWN rather than FAILED.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import org.json.JSONObject;

public class ObdeRaTestCommand extends ObdeRaAbstractCommand {
    public static final String DEVICE_FISCAL_ID = "deviceFiscalId";

    public boolean notifyOnFound;

    public ObdeRaTestCommand(Printer printer, boolean notifyOnFound){
        super(printer, OrderPrintType.other);
        // initMessage reads no fields, so assigning notifyOnFound after it is harmless.
        message = initMessage();

        this.notifyOnFound = notifyOnFound;
    }

    public ObdeRaTestCommand() {}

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
    public ResponseStatus processResponse(String httpResponse, POSlibApp app) {
        // An empty or null reply is UNKNOWN without attempting to parse it.
        if(TextUtils.isEmpty(httpResponse)){
            return ResponseStatus.UNKNOWN;
        }

        try{
            JSONObject jsonResponse = new JSONObject(httpResponse);

            Log.e("ObdeRaTestCommand", jsonResponse.toString());

            // Only the key's presence decides success; all other fields in the reply are ignored.
            if(jsonResponse.has(DEVICE_FISCAL_ID)){
                PBLPrinterUtils.sendFoundedPrinter(app, printer.getDeviceAddress(), printer.getProtocol(), jsonResponse.getString(DEVICE_FISCAL_ID), notifyOnFound);

                return ResponseStatus.SUCCESS;
            }
        }catch (Exception e){
            // A parse error is logged and falls through to UNKNOWN.
            Log.e("ObdeRaTestCommand", e.toString(), e);
        }

        return ResponseStatus.UNKNOWN;
    }
}
