/*
 * Builds the POST that ties this terminal to a location, sending the user's credentials, the
 * location id, an optional source and a description of the device. buildDeviceInfo gathers that
 * description into a JSON string from Android display metrics and configuration; it is static, so
 * it can be called without a request. As in the other request classes, one HTTP client per class
 * is created lazily with a 10 s connect limit and a 20 s read limit.
 */
package com.galmelor.poslib.sync.requests.login;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.sync.requests.BistroPostRequest;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.UserCredentials;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * A request object that encapsulates the API for anchoring a terminal to a location.
 */
public class AnchorTerminalRequest extends BistroPostRequest {

    public static OkHttpClient httpClient;

    /**
     * Creates request object to anchor the terminal.
     * @param credentials User credentials.
     * @param location Location to anchor the terminal to.
     * @param source Source bean as enumeration. Could be null.
     * @param context Application context.
     */
    public AnchorTerminalRequest(UserCredentials credentials, Location location, PushableAbstractBean.Source source, Context context) {
        super("api/anchor_terminal", context);
        addParam("user_id", credentials.getUserId());
        addParam("grant_key", credentials.getGrantKey());
        addParam("client_id", credentials.getClientId());
        addParam("client_secret", credentials.getClientSecret());
        // location.getId() must be non-null, since toString is called on it.
        addParam("location_id", location.getId().toString());
        // The source parameter is left out when source is null; otherwise the enum constant's name
        // is sent.
        if(source != null) addParam("source", source.name());

        addParam("producer_name", Build.MANUFACTURER);
        addParam("device_name", Build.MODEL);
        addParam("device_info", buildDeviceInfo(context));
    }

    /**
     * Each group of keys sits in its own try block, so a failure drops only the rest of that
     * group. Keys already put stay, and the other groups still run. If every group fails, the
     * result is "{}".
     */
    public static String buildDeviceInfo(Context context){
        JSONObject json = new JSONObject();

        //api level
        try {
            json.put("api_level", PBLUtils.getAPILevel());
        } catch (Exception e) {
            Log.d("CashDesk", "cannot obtain api level", e);
        }

        //time zone
        try {
            json.put("time_zone",PBLDateUtils.getTimeZone());
        } catch (Exception e) {
            Log.d("CashDesk", "cannot obtain time zone", e);
        }

        // screen info
        try {
            // The values come from the current resources, so they reflect the orientation and
            // configuration at the moment of the call.
            DisplayMetrics display = context.getResources().getDisplayMetrics();
            json.put("density", display.density);
            json.put("densityDpi", display.densityDpi);
            json.put("heightPixels", display.heightPixels);
            json.put("widthPixels", display.widthPixels);
            json.put("scaledDensity", display.scaledDensity);
            json.put("xdpi", display.xdpi);
            json.put("ydpi", display.ydpi);
        } catch (Exception e) {
            Log.d("CashDesk", "cannot obtain time zone", e);
        }

        // locale and inputs
        try {
            Configuration config = context.getResources().getConfiguration();
            json.put("keyboard", config.keyboard);
            json.put("fontScale", config.fontScale);
            json.put("hardKeyboardHidden", config.hardKeyboardHidden);
            json.put("keyboardHidden", config.keyboardHidden);
            json.put("navigation", config.navigation);
            json.put("navigationHidden", config.navigationHidden);
            json.put("locale_display_country", config.locale.getCountry());
            json.put("locale_display_language", config.locale.getDisplayLanguage());
            json.put("locale_display_name", config.locale.getDisplayName());
            json.put("locale_language", config.locale.getLanguage());
            // getISO3Country and getISO3Language throw MissingResourceException for a locale
            // without a three-letter code; then this key and every later key in this block are
            // missing.
            json.put("locale_iso3_country", config.locale.getISO3Country());
            json.put("locale_ios3_language", config.locale.getISO3Language());
            json.put("screenHeightDp", config.screenHeightDp);
            json.put("screenWidthDp", config.screenWidthDp);
            json.put("orientation", config.orientation);
            // JSONObject.put replaces an existing key, so this second write of navigationHidden
            // still leaves a single entry.
            json.put("navigationHidden", config.navigationHidden);
            json.put("screenLayout", config.screenLayout);
            json.put("uiMode", config.uiMode);
        } catch (Exception e) {
            Log.d("CashDesk", "cannot obtain time zone", e);
        }
        return json.toString();
    }
    @Override
    public int getReadTimeout() {
        return 20000; // 20s
    }

    @Override
    public int getTimeout() {
        return 10000; // 10s
    }

    @Override
    public OkHttpClient getClient() {
        // The timeouts are read only when the client is first built; after that, every instance of
        // this class reuses the same client.
        if (httpClient == null) httpClient = new OkHttpClient.Builder()
                .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                .build();
        return httpClient;
    }

}
