/*
 * Sends the params of a BistroRequest as a form-encoded PUT body. Both constructors add version,
 * time and lang; the one taking apiUrl skips getAPIUrl for the base. execute first builds the body
 * from params, then applies the headers and issues a blocking PUT to the URL in urlBuilder.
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

public abstract class BistroPutRequest extends BistroRequest implements Constants {

    public BistroPutRequest(String targetAPI, Context context) {
        super(targetAPI, context);
        addParam("version", ((OnGetAppListener)context).getApp().getAppVersionNumber());
        addParam("time", JSONParser.formatISODate(new Date()));
        addParam("lang", PBLStringUtils.getDeviceLang());
    }

    /**
     * Filled by buildQuery and null until it has run; execute always calls buildQuery first.
     */
    public RequestBody body;

    @Override
    public void buildQuery() {
        // The constructors always add three entries, so this branch runs and body is assigned.
        if (params.size() > 0) {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String pValue = entry.getValue();
                String pKey = entry.getKey();
                // Unlike the POST variant, nulls are not filtered here; FormBody.Builder.add
                // throws NullPointerException on a null name or value, so every value given to
                // addParam must be non-null.
                bodyBuilder.add(pKey, pValue);
            }
            body = bodyBuilder.build();
        }
    }

    /**
     * The given apiUrl becomes the base, and getAPIUrl is not consulted for this instance.
     */
    public BistroPutRequest(String targetAPI, Context context, String apiUrl) {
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
                        .put(body)
                        .build()).execute();
    }

    @Override
    public String getAPIUrl() {
        // Base URL used by the two-argument constructor: the PBLPreferencesUtils value, or the
        // production host when none is stored.
        return PBLPreferencesUtils.getURLServer("https://api.restaurant-pos.example");
    }
}
