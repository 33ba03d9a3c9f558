/*
 * Holds the state every server request shares: base URL plus path in urlBuilder, a params map,
 * extra headers and timeouts, while subclasses choose the HTTP method, client and base URL.
 * Callers use getResponseObject, which runs the subclass's execute, rejects non-2xx codes and
 * parses the body as JSON. Parsing also samples the server_time field to keep the device-to-server
 * clock offset in PBLDateUtils up to date. When that offset exceeds 15 minutes, it starts a
 * repeating wrong-time alert on the main thread.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.sync.BistroService;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.codec.net.URLCodec;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BistroRequest implements Constants {
    /**
     * Static and volatile, so only one alert loop at a time runs across all requests. It is
     * cleared when the loop finds the clock back in range or when the context cannot show the
     * alert.
     */
    public static volatile boolean alertShown = false;
    public Handler handler;
    public Runnable timeCheckTask;
    protected final Context context;
    protected URL url;
    protected HashMap<String,String> params;
    public HashMap extraHeaders;
    public StringBuilder urlBuilder;
    /**
     * Starts at 11 so the first response carrying server_time updates the offset. After a sync it
     * resets to 0 and rises by one per later parse, so the earliest next sync is the 12th parse
     * after it.
     */
    protected static int counter = 11;
    public static URLCodec encoder = new URLCodec("utf-8");

    public BistroRequest(String targetAPI, Context context){
        this.context = context;
        urlBuilder = new StringBuilder();
        // getAPIUrl() is called inside the superclass constructor, so an override must not rely on
        // subclass instance fields, which are not yet initialised.
        urlBuilder.append(getAPIUrl()).append("/").append(targetAPI);
        extraHeaders = new HashMap();
        params = new HashMap();
    }

    public BistroRequest(String targetAPI, Context context, String apiUrl){
        this.context = context;
        urlBuilder = new StringBuilder();
        urlBuilder.append(apiUrl).append("/").append(targetAPI);
        extraHeaders = new HashMap();
        params = new HashMap();
    }
    
    /**
     * A repeated key replaces its earlier value.
     */
    public void addParam(String pKey, String pValue) {
        params.put(pKey, pValue);
    }

    public abstract void buildQuery() throws IOException;

    public void applyHeaders(Request.Builder builder) {
        // addHeader appends rather than replaces, so an extra User-Agent entry would be sent as a
        // second header next to the device model.
        builder.addHeader("User-Agent", android.os.Build.MODEL);
        for (Map.Entry<String, String> extraHeader : ((HashMap<String, String>)extraHeaders).entrySet()) {
            builder.addHeader(extraHeader.getKey(), extraHeader.getValue());
        }
    }

    public JSONObject getResponseObject() throws Exception {
        Response response = execute();

        JSONObject Jobject = new JSONObject();

        // Any status outside 200–299 closes the response and throws, for example "invalid response
        // code: 404 (Not Found)".
        if (response != null && !response.isSuccessful()) {
            response.close();
            throw new IOException(String.format(Locale.ENGLISH,"invalid response code: %d (%s)", response.code(), response.message()));
        }
        // If the response or its body is null, an empty JSONObject is returned; an empty body
        // string instead makes the JSONObject constructor throw JSONException.
        if (response != null && response.body() != null) {
            Jobject = parseServerResponse(response.body().string());
        }
        
        if (response != null) {
            response.close();
        }
        return Jobject;
    }

    public final JSONObject parseServerResponse(String result) throws JSONException {
        JSONObject Jobject = null;
        try {
            Jobject = new JSONObject(result);
            try {
                // Errors in this block are only logged, so a bad server_time never fails the
                // request; a JSONException from parsing result itself still reaches the caller.
                if (counter > 10 && Jobject.has("server_time")) {
                    Date serverTime = JSONParser.parseZuluDateTime(Jobject.getString("server_time"));
                    Date deviceTime = new Date();
                    // Positive when the server is ahead: server 12:20:00 against device 12:00:00
                    // gives 1200000 ms, past the 900000 ms (15 min) limit.
                    long offset = serverTime.getTime() - deviceTime.getTime();
                    counter = 0;
                    PBLDateUtils.setDeviceServerOffset(offset);

                    // offset above 15 minutes
                    if (Math.abs(offset) > 900000L && !alertShown) {
                        alertShown = true;
                        if (handler == null) {
                            handler = new Handler(Looper.getMainLooper());
                        }
                        // The task rereads the stored offset, which later syncs may have changed.
                        // While it stays above 15 minutes, the task asks the app to show the
                        // wrong-time alert and reposts itself after 21600000 ms (6 hours). It
                        // stops once the offset is back in range, or when the context is neither a
                        // BistroService nor a POSlibApp.
                        timeCheckTask = new Runnable() {
                            @Override
                            public void run() {
                                if (Math.abs(PBLDateUtils.getDeviceServerOffset()) > 900000L) {
                                    alertShown = true;
                                    // re-check every 6 hours
                                    if (context instanceof BistroService) {
                                        ((BistroService)context).getApp().runWrongTimeAlert(true);
                                        handler.postDelayed(timeCheckTask, 21600000L);
                                    } else if (context instanceof POSlibApp) {
                                        ((POSlibApp)context).runWrongTimeAlert(true);
                                        handler.postDelayed(timeCheckTask, 21600000L);
                                    } else {
                                        alertShown = false;
                                        return;
                                    }
                                } else {
                                    alertShown = false;
                                }
                            }
                        };
                        handler.post(timeCheckTask);
                    }
                } else {
                    counter++;
                }
            } catch (Exception exc) {
                Log.e("server time", "error on retrieving server time");
            }
            return Jobject;
        } catch (Exception exc) {
            throw exc;
        }
    }

    public Context getContext() {
        return context;
    }
    public abstract Response execute() throws Exception;

    public abstract OkHttpClient getClient();

    public abstract String getAPIUrl();

    /**
     * The default read timeout is 110 s and the default connect timeout 10 s, both in ms;
     * subclasses override them when building their own clients.
     */
    public int getReadTimeout() {
        return 110000;
    }

    public int getTimeout() {
        return 10000;
    }
}
