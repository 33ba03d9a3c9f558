package unnamed;

import io.renbeza.client.CallerCallback;
import io.renbeza.client.Request;
import io.renbeza.client.config.ConfigManager;
import io.renbeza.client.config.ConfigureRenbeza;
import io.renbeza.client.config.ConfigureRenbezaOnStore;
import io.renbeza.client.config.StoreReference;
import io.renbeza.client.domain.Store;

/**
 * Static pass-throughs to the configure caller. Overloads form four families by target: an
 * on-store request, a store reference, a Store, or none. Each family then adds an optional String,
 * Boolean and Long in that fixed order.
 */
public abstract class ConfigureRenbezaCalls {
    static {
        ConfigureRenbeza.Caller caller = ConfigureRenbeza.Caller_2;
    }

    /**
     * Always returns null; callers must handle a missing description.
     */
    public static String describe(ConfigureRenbeza configureRenbeza) {
        return null;
    }

    /**
     * Arguments are forwarded unchanged, in order, to the caller overload with the same shape; a
     * Request is returned.
     */
    public static Request callOnStore(ConfigManager configManager, ConfigureRenbezaOnStore configureRenbezaOnStore, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller_2.call(configManager, configureRenbezaOnStore, callerCallback);
    }

    public static Request callOnStoreWithString(ConfigManager configManager, ConfigureRenbezaOnStore configureRenbezaOnStore, String str, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller_2.call(configManager, configureRenbezaOnStore, str, callerCallback);
    }

    public static Request callOnStoreWithStringFlag(ConfigManager configManager, ConfigureRenbezaOnStore configureRenbezaOnStore, String str, Boolean bool, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller_2.call(configManager, configureRenbezaOnStore, str, bool, callerCallback);
    }

    public static Request callOnStoreWithStringFlagLong(ConfigManager configManager, ConfigureRenbezaOnStore configureRenbezaOnStore, String str, Boolean bool, Long l, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller_2.call(configManager, configureRenbezaOnStore, str, bool, l, callerCallback);
    }

    /**
     * Reference overloads mirror the on-store ones with a StoreReference in their place.
     */
    public static Request callOnReference(ConfigManager configManager, StoreReference storeReference, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller_2.call(configManager, storeReference, callerCallback);
    }

    public static Request callOnReferenceWithString(ConfigManager configManager, StoreReference onReference, String str, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller_2.call(configManager, onReference, str, callerCallback);
    }

    public static Request callOnReferenceWithStringFlag(ConfigManager configManager, StoreReference onReference, String str, Boolean bool, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller_2.call(configManager, onReference, str, bool, callerCallback);
    }

    public static Request callOnReferenceWithStringFlagLong(ConfigManager configManager, StoreReference onReference, String str, Boolean bool, Long l, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller_2.call(configManager, onReference, str, bool, l, callerCallback);
    }

    /**
     * Store overloads mirror the others with a domain Store as the target.
     */
    public static Request callForStore(ConfigManager configManager, Store store, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller_2.call(configManager, store, callerCallback);
    }

    public static Request callForStoreWithString(ConfigManager configManager, Store forStore, String str, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller_2.call(configManager, forStore, str, callerCallback);
    }

    public static Request callForStoreWithStringFlag(ConfigManager configManager, Store forStore, String str, Boolean bool, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller_2.call(configManager, forStore, str, bool, callerCallback);
    }

    public static Request callForStoreWithStringFlagLong(ConfigManager configManager, Store forStore, String str, Boolean bool, Long l, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller_2.call(configManager, forStore, str, bool, l, callerCallback);
    }

    /**
     * These overloads name no store target, only the optional trailing arguments.
     */
    public static Request callWithString(ConfigManager configManager, String str, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller_2.call(configManager, str, callerCallback);
    }

    public static Request callWithStringFlag(ConfigManager configManager, String str, Boolean bool, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller_2.call(configManager, str, bool, callerCallback);
    }

    /**
     * The boxed Boolean and Long may be null and are passed through untouched.
     */
    public static Request callWithStringFlagLong(ConfigManager configManager, String str, Boolean bool, Long l, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller_2.call(configManager, str, bool, l, callerCallback);
    }

    /**
     * Does nothing; calling it only loads the class and runs its static block.
     */
    public static void init() {
    }
}
