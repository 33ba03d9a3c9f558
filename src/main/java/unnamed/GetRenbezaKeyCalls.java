/*
 * Static forwards to GetRenbezaKey.Caller.call that return its boolean, plus keyType, which
 * ignores its argument and always returns RenbezaKeyTypes.PASSWORD.
 */
package unnamed;

import io.renbeza.client.CallerCallback;
import io.renbeza.client.RenbezaKeyType;
import io.renbeza.client.RenbezaKeyTypes;
import io.renbeza.client.config.ConfigManager;
import io.renbeza.client.config.GetRenbezaKey;

public abstract class GetRenbezaKeyCalls {
    static {
        // Reading this static field initializes GetRenbezaKey together with this class.
        GetRenbezaKey.Caller caller = GetRenbezaKey.caller;
    }

    public static RenbezaKeyType keyType(GetRenbezaKey getRenbezaKey) {
        return RenbezaKeyTypes.PASSWORD;
    }

    public static boolean callBasic(ConfigManager configManager, CallerCallback callerCallback) {
        return GetRenbezaKey.Caller.call(configManager, callerCallback);
    }

    /**
     * The typed parameters pin each call overload, even when null is passed.
     */
    public static boolean callWithType(ConfigManager configManager, RenbezaKeyType renbezaKeyType, CallerCallback callerCallback) {
        return GetRenbezaKey.Caller.call(configManager, renbezaKeyType, callerCallback);
    }

    /**
     * requestCode is a boxed Long, so null compiles and is forwarded unchanged.
     */
    public static boolean callWithTypeTimeout(ConfigManager configManager, RenbezaKeyType renbezaKeyType, Long requestCode, CallerCallback callerCallback) {
        return GetRenbezaKey.Caller.call(configManager, renbezaKeyType, requestCode, callerCallback);
    }
}
