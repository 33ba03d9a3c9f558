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

    public final UUID findContainerIdBySocket(WebSocket soc) {
        for (Object obj : server.getContainers()) {
            KitchenWebSocketContainer cont = (KitchenWebSocketContainer) obj;
            if (soc.equals(cont.getSocket())) {
                return cont.getId();
            }
        }
        return null;
    }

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
    public void onClose(WebSocket webSocket, int i, String s, boolean b) {
        removeContainerBySocket(webSocket);
        Log.e(KitchenWebSocket.class.getSimpleName(), "onClose: "+s);
    }

    @Override
    public void onMessage(WebSocket webSocket, String s) {
        if (s != null && !s.contains("Ping")  && s.length() > 10) {
            try {

                JSONObject obj = new JSONObject(s);
                if (obj.has("a")) {
                    JSONArray ja = new JSONArray(obj.getString("a"));
                    String[] oiIds = new String[ja.length()];
                    for (int i = 0; i < ja.length(); i++) {
                        oiIds[i] = ja.getString(i);
                    }
                    webInterface.actionOrderItem(oiIds, obj.getString("b"), obj.getString("c"),findContainerIdBySocket(webSocket));
                } else if (obj.has("orders_size")) {
                    this.webInterface.setOrdersSize(Integer.parseInt(obj.getString("orders_size")), Integer.parseInt(obj.getString("current_size")));
                }else if (obj.has("oi_id")) {
                    webInterface.actionSetWeightOrderItem(obj.getString("oi_id"), obj.getString("b"), obj.getBoolean("c"), obj.getString("d"), obj.getString("e"));
                }
            } catch (Exception e) {
                Log.e(KitchenWebSocket.class.getSimpleName(), e.toString(), e);

            }
        }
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
