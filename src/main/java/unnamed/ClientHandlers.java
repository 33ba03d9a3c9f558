/*
 * Static helpers for ClientHandler. The four event hooks have empty bodies, so calling them has no
 * effect, while the two factories build handlers through ClientHandler.Factory.of from Kotlin
 * function objects.
 */
package unnamed;

import io.renbeza.client.Capabilities;
import io.renbeza.client.Client;
import io.renbeza.client.ClientHandler;
import io.renbeza.client.Failure;

import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class ClientHandlers {
    
    static {
        ClientHandler.Factory factory = ClientHandler.Factory;
    }
    
    // Each hook takes the handler as $this followed by the event arguments, and ignores them all.
    public static void onReady(ClientHandler $this, Client client, Capabilities capabilities) {
    }
    
    public static void onFailure(ClientHandler $this, Client client, Capabilities report, Failure failure) {
    }
    
    public static void onError(ClientHandler $this, Client client, Capabilities report, Failure failure) {
    }
    
    public static void onItems(ClientHandler $this, Client client, List items) {
    }
    
    /**
     * Creates a new client handler from a single callback.
     */
    public static ClientHandler createHandler(Function3 update) {
        return ClientHandler.Factory.of(update);
    }
    
    /**
     * Creates a new client handler from a ready callback and a failure callback.
     */
    public static ClientHandler createHandlerPair(Function3 ready, Function2 failure) {
        // Unlike createHandler, ready and failure are split here, and failure takes two arguments
        // as a Function2.
        return ClientHandler.Factory.of(ready, failure);
    }
    
}
