package unnamed;

import io.renbeza.client.CallerCallback;
import io.renbeza.client.Request;
import io.renbeza.client.config.ConfigManager;
import io.renbeza.client.config.LoginAtRenbeza;

import java.util.Locale;

/**
 * Helpers to provide defaults for invocation of {@link LoginAtRenbeza}.
 */
public abstract class LoginCallers {

    static {
        // Reads the Caller companion only for its side effect of loading the class.
        LoginAtRenbeza.Caller caller = LoginAtRenbeza.Caller;
    }

    /**
     * Always returns {@code false}.
     */
    public static boolean isLoggedIn(LoginAtRenbeza login) {
        // The login argument is ignored; this never reports a logged-in state.
        return false;
    }

    /**
     * Invoke Renbeza to log in via {@link LoginAtRenbeza.Caller}.
     */
    public static Request login(ConfigManager config, CallerCallback callback) {
        // Simplest overload; the caller supplies its defaults for the omitted options.
        return LoginAtRenbeza.Caller.call(config, callback);
    }

    /**
     * Invoke Renbeza to log in via {@link LoginAtRenbeza.Caller}.
     */
    public static Request loginWithFlag(ConfigManager config, boolean force, CallerCallback callback) {
        // Adds the force flag; locale and other options keep the caller defaults.
        return LoginAtRenbeza.Caller.call(config, force, callback);
    }

    /**
     * Invoke Renbeza to log in via {@link LoginAtRenbeza.Caller}.
     */
    public static Request loginWithLocale(ConfigManager config, boolean force, Locale locale, CallerCallback callback) {
        // Adds a locale to the force flag.
        return LoginAtRenbeza.Caller.call(config, force, locale, callback);
    }

    /**
     * Invoke Renbeza to log in via {@link LoginAtRenbeza.Caller}.
     */
    public static Request loginWithLocaleFlag(ConfigManager config, boolean force, Locale locale, Boolean process, CallerCallback callback) {
        // process is boxed, so null is passed on.
        return LoginAtRenbeza.Caller.call(config, force, locale, process, callback);
    }

    /**
     * Invoke Renbeza to log in via {@link LoginAtRenbeza.Caller}.
     */
    public static Request loginWithLimit(ConfigManager config, boolean force, Locale locale, Boolean process, Long requestCode, CallerCallback callback) {
        // Passes every option; requestCode and process may be null.
        return LoginAtRenbeza.Caller.call(config, force, locale, process, requestCode, callback);
    }
}
