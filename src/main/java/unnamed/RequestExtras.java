/*
 * Static forwarders to Request.Extras overloads that take an Intent or a Bundle, plus helpers to
 * abort a request and to reach its manager's log. The read methods come in ladders of overloads: a
 * base call, then one that adds a long max, then one that adds a TimeUnit. The toString ladder
 * also has a version that adds a boolean. Each forwarder passes its arguments through unchanged
 * and returns the result as is. No state is kept, so calls may come in any order.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import io.renbeza.client.Logger;
import io.renbeza.client.Request;
import io.renbeza.client.RequestHandlerOnAbort;

import java.util.concurrent.TimeUnit;

public abstract class RequestExtras {

    /**
     * The intent and bundle versions of toString mirror each other, and each step adds one
     * argument.
     */
    public static String intentToString(Intent intent) {
        return Request.Extras.toString(intent);
    }

    public static String intentToStringWithTimeout(Intent intent, long max) {
        return Request.Extras.toString(intent, max);
    }

    public static String intentToStringWithUnit(Intent intent, long max, TimeUnit unit) {
        return Request.Extras.toString(intent, max, unit);
    }

    /**
     * all is the only boolean flag, and only the fullest toString overloads offer it.
     */
    public static String intentToStringFull(Intent intent, long max, TimeUnit unit, boolean all) {
        return Request.Extras.toString(intent, max, unit, all);
    }

    public static String bundleToString(Bundle bundle) {
        return Request.Extras.toString(bundle);
    }

    public static String bundleToStringWithTimeout(Bundle bundle, long max) {
        return Request.Extras.toString(bundle, max);
    }

    public static String bundleToStringWithUnit(Bundle bundle, long max, TimeUnit unit) {
        return Request.Extras.toString(bundle, max, unit);
    }

    public static String bundleToStringFull(Bundle bundle, long max, TimeUnit unit, boolean all) {
        return Request.Extras.toString(bundle, max, unit, all);
    }

    /**
     * Passes null as the third argument, so the three-argument abort is used with no handler.
     */
    public static boolean abortRequest(Request request, int code, String reason) {
        return request.abort(code, reason, null);
    }

    /**
     * If getManager returns null, this throws NullPointerException before getLog runs.
     */
    public static Logger getRequestLog(Request request) {
        return request.getManager().getLog();
    }

    /**
     * Bit 0b10 of defaults swaps reason for null: defaults 2 gives abort(code, null), while 0 or 1
     * keeps the reason. Other bits are ignored. Unlike abortRequest, this calls the two-argument
     * abort.
     */
    public static boolean abortRequestWithDefaults(Request request, int code, String reason, int defaults, Object o) {
        if (o == null) return request.abort(code, (defaults & 0b10) != 0 ? null : reason);
        // Reached only when o is non-null, so abort is never called in that case.
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: abort");
    }

    /**
     * Uses the same bit rule but also passes onAbort through. For example, defaults 3 has bit 0b10
     * set, so reason becomes null.
     */
    public static boolean abortRequestWithHandler(Request request, int code, String reason, RequestHandlerOnAbort onAbort, int defaults, Object o) {
        if (o == null) return request.abort(code, (defaults & 0b10) != 0 ? null : reason, onAbort);
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: abort");
    }

    /**
     * The age methods return the boxed Long from Request.Extras.age as is, with no unboxing here.
     */
    public static Long getIntentAge(Intent intent) {
        return Request.Extras.age(intent);
    }

    public static Long getIntentAgeInUnit(Intent intent, TimeUnit unit) {
        return Request.Extras.age(intent, unit);
    }

    public static Long getBundleAge(Bundle bundle) {
        return Request.Extras.age(bundle);
    }

    public static Long getBundleAgeInUnit(Bundle bundle, TimeUnit unit) {
        return Request.Extras.age(bundle, unit);
    }

    /**
     * The getBundle reads return a PersistableBundle for key, and the intent and bundle sources
     * share the same long and TimeUnit steps.
     */
    public static PersistableBundle getIntentBundle(Intent intent, String key) {
        return Request.Extras.getBundle(intent, key);
    }

    public static PersistableBundle getIntentBundleWithDefault(Intent intent, String key, long max) {
        return Request.Extras.getBundle(intent, key, max);
    }

    public static PersistableBundle getIntentBundleWithDefaultUnit(Intent intent, String key, long max, TimeUnit unit) {
        return Request.Extras.getBundle(intent, key, max, unit);
    }

    public static PersistableBundle getNestedBundle(Bundle bundle, String key) {
        return Request.Extras.getBundle(bundle, key);
    }

    public static PersistableBundle getNestedBundleWithDefault(Bundle bundle, String key, long max) {
        return Request.Extras.getBundle(bundle, key, max);
    }

    public static PersistableBundle getNestedBundleWithDefaultUnit(Bundle bundle, String key, long max, TimeUnit unit) {
        return Request.Extras.getBundle(bundle, key, max, unit);
    }

    /**
     * The getLong reads follow the same ladder, and the result stays a boxed Long that is never
     * unboxed here.
     */
    public static Long getIntentLong(Intent intent, String key) {
        return Request.Extras.getLong(intent, key);
    }

    public static Long getIntentLongWithDefault(Intent intent, String key, long max) {
        return Request.Extras.getLong(intent, key, max);
    }

    public static Long getIntentLongWithDefaultUnit(Intent intent, String key, long max, TimeUnit unit) {
        return Request.Extras.getLong(intent, key, max, unit);
    }

    public static Long getBundleLong(Bundle bundle, String key) {
        return Request.Extras.getLong(bundle, key);
    }

    public static Long getBundleLongWithDefault(Bundle bundle, String key, long max) {
        return Request.Extras.getLong(bundle, key, max);
    }

    public static Long getBundleLongWithDefaultUnit(Bundle bundle, String key, long max, TimeUnit unit) {
        return Request.Extras.getLong(bundle, key, max, unit);
    }

    /**
     * The getString reads follow the same ladder and return the String exactly as Request.Extras
     * gives it.
     */
    public static String getIntentString(Intent intent, String key) {
        return Request.Extras.getString(intent, key);
    }

    public static String getIntentStringWithDefault(Intent intent, String key, long max) {
        return Request.Extras.getString(intent, key, max);
    }

    public static String getIntentStringWithDefaultUnit(Intent intent, String key, long max, TimeUnit unit) {
        return Request.Extras.getString(intent, key, max, unit);
    }

    public static String getBundleString(Bundle bundle, String key) {
        return Request.Extras.getString(bundle, key);
    }

    public static String getBundleStringWithDefault(Bundle bundle, String key, long max) {
        return Request.Extras.getString(bundle, key, max);
    }

    public static String getBundleStringWithDefaultUnit(Bundle bundle, String key, long max, TimeUnit unit) {
        return Request.Extras.getString(bundle, key, max, unit);
    }

}
