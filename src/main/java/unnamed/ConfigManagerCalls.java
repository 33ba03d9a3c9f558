/*
 * Two forwards to GetRuntime.Caller.call for a ConfigManager, each returning the caller's boolean
 * result; they differ only in whether a request code is passed.
 */
package unnamed;

import io.renbeza.client.CallerCallback;
import io.renbeza.client.config.ConfigManager;
import io.renbeza.client.config.GetRuntime;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class ConfigManagerCalls {
    
    static {
        GetRuntime.Caller caller = GetRuntime.Caller;
    }
    
    public static boolean callConfig(ConfigManager $this, CallerCallback callback) {
        // The shorter overload chooses the Caller.call variant that takes no request code at all.
        return (GetRuntime.Caller.call($this, callback));
    }
    
    // A null requestCode is passed through as is.
    public static boolean callConfigWithId(ConfigManager $this, Long requestCode, CallerCallback callback) {
        return (GetRuntime.Caller.call($this, requestCode, callback));
    }
    
}
