/*
 * Forwards a config action and an optional request id for a ConfigManager to
 * ConfigManager.Caller.call, and returns its boolean result unchanged.
 */
package unnamed;

import io.renbeza.client.config.ConfigAction;
import io.renbeza.client.config.ConfigManager;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class ConfigActionCalls {
    
    static {
        ConfigManager.Caller caller = ConfigManager.Caller;
    }
    
    public static boolean callConfigAction(ConfigManager $this, ConfigAction action, Long requestId) {
        return (ConfigManager.Caller.call($this, action, requestId));
    }
    
}
