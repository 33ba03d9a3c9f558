/*
 * Invokes a store configuration callback with a request and a store reference, always passing null
 * as its third argument and returning the callback's boolean unchanged.
 */
package unnamed;

import io.renbeza.client.Request;
import io.renbeza.client.config.ConfigureRenbezaOnStoreCallback;
import io.renbeza.client.config.StoreReference;

public abstract class ConfigureStoreCallbacks {
    public static boolean invokeCallback(ConfigureRenbezaOnStoreCallback configureRenbezaOnStoreCallback, Request request, StoreReference storeReference) {
        return configureRenbezaOnStoreCallback.invoke(request, storeReference, null);
    }
}
