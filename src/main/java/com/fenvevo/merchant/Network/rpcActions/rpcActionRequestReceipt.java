/*
 * Builds a receipt request for a transaction code, sending an email, an optional phone number and
 * any extra params, and parses the response as rpcEventRequestReceipt.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Network.rpcEvents.rpcEventRequestReceipt;

import java.util.Map;

public class rpcActionRequestReceipt extends rpcAction {
    private static final String COMMAND = "requestReceipt";

    public rpcActionRequestReceipt(Map<String, Object> params, String transactionCode, String email, String phoneNumber) {
        super(COMMAND, "payment");
        addKV("transaction_code", transactionCode);
        // Email is added even when null, whereas the phone number is omitted when null.
        addKV("email", email);
        if (phoneNumber != null) {
            addKV("phone", phoneNumber);
        }
        addParams(params);
    }

    @Override
    public Class getEventClass() {
        return rpcEventRequestReceipt.class;
    }

    private void addParams(Map<String, Object> params) {
        // Extra params are added after the fixed keys; a null map adds nothing.
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                addKV(entry.getKey(), entry.getValue());
            }
        }
    }
}
