/*
 * Requests capabilities through GetCapabilities.Caller, with or without a request code, returning
 * what the caller reports.
 */
package unnamed;

import io.renbeza.client.CallerCallback;
import io.renbeza.client.config.ConfigManager;
import io.renbeza.client.config.GetCapabilities;

public abstract class GetCapabilitiesCalls {

    static {
        // Reading the static Caller field makes the JVM initialize GetCapabilities when this class
        // initializes.
        GetCapabilities.Caller caller = GetCapabilities.Caller;
    }

    public static boolean getCapabilities(ConfigManager cm, CallerCallback callback) {
        return GetCapabilities.Caller.call(cm, callback);
    }

    public static boolean getCapabilities(ConfigManager cm, Long requestCode, CallerCallback callback) {
        return GetCapabilities.Caller.call(cm, requestCode, callback);
    }
}
