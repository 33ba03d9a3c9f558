/*
 * Turns the params map of a BistroRequest into a query string on urlBuilder, then sends a GET with
 * the shared headers through the subclass's client.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public abstract class BistroGetRequest extends BistroRequest {
    public BistroGetRequest(String targetAPI, Context activity) {
        super(targetAPI, activity);
    }

    @Override
    public void buildQuery() throws IOException {
        // HashMap iteration has no fixed order, so the URL's parameter order can differ from the
        // order of the addParam calls. Values are URL-encoded as UTF-8 by the shared URLCodec (a
        // space becomes '+'), while keys are appended as they are.
        if (params.size() > 0) {
            int paramCounter = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String pValue = entry.getValue();
                String pKey = entry.getKey();
                // The first pair gets '?' and each later pair '&'; for example a=1 then b=2 gives
                // ?a=1&b=2.
                if (paramCounter == 0) {
                    urlBuilder.append("?").append(pKey).append("=")
                            .append(BistroRequest.encoder.encode(pValue, "utf-8"));
                } else {
                    urlBuilder.append("&").append(pKey).append("=")
                            .append(BistroRequest.encoder.encode(pValue, "utf-8"));
                }
                paramCounter++;
            }
        }
    }

    @Override
    public Response execute() throws Exception {
        // buildQuery appends to urlBuilder on every call, so execute is meant to run once per
        // instance; a second call would add the query again.
        buildQuery();
        Request.Builder reqBuilder = new Request.Builder();
        applyHeaders(reqBuilder);

        return getClient().newCall(
                reqBuilder.url(urlBuilder.toString())
                        .build()).execute();
    }
}
