package com.galmelor.poslib.interfaces;

import org.json.JSONObject;

/**
 * Gets the back-end's answer to a request for demo access data.
 */
public interface OnSendRequestToGetDemoAccessDataListener {
    void onGetResponse(JSONObject response);
}
