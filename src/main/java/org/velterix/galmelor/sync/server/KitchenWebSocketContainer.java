package org.velterix.galmelor.sync.server;

import org.java_websocket.WebSocket;

import java.util.UUID;

/**
 * One kitchen page connected to the kitchen server's web socket, with the id that names it as the
 * source of the changes it sends.
 */
public class KitchenWebSocketContainer {
    private final WebSocket socket;
    private final UUID id = UUID.randomUUID();

    public KitchenWebSocketContainer(WebSocket socket) {
        this.socket = socket;
    }

    public WebSocket getSocket() {
        return socket;
    }

    public UUID getId() {
        return id;
    }
}
