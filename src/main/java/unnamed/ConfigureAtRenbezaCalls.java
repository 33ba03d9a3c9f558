/*
 * Static entry points that forward configuration requests to ConfigureAtRenbeza.Caller.call, one
 * per overload, and return the Request it gives back unchanged. Arguments keep their order;
 * describe always returns null, and init does nothing.
 */
package unnamed;

import io.renbeza.client.CallerCallback;
import io.renbeza.client.Request;
import io.renbeza.client.config.ConfigManager;
import io.renbeza.client.config.ConfigureAtRenbeza;

import java.util.Locale;

public abstract class ConfigureAtRenbezaCalls {
    static {
        // Reading this static field forces ConfigureAtRenbeza to be initialized when this class
        // is.
        ConfigureAtRenbeza.Caller caller = ConfigureAtRenbeza.Caller;
    }

    public static String describe(ConfigureAtRenbeza configureAtRenbeza) {
        return null;
    }

    public static Request callBasic(ConfigManager configManager, CallerCallback callerCallback) {
        return ConfigureAtRenbeza.Caller.call(configManager, callerCallback);
    }

    /**
     * The declared parameter types fix which call overload is chosen, even when the caller passes
     * null for locale, process or requestCode.
     */
    public static Request callWithLocale(ConfigManager configManager, Locale locale, CallerCallback callerCallback) {
        return ConfigureAtRenbeza.Caller.call(configManager, locale, callerCallback);
    }

    public static Request callWithLocaleFlag(ConfigManager configManager, Locale locale, Boolean process, CallerCallback callerCallback) {
        return ConfigureAtRenbeza.Caller.call(configManager, locale, process, callerCallback);
    }

    public static Request callWithLocaleFlagLong(ConfigManager configManager, Locale locale, Boolean process, Long requestCode, CallerCallback callerCallback) {
        return ConfigureAtRenbeza.Caller.call(configManager, locale, process, requestCode, callerCallback);
    }

    public static void init() {
    }
}
