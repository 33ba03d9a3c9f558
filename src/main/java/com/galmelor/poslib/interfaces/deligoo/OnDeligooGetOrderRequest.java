package com.galmelor.poslib.interfaces.deligoo;

import org.json.JSONObject;

/**
 * Result of reading a Deligoo delivery.
 */
public interface OnDeligooGetOrderRequest {
    void onDeligooGetOrder(JSONObject order);

    void onDeligooGetOrderError(String error);

    void onDeligooGetOrderFailed();
}
