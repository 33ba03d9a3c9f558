/*
 * Static helpers for requests that come in from other apps. They pull parameters out of an
 * incoming Intent, map loosely named keys to ApiParameter entries with typed values, check that a
 * callback activity or URL resolves to something installed, and record which call format was used.
 * getNormalisedParameters stores values through putParameter, so both apply the same type
 * conversion rules.
 */
package com.fenvevo.merchant.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.util.BigDecimalUtils;
import com.fenvevo.merchant.util.Utils;

import java.io.Serializable;
import java.math.BigDecimal;

public class ApiUtils {

    /**
     * For each ApiParameter, the first key in keySet order that has a non-null value and a
     * matching name is converted and stored under the canonical name; later matching keys are
     * ignored even if that conversion stored nothing. Parameters with no matching key are absent
     * from the result.
     */
    public static Bundle getNormalisedParameters(final Bundle parameters) {
        if (parameters == null) {
            throw new IllegalArgumentException("No parameters passed");
        }

        Bundle result = new Bundle();
        for (ApiParameter apiParameters : ApiParameter.values()) {
            for (String key : parameters.keySet()) {
                final Object value = parameters.get(key);
                if (value != null) {
                    if (apiParameters.nameMatches(key)) {
                        putParameter(result, apiParameters, value);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * callback_url copies every query parameter of the intent's data URI as a string; the two
     * activity modes return the extras Bundle itself; any other type yields null, and a null
     * callbackType throws from the string switch.
     */
    public static Bundle getParametersFromIntent(Intent intent, String callbackType) {
        switch (callbackType) {
            case "callback_url":
                Bundle bundle = new Bundle();
                for (String key : Utils.getUriQueryParameterNames(intent.getData())) {
                    bundle.putString(key, intent.getData().getQueryParameter(key));
                }
                return bundle;
            case "activity_for_result":
            case "callback_activity":
                return intent.getExtras();
            default:
                return null;
        }
    }

    /**
     * True only when some installed activity handles an intent whose action is the given string.
     */
    public static boolean isCallbackActivityValid(Context context, final String callbackActivity) {
        if (callbackActivity == null) {
            return false;
        }
        Intent intent = new Intent(callbackActivity);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * True only when an ACTION_VIEW intent for the parsed URL resolves to an activity; null or
     * empty URLs are rejected before parsing.
     */
    public static boolean isCallbackURLValid(Context context, final String callbackURL) {
        if (TextUtils.isEmpty(callbackURL)) {
            return false;
        }
        final Intent checkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(callbackURL));
        return checkIntent.resolveActivity(context.getPackageManager()) != null;
    }


    /**
     * Chooses the conversion by the parameter's declared type. String, Double and BigDecimal
     * values are dropped when conversion gives null or NaN, Serializable is stored only if the
     * value already implements it, and Boolean is always stored with whatever Utils.getBoolean
     * returns; other declared types store nothing.
     */
    public static void putParameter(Bundle postData, ApiParameter parameter, Object value) {
        Class<?> type = parameter.getType();
        if (type == String.class) {
            String s = Utils.getString(value);
            if (s != null) {
                postData.putString(parameter.canonicalName(), s);
            }
        } else if (type == Double.class) {
            double d = Utils.getDouble(value);
            if (!Double.isNaN(d)) {
                postData.putDouble(parameter.canonicalName(), d);
            }
        } else if (type == BigDecimal.class) {
            BigDecimal bd = BigDecimalUtils.getBigDecimal(value);
            if (bd != null) {
                postData.putSerializable(parameter.canonicalName(), bd);
            }
        } else if (type == Serializable.class && value instanceof Serializable) {
            postData.putSerializable(parameter.canonicalName(), (Serializable) value);
        } else if (type == Boolean.class) {
            boolean b = Utils.getBoolean(value);
            postData.putBoolean(parameter.canonicalName(), b);
        }
    }

    /**
     * A callback that starts with the versioned pay scheme reports source plus -1.0; the older
     * scheme or https reports source plus -old; anything else, including null, is only logged. For
     * example, source "url" with an https callback sends url-old.
     */
    public static void reportApiVersion(final EventTracker eventTracker, final Uri callback, final String source) {
        if (callback == null) {
            Log.e("Unknown API version in " + callback);
        } else if (callback.toString().startsWith("sumupmerchant://pay/1.0")) {
            sendApiVersionEvent(eventTracker, source + "-1.0");
        } else if (callback.toString().startsWith("sumup://") || callback.toString().startsWith("https://")) {
            sendApiVersionEvent(eventTracker, source + "-old");
        } else {
            Log.e("Unknown API version in " + callback);
        }
    }

    private static void sendApiVersionEvent(final EventTracker eventTracker, final String action) {
        eventTracker.event("affiliate", "api_version", action);
    }
}
