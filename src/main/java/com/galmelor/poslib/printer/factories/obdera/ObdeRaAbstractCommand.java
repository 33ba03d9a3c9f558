/*
 * Defines the shared behaviour of commands that travel as a JSON message to a URL path supplied by
 * each subclass, instead of as printer bytes. processResponse turns the endpoint's JSON reply into
 * SUCCESS or FAILED, and shouldBePrinted decides whether an "Ok" reply without a printed receipt
 * counts as success. onPostExecute then records fiscal info for a failed command that carries an
 * order. The commands in this package build message in their constructors and override
 * shouldBePrinted, onPostExecute and onUnableToReadResponse as they need.
 */
package com.galmelor.poslib.printer.factories.obdera;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for commands sent to a ObdeRa endpoint as a JSON message rather than raw printer bytes;
 * subclasses supply the URL and message.
 */
public abstract class ObdeRaAbstractCommand extends AbstractCommand {

    protected static final Locale LOCALE = Locale.ENGLISH;

    protected String endpoint;

    public ObdeRaAbstractCommand(Printer printer, OrderPrintType type) {
        super(printer, type);
    }

    public ObdeRaAbstractCommand() {}

    @Override
    public byte[] getBytes() {
        // The content travels in the JSON message, so the byte form is only a single zero byte.
        return new byte[]{(byte) 0x00};
    }

    @Override
    public Printer.Protocol getProtocol() {
        return Printer.Protocol.OBDERA;
    }

    public abstract String getURL();

    @Override
    public long getResponseTimeout() {
        return 100L;
    }

    public boolean hasEnqStatus() {
        return false;
    }

    public boolean isAppConfirmCommand() {
        return false;
    }

    public boolean isTestCommand() {
        return false;
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);

        // Only failed commands that carry an order record fiscal info here; successes are left to
        // the base handling.
        if (status == ResponseStatus.FAILED && order != null) {
            PBLPrinterUtils.updateFiscalInfo(response, order, status, app, printer, type, transaction, false);
        }
    }

    /**
     * A null reply, a parse error, a missing key that gets read, or a status other than "Ok" all
     * end at FAILED, and "Printed" wins before status is read. Example:
     * {"printStatus":"NotPrinted","status":"Ok"} is FAILED here but SUCCESS in a subclass whose
     * shouldBePrinted returns false.
     */
    @Override
    public ResponseStatus processResponse(String response, POSlibApp app) {
        if (response == null) {
            Log.e("RESPONSE", "Empty response");
            return ResponseStatus.FAILED;
        }
        Log.e("RESPONSE", response);
        try {
            JSONObject res = new JSONObject(response);
            String printStatus = res.getString("printStatus");
            if (printStatus.equals("Printed")) {
                return ResponseStatus.SUCCESS;
            } else if (shouldBePrinted() && res.getString("status").equals("Ok")) {
                return ResponseStatus.FAILED;
            } else if (!shouldBePrinted() && res.getString("status").equals("Ok")) {
                return ResponseStatus.SUCCESS;
            }

        } catch (JSONException e) {
            Log.e("ObdeRaCommand", e.toString(),e);
        }

        return ResponseStatus.FAILED;
    }

    public boolean shouldBePrinted() {
        return true;
    }
}
