package unnamed;

import io.renbeza.client.CallerCallback;
import io.renbeza.client.Request;
import io.renbeza.client.config.ConfigManager;
import io.renbeza.client.config.ReleaseRenbeza;

/**
 * Helpers to provide defaults for invocation of {@link ReleaseRenbeza}.
 */
public abstract class ReleaseCallers {

    static {
        // Reads the Caller companion only for its side effect of loading the class.
        ReleaseRenbeza.Caller caller = ReleaseRenbeza.Caller;
    }

    /**
     * Invoke Renbeza to release via {@link ReleaseRenbeza.Caller}.
     */
    public static Request callRelease(ConfigManager config, CallerCallback callback) {
        // Simplest overload; the caller supplies its defaults for the omitted options.
        return ReleaseRenbeza.Caller.call(config, callback);
    }

    /**
     * Invoke Renbeza to release via {@link ReleaseRenbeza.Caller}.
     */
    public static Request callReleaseWithFlag(ConfigManager config, Boolean process, CallerCallback callback) {
        // process is boxed, so null is passed on.
        return ReleaseRenbeza.Caller.call(config, process, callback);
    }

    /**
     * Invoke Renbeza to release via {@link ReleaseRenbeza.Caller}.
     */
    public static Request callReleaseWithLimit(ConfigManager config, Boolean process, Long requestCode, CallerCallback callback) {
        // Passes every option; requestCode may be null.
        return ReleaseRenbeza.Caller.call(config, process, requestCode, callback);
    }
}
