package com.galmelor.poslib.utils;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.enums.AppBuildType;

/**
 * Logging with the tag taken from the caller: a String is the tag itself, a Class its simple name,
 * any other object the simple name of its class. Extra values are appended to the message.
 */
public class PBLLog {

    public static final String DEV_TAG = "PBLDev";

    public static String tag(Object source) {
        if (source instanceof String) {
            return (String) source;
        }
        if (source instanceof Class) {
            return ((Class<?>) source).getSimpleName();
        }
        return source != null ? source.getClass().getSimpleName() : "PBLLog";
    }

    public static String message(String message, Object... extra) {
        StringBuilder builder = new StringBuilder(String.valueOf(message));
        if (extra != null) {
            for (Object value : extra) {
                builder.append(' ').append(value);
            }
        }
        return builder.toString();
    }

    public static void e(Object source, String message, Object... extra) {
        Log.e(tag(source), message(message, extra));
    }

    public static void e(Object source, Throwable throwable, String message, Object... extra) {
        Log.e(tag(source), message(message, extra), throwable);
    }

    public static void w(Object source, String message, Object... extra) {
        Log.w(tag(source), message(message, extra));
    }

    public static void i(Object source, String message, Object... extra) {
        Log.i(tag(source), message(message, extra));
    }

    /**
     * Logged only by the dev build.
     */
    public static void dev(String message, Object... extra) {
        if (POSlibApp.getBuildType() == AppBuildType.dev) {
            Log.d(DEV_TAG, message(message, extra));
        }
    }
}
