/*
 * Static wrappers that forward store-configuration requests to ConfigureRenbeza.Caller.call and
 * return its Request unchanged. There are four families, keyed by how the store is given: a
 * ConfigureRenbezaOnStore, a StoreReference, a Store, or an acquirer store id String. The first
 * three families add a String, then a Boolean, then a Long in their longer forms, while the
 * String-id family adds only the Boolean and the Long. Because each wrapper declares its parameter
 * types, it pins one overload even when arguments are null. describe always returns null, and init
 * does nothing.
 */
package unnamed;

import io.renbeza.client.CallerCallback;
import io.renbeza.client.Request;
import io.renbeza.client.config.ConfigManager;
import io.renbeza.client.config.ConfigureRenbeza;
import io.renbeza.client.config.ConfigureRenbezaOnStore;
import io.renbeza.client.config.StoreReference;
import io.renbeza.client.domain.Store;

public abstract class ConfigureRenbezaCalls {
    static {
        // Reading this static field initializes ConfigureRenbeza together with this class.
        ConfigureRenbeza.Caller caller = ConfigureRenbeza.Caller;
    }

    public static String describe(ConfigureRenbeza configureRenbeza) {
        return null;
    }

    /**
     * Shortest on-store form: only the manager, the on-store object and the callback reach the
     * caller.
     */
    public static Request callOnStore(ConfigManager configManager, ConfigureRenbezaOnStore configureRenbezaOnStore, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller.call(configManager, configureRenbezaOnStore, callerCallback);
    }

    /**
     * This String is called query here but partnerTerminalId in the reference and store families;
     * either way it is passed through untouched.
     */
    public static Request callOnStoreWithString(ConfigManager configManager, ConfigureRenbezaOnStore configureRenbezaOnStore, String query, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller.call(configManager, configureRenbezaOnStore, query, callerCallback);
    }

    /**
     * process is a boxed Boolean, so null compiles and is forwarded as is.
     */
    public static Request callOnStoreWithStringFlag(ConfigManager configManager, ConfigureRenbezaOnStore configureRenbezaOnStore, String query, Boolean process, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller.call(configManager, configureRenbezaOnStore, query, process, callerCallback);
    }

    /**
     * Longest on-store form; requestCode is also boxed and forwarded without change.
     */
    public static Request callOnStoreWithStringFlagLong(ConfigManager configManager, ConfigureRenbezaOnStore configureRenbezaOnStore, String query, Boolean process, Long requestCode, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller.call(configManager, configureRenbezaOnStore, query, process, requestCode, callerCallback);
    }

    /**
     * The reference family mirrors the on-store family, with a StoreReference in the second
     * position.
     */
    public static Request callOnReference(ConfigManager configManager, StoreReference storeReference, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller.call(configManager, storeReference, callerCallback);
    }

    public static Request callOnReferenceWithString(ConfigManager configManager, StoreReference onReference, String partnerTerminalId, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller.call(configManager, onReference, partnerTerminalId, callerCallback);
    }

    public static Request callOnReferenceWithStringFlag(ConfigManager configManager, StoreReference onReference, String partnerTerminalId, Boolean process, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller.call(configManager, onReference, partnerTerminalId, process, callerCallback);
    }

    public static Request callOnReferenceWithStringFlagLong(ConfigManager configManager, StoreReference onReference, String partnerTerminalId, Boolean process, Long requestCode, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller.call(configManager, onReference, partnerTerminalId, process, requestCode, callerCallback);
    }

    /**
     * The Store family has the same shape again, keyed by a Store object.
     */
    public static Request callForStore(ConfigManager configManager, Store store, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller.call(configManager, store, callerCallback);
    }

    public static Request callForStoreWithString(ConfigManager configManager, Store forStore, String partnerTerminalId, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller.call(configManager, forStore, partnerTerminalId, callerCallback);
    }

    public static Request callForStoreWithStringFlag(ConfigManager configManager, Store forStore, String partnerTerminalId, Boolean process, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller.call(configManager, forStore, partnerTerminalId, process, callerCallback);
    }

    public static Request callForStoreWithStringFlagLong(ConfigManager configManager, Store forStore, String partnerTerminalId, Boolean process, Long requestCode, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller.call(configManager, forStore, partnerTerminalId, process, requestCode, callerCallback);
    }

    /**
     * Here the String itself identifies the store, so unlike the other families no separate String
     * follows it.
     */
    public static Request callWithString(ConfigManager configManager, String acquirerStoreId, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller.call(configManager, acquirerStoreId, callerCallback);
    }

    public static Request callWithStringFlag(ConfigManager configManager, String acquirerStoreId, Boolean process, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller.call(configManager, acquirerStoreId, process, callerCallback);
    }

    /**
     * The Boolean and Long variants add process and then requestCode, in the same order as the
     * other families.
     */
    public static Request callWithStringFlagLong(ConfigManager configManager, String acquirerStoreId, Boolean process, Long requestCode, CallerCallback callerCallback) {
        return ConfigureRenbeza.Caller.call(configManager, acquirerStoreId, process, requestCode, callerCallback);
    }

    public static void init() {
    }
}
