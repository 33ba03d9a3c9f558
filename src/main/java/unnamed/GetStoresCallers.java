package unnamed;

import io.renbeza.client.CallerCallback;
import io.renbeza.client.config.ConfigManager;
import io.renbeza.client.config.GetStores;

/**
 * Forwards each overload to GetStores.Caller; the boolean result is passed back unchanged from
 * that caller.
 */
public abstract class GetStoresCallers {
    static {
        GetStores.Caller caller = GetStores.caller;
    }

    public static boolean callStores(ConfigManager configManager, CallerCallback callerCallback) {
        return GetStores.Caller.call(configManager, callerCallback);
    }

    /**
     * The overloads differ only in how many optional arguments are forwarded: query, then linked, then
     * request code.
     */
    public static boolean callStoresWithKey(ConfigManager configManager, String query, CallerCallback callerCallback) {
        return GetStores.Caller.call(configManager, query, callerCallback);
    }

    public static boolean callStoresWithKeyFlag(ConfigManager configManager, String query, Boolean linked, CallerCallback callerCallback) {
        return GetStores.Caller.call(configManager, query, linked, callerCallback);
    }

    public static boolean callStoresWithKeyFlagLimit(ConfigManager configManager, String query, Boolean linked, Long requestCode, CallerCallback callerCallback) {
        // Boolean and Long are boxed, so null can be passed through as-is.
        return GetStores.Caller.call(configManager, query, linked, requestCode, callerCallback);
    }

    public static String readName(GetStores getStores) {
        // Always null, so callers must handle a missing name.
        return null;
    }

    public static Boolean readFlag(GetStores getStores) {
        // Always null rather than false; unboxing the result throws NullPointerException.
        return null;
    }

    public static void noOpStart() {
    }

    public static void noOpStop() {
    }
}
