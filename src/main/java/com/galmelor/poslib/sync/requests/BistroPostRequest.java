/*
 * Sends the params of a BistroRequest as a form-encoded POST body. Both constructors add version,
 * time and lang; the three-argument one takes the base URL from its caller instead of calling
 * getAPIUrl. execute builds the body, applies the headers and posts to urlBuilder in one blocking
 * call.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.interfaces.OnGetAppListener;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Date;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class BistroPostRequest extends BistroRequest implements Constants {
    public BistroPostRequest(String targetAPI, Context context) {
        super(targetAPI, context);
        addParam("version", ((OnGetAppListener)context).getApp().getAppVersionNumber());
        addParam("time", JSONParser.formatISODate(new Date()));
        addParam("lang", PBLStringUtils.getDeviceLang());
    }

    /**
     * Assigned by buildQuery and null until it runs.
     */
    public RequestBody body;

    @Override
    public void buildQuery() {
        // The constructors always put three entries, so params is non-empty here and body is
        // assigned before execute posts it.
        if (params.size() > 0) {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String pValue = entry.getValue();
                String pKey = entry.getKey();
                // An entry with a null key or value is left out of the body instead of being
                // passed to FormBody.Builder.
                if (pValue != null && pKey != null) {
                    bodyBuilder.add(pKey, pValue);
                }
            }
            body = bodyBuilder.build();
        }
    }

    /**
     * apiUrl replaces getAPIUrl() as the base, so no override of getAPIUrl affects the URL of a
     * request built this way.
     */
    public BistroPostRequest(String targetAPI, Context context, String apiUrl) {
        super(targetAPI, context, apiUrl);
        addParam("version", ((OnGetAppListener)context).getApp().getAppVersionNumber());
        addParam("time", JSONParser.formatISODate(new Date()));
        addParam("lang", PBLStringUtils.getDeviceLang());
    }

    @Override
    public Response execute() throws Exception {
        buildQuery();

        Request.Builder reqBuilder = new Request.Builder();
        applyHeaders(reqBuilder);

        return getClient().newCall(
                reqBuilder.url(urlBuilder.toString())
                        .post(body)
                        .build()).execute();
    }

    @Override
    public String getAPIUrl() {
        // Default base URL: the value from PBLPreferencesUtils, with the production host as
        // fallback. Only the two-argument constructor uses it, through the BistroRequest
        // constructor.
        return PBLPreferencesUtils.getURLServer("https://api.restaurant-pos.example");
    }
}
