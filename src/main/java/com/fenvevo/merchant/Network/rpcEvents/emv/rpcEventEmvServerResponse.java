/*
 * Wraps a JSON-RPC reply from the server during an EMV card flow and reads its fields on demand by
 * dotted paths under "result", so each getter re-reads the wrapped JSONObject and nothing is
 * cached. The reader getters turn the arrays and objects under result.reader into Java lists,
 * logging and skipping any entry that fails to parse. The result-level getters check isError()
 * first and return null for an error reply. The transaction and notification screens are read as
 * strings and handed to the shared parser from JsonHelperFactory. The screen checks scan
 * result.screens for a type name, ignoring case.
 */
package com.fenvevo.merchant.Network.rpcEvents.emv;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.Models.Transaction;
import com.fenvevo.merchant.Network.json.JsonHelperFactory;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventTransactionInfo;
import com.fenvevo.merchant.jsonRpcUtilities.jsonUtil;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.readerlib.pinplus.model.UnprotectedCommand;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class rpcEventEmvServerResponse extends rpcEvent implements rpcEventTransactionInfo {

    public rpcEventEmvServerResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Returns whatever jsonUtil gives for result.reader.leave_protected_session, with no isError()
     * check.
     */
    public String getLeaveProtectedModeCommand() {
        return jsonUtil.getString(jsonObject(), "result.reader.leave_protected_session");
    }

    /**
     * Collects result.reader.requests in array order; an element that JSONArray.getString rejects
     * is logged and left out, so the list can be shorter than the array.
     */
    public List<String> getReaderRequests() {
        final JSONArray requests = jsonUtil.getArrayObject(jsonObject(), "result.reader.requests");
        final List<String> result = new ArrayList<>();
        for (int i = 0; i < requests.length(); i++) {
            try {
                result.add(requests.getString(i));
            } catch (final JSONException e) {
                Log.e("JSONException when parsing requests for the reader: ", e);
            }
        }
        return result;
    }

    /**
     * Same pattern for result.reader.sdk_timeouts: elements that getInt cannot convert are logged
     * and dropped, so [500, "x", 2000] yields [500, 2000].
     */
    public List<Integer> getReaderTimeouts() {
        final JSONArray timeoutList = jsonUtil.getArrayObject(jsonObject(), "result.reader.sdk_timeouts");
        final List<Integer> result = new ArrayList<>();
        for (int i = 0; i < timeoutList.length(); i++) {
            try {
                result.add(timeoutList.getInt(i));
            } catch (final JSONException e) {
                Log.e("JSONException when parsing timeouts for the reader: ", e);
            }
        }
        return result;
    }

    /**
     * Looks up one entry per UnprotectedCommand.Type, keyed by the type's text, so the list
     * follows the enum order and holds at most one command per type; types whose key is absent are
     * skipped.
     */
    public List<UnprotectedCommand> getReaderUnprotectedCommands() {
        final JSONObject unprotectedCommands = jsonUtil.getJSONObject(jsonObject(), "result.reader.unprotected_cmds");
        final List<UnprotectedCommand> commandList = new ArrayList<>();
        for (final UnprotectedCommand.Type type : UnprotectedCommand.Type.values()) {
            final JSONObject json = jsonUtil.getJSONObject(unprotectedCommands, type.getText());
            if (json != null) {
                UnprotectedCommand command = null;
                try {
                    // Both cmd and app_timeout must be present and well typed; otherwise the
                    // constructor is never reached, command stays null and that type is left out.
                    command = new UnprotectedCommand(type, json.getString("cmd"), json.getInt("app_timeout"));
                } catch (final JSONException e) {
                    Log.e("Exception during json parsing", e);
                }
                if (command != null) {
                    commandList.add(command);
                }
            }
        }
        return commandList;
    }

    /**
     * Null for an error reply; otherwise the action string, or null when the result has no action.
     */
    public String getResultAction() {
        if (!isError()) {
            return jsonUtil.getString(getResultObject(), "action", null);
        }
        return null;
    }

    @Override
    public Transaction getTransaction() {
        if (isError()) {
            return null;
        }

        // The empty default lets a missing transaction fall into the same null return as an empty
        // one.
        String transactionJson = jsonUtil.getString(getResultObject(), "transaction", "");

        if (TextUtils.isEmpty(transactionJson)) {
            return null;
        }

        try {
            // Parse failures are logged, not thrown, so callers get null for an error reply, an
            // absent transaction and an unparsable one alike.
            return JsonHelperFactory.getParser().parseModel(transactionJson, Transaction.class);
        } catch (JsonParsingException e) {
            Log.e("Unable to parse transaction object from " + getClass().getCanonicalName() + "event", e);
        }
        return null;
    }

    public String getTransactionMessageKey() {
        // The path is relative to the result object, i.e. result.reader.transaction_message_key;
        // null when absent.
        return jsonUtil.getString(getResultObject(), "reader.transaction_message_key", null);
    }

    public String getTxId() {
        return jsonUtil.getString(jsonObject(), "result.tx_id");
    }

    /**
     * Null either when result.notification_screens yields no string or when that string cannot be
     * parsed into Screen models, so callers cannot tell the two apart.
     */
    @Nullable
    public List<Screen> getUnsolicitedMessageScreens() {
        final String jsonListString = jsonUtil.getString(jsonObject(), "result.notification_screens");
        if (jsonListString == null) {
            return null;
        }
        try {
            return JsonHelperFactory.getParser().parseModelList(jsonListString, Screen[].class);
        } catch (final JsonParsingException e) {
            Log.e("Exception during json parsing", e);
        }
        return null;
    }

    /**
     * Scans result.screens for an entry whose type equals SIGNATURE, ignoring case, and returns at
     * the first match; an entry that is not a JSON object raises IllegalStateException here,
     * whereas hasTransactionProgressScreen logs it and moves on.
     */
    public boolean hasSignatureScreen() {
        if (hasScreens()) {
            JSONArray screens = jsonUtil.getArrayObject(getResultObject(), "screens");
            for (int i = 0; i < screens.length(); i++) {
                try {
                    String type = jsonUtil.getString(screens.getJSONObject(i), "type", "");
                    if (type.equalsIgnoreCase(Screen.Type.SIGNATURE.name())) {
                        return true;
                    }
                } catch (JSONException jex) {
                    throw new IllegalStateException("Can not parse the list" + jex);
                }
            }
        }
        return false;
    }

    /**
     * Same scan for TRANSACTION_PROGRESS; an entry that is not an object is logged and skipped, so
     * later entries are still checked.
     */
    public boolean hasTransactionProgressScreen() {
        if (hasScreens()) {
            JSONArray screens = jsonUtil.getArrayObject(getResultObject(), "screens");
            for (int i = 0; i < screens.length(); i++) {
                try {
                    String type = jsonUtil.getString(screens.getJSONObject(i), "type", "");
                    if (type.equalsIgnoreCase(Screen.Type.TRANSACTION_PROGRESS.name())) {
                        return true;
                    }
                } catch (final JSONException e) {
                    Log.e("JsonException when parsing screens list ", e);
                }
            }
        }
        return false;
    }

    /**
     * Summarises the reply by tx id, message key and action; the action prints as null for an
     * error reply.
     */
    @Override
    public String toString() {
        return "rpcEventEmvServerResponse { " +
                "tx_id: " + getTxId() + ", " +
                "transaction_message_key: " + getTransactionMessageKey() + ", " +
                "action: " + getResultAction() +
                "}";
    }

}
