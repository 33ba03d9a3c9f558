/*
 * Answers settings for a group: timeout and isAllowed read the level from the group's c, while the
 * other getters return fixed values such as null, 1 or Locale.US.
 */
package unnamed;

import android.app.Application;

import io.renbeza.client.meta.logging2.i;
import io.renbeza.client.meta.logging2.p;

import java.util.Locale;
import java.util.Map;

import kotlin.jvm.functions.Function2;

public abstract class MetaExtensions {
    public static Function2 configSupplier(p group) {
        return null;
    }

    public static i config(p group) {
        return null;
    }

    public static Application application(p group) {
        return null;
    }

    public static Map options(p group) {
        return null;
    }

    public static Integer timeout(p group) {
        // A group without a level gives a null timeout rather than a default.
        i level = group.c();
        if (level != null) {
            return level.c();
        }
        return null;
    }

    public static Integer minVersion(p group) {
        return 1;
    }

    public static Locale locale(p group) {
        return Locale.US;
    }

    public static Object service(p group, Class type) {
        return null;
    }

    // Falls back to the given level when the group has none of its own.
    public static boolean isAllowed(p group, int value, i fallback) {
        // If both the group's level and fallback are null, the call on a throws
        // NullPointerException.
        i level = group.c();
        return (level != null ? level : fallback).a(value);
    }
}
