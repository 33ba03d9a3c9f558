/*
 * WebSocket server paired with a KitchenServer. It records each connected browser in the server's
 * containers set and removes it on close, on error or on a failed reply. JSON messages from
 * kitchen pages become calls on a KitchenWebInterface, and every message gets a "Pong" reply. The
 * HTTP server uses the same set to push refreshes.
 */
package org.velterix.galmelor.sync.server;

import android.util.Log;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.UUID;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.adapters.kitchen.KitchenWebInterface;

public class KitchenWebSocket extends WebSocketServer {

  public KitchenWebInterface webInterface;
    public KitchenServer server;

    public KitchenWebSocket( GalmelorApplication application, KitchenServer server, int port){
        super(new InetSocketAddress(port));
        webInterface = new KitchenWebInterface(application, server);
        this.server = server;
    }

    /**
     * Scans the server's set linearly and returns null when the socket has no container; onMessage
     * passes that result on as the sender ID.
     */
    public final UUID findContainerIdBySocket(WebSocket soc) {
        for (Object obj : server.getContainers()) {
            KitchenWebSocketContainer cont = (KitchenWebSocketContainer) obj;
            if (soc.equals(cont.getSocket())) {
                return cont.getId();
            }
        }
        return null;
    }

    /**
     * Removes every container holding this socket, not only the first.
     */
    public final void removeContainerBySocket(WebSocket soc) {
        for (Iterator<KitchenWebSocketContainer> iterator = server.getContainers().iterator();
             iterator.hasNext(); ) {
            KitchenWebSocketContainer container = iterator.next();
            if (container.getSocket().equals(soc)) {
                iterator.remove();
            }
        }
    }
    @Override
    public void onOpen(WebSocket webSocket, ClientHandshake clientHandshake) {
        server.getContainers().add(new KitchenWebSocketContainer(webSocket));
        Log.e(KitchenWebSocket.class.getSimpleName(), "Socket added: "+webSocket.toString());
    }

    @Override
    public void onClose(WebSocket webSocket, int code, String reason, boolean remote) {
        removeContainerBySocket(webSocket);
        Log.e(KitchenWebSocket.class.getSimpleName(), "onClose: "+reason);
    }

    @Override
    public void onMessage(WebSocket webSocket, String message) {
        // Messages containing Ping, or of 10 characters or fewer, are not parsed but are still
        // answered below.
        if (message != null && !message.contains("Ping")  && message.length() > 10) {
            try {

                JSONObject json = new JSONObject(message);
                // Keys are checked in the order a, orders_size, oi_id, and the first one present
                // decides. The value of a is parsed as a JSON array of order item IDs, and b, c
                // and the sender's container ID are passed with it.
                if (json.has("a")) {
                    JSONArray ja = new JSONArray(json.getString("a"));
                    String[] oiIds = new String[ja.length()];
                    for (int i = 0; i < ja.length(); i++) {
                        oiIds[i] = ja.getString(i);
                    }
                    webInterface.actionOrderItem(oiIds, json.getString("b"), json.getString("c"),findContainerIdBySocket(webSocket));
                } else if (json.has("orders_size")) {
                    // Both sizes arrive as strings and are parsed to int; a non-numeric value
                    // throws and is logged by the catch below.
                    this.webInterface.setOrdersSize(Integer.parseInt(json.getString("orders_size")), Integer.parseInt(json.getString("current_size")));
                }else if (json.has("oi_id")) {
                    webInterface.actionSetWeightOrderItem(json.getString("oi_id"), json.getString("b"), json.getBoolean("c"), json.getString("d"), json.getString("e"));
                }
            } catch (Exception e) {
                // Any parse or missing-key error is logged and dropped; the connection stays open
                // and still gets its reply.
                Log.e(KitchenWebSocket.class.getSimpleName(), e.toString(), e);

            }
        }
        // A failed send marks the socket as unusable, so its container is removed.
        try {
            webSocket.send("Pong");
        } catch (Exception e) {
            Log.e(KitchenWebSocket.class.getSimpleName(), e.toString(), e);
            removeContainerBySocket(webSocket);
        }

    }

    @Override
    public void onError(WebSocket webSocket, Exception e) {
        removeContainerBySocket(webSocket);
        Log.e(KitchenWebSocket.class.getSimpleName(), "Exception: "+e);
    }

    @Override
    public void onStart() {

    }

}
