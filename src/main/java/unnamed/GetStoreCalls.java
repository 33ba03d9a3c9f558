/*
 * Static forwards to GetStore.Caller.call that return its boolean unchanged, alongside accessors
 * and lifecycle hooks that hold no logic.
 */
package unnamed;

import io.renbeza.client.CallerCallback;
import io.renbeza.client.config.ConfigManager;
import io.renbeza.client.config.GetStore;
import io.renbeza.client.config.StoreReference;

public abstract class GetStoreCalls {
    static {
        // Reading this static field initializes GetStore together with this class.
        GetStore.Caller caller = GetStore.caller;
    }

    /**
     * Each of these three accessors returns null for any argument, so callers get null every time.
     */
    public static StoreReference referenceOf(GetStore getStore) {
        return null;
    }

    public static Long storeIdOf(GetStore getStore) {
        return null;
    }

    public static String storeName(GetStore getStore) {
        return null;
    }

    public static boolean callBasic(ConfigManager configManager, CallerCallback callerCallback) {
        return GetStore.Caller.call(configManager, callerCallback);
    }

    public static boolean callWithReference(ConfigManager configManager, StoreReference storeReference, CallerCallback callerCallback) {
        return GetStore.Caller.call(configManager, storeReference, callerCallback);
    }

    /**
     * requestCode is a boxed Long and is forwarded as is, null included.
     */
    public static boolean callWithReferenceTimeout(ConfigManager configManager, StoreReference storeReference, Long requestCode, CallerCallback callerCallback) {
        return GetStore.Caller.call(configManager, storeReference, requestCode, callerCallback);
    }

    /**
     * storeId and requestCode are both boxed Longs, passed after acquirerStoreId in that order;
     * swapping them still compiles because they share a type.
     */
    public static boolean callWithNameTimeouts(ConfigManager configManager, String acquirerStoreId, Long storeId, Long requestCode, CallerCallback callerCallback) {
        return GetStore.Caller.call(configManager, acquirerStoreId, storeId, requestCode, callerCallback);
    }

    /**
     * setUp, tearDown and close all have empty bodies, so the order in which they are called does
     * not matter.
     */
    public static void setUp() {
    }

    public static void tearDown() {
    }

    public static void close() {
    }
}
