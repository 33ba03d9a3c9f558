/*
 * Base class for commands sent to an ASPA printer as JSON messages addressed by a path. Subclasses
 * set endpoint and build message through generateMessage, and this class supplies the URL,
 * protocol, timeout and reply parsing. The reply text decides the status. A failed reply for an
 * order is passed to the fiscal-info update after the base post-execute step.
 */
package com.galmelor.poslib.printer.factories.aspa;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.ASPACommandFactory;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ASPAAbstractCommand extends AbstractCommand {

    /**
     * Path segment appended by getURL; each subclass constructor shown sets it before building the
     * message.
     */
    protected String endpoint;
    protected static final Locale LOCALE = new Locale("en");

    public ASPAAbstractCommand() {}

    public ASPAAbstractCommand(Printer p, OrderPrintType aType) {
        super(p, aType);
    }

    /**
     * Builds {"cmd": code, "parameter": parameter}. If a put throws, the error is logged and the
     * object is serialized with whatever keys were already added.
     */
    public String generateMessage(int code, String parameter) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", code);
            json.put("parameter", parameter);
        } catch (JSONException e) {
            Log.e(this.getClass().getSimpleName(), e.toString(), e);
        }
        return json.toString();
    }

    @Override
    public byte[] getBytes() {
        return new byte[1];
    }

    @Override
    public Printer.Protocol getProtocol() {
        return Printer.Protocol.ASPA;
    }

    public String getURL() {
        return "/json/fp550/"+endpoint;
    }

    @Override
    public long getResponseTimeout() {
        // The report commands override this with 600.
        return 100l;
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(responseStatus, response, app, transaction);

        // Only failures on an order reach the fiscal-info update, with false as its last argument;
        // successes are left to the base class.
        if (responseStatus == ResponseStatus.FAILED && this.order != null) {
            PBLPrinterUtils.updateFiscalInfo(response, this.order, responseStatus, app, this.printer, this.type, transaction, false);
        }
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp app) {
        // Despite the name, true means a reply arrived without a ":\"NO" marker. A null reply or a
        // NO reply falls to the else branch.
        boolean isErrorMsg = response != null && !response.contains(":\"NO");
        if (isErrorMsg) {
            // ErrMsg
            if (response.contains(":\"ER")) {
                Log.e("RESPONSE", response);
                return ResponseStatus.FAILED;
            } else {
                Log.e("RESPONSE", ""+response);
                return ResponseStatus.SUCCESS;
            }
        } else {
            // Clears the factory-wide connection flag read across ASPA commands, then reports
            // failure.
            ASPACommandFactory.CONNECTED = false;
            Log.e("RESPONSE", ""+response);
            return ResponseStatus.FAILED;
        }
    }

    @Override
    public boolean hasEnqStatus() {
        return false;
    }
}
