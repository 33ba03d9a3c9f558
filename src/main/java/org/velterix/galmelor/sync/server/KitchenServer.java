/*
 * Serves kitchen or presentation web pages over HTTP and pushes updates to connected browsers over
 * a companion WebSocket server on the HTTP port plus 100. Each instance owns one handler, an order
 * handler for kitchen displays or a presentation handler for a channel. That handler is registered
 * with the app's kitchen broadcast receiver at construction and unregistered in stop. Browsers
 * load the page at a path containing the device's Android ID. KitchenWebSocket adds each open
 * socket to the shared containers set, which refreshBean and refreshPage send to and prune when a
 * send fails. Presentation servers also loop refreshPage on the main looper at the slide duration
 * until stop sets the stopped flag.
 */
package org.velterix.galmelor.sync.server;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PresentationChannel;
import com.galmelor.poslib.kitchen.KitchenType;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.adapters.kitchen.AbstractHandler;
import org.velterix.galmelor.adapters.kitchen.KitchenOrdersHandler;
import org.velterix.galmelor.adapters.kitchen.KitchenServerHTMLConfig;
import org.velterix.galmelor.adapters.kitchen.KitchenServerPickupHTMLConfig;
import org.velterix.galmelor.adapters.kitchen.KitchenServerWebInterface;
import org.velterix.galmelor.adapters.kitchen.PresentationHandler;
import org.velterix.galmelor.interfaces.KitchenConfigInterface;

public class KitchenServer extends NanoHTTPD implements KitchenServerWebInterface {

    public final GalmelorApplication application;

    public AbstractHandler ordersHandler;
    public final KitchenWebSocket webSocket;
    public final String android_id;
    /**
     * The set is backed by ConcurrentHashMap because WebSocket callback threads add and remove
     * entries while refresh threads iterate it; its iterators tolerate that and support remove.
     */
    public final Set containers = Collections.newSetFromMap(new ConcurrentHashMap());
    /**
     * Created only by the presentation constructor; the kitchen constructor leaves it null.
     */
    public Handler mainHandler;
    /**
     * Volatile because stop writes it on one thread while refresh worker threads and main-looper
     * callbacks read it.
     */
    private volatile boolean stopped;


    public KitchenServer(GalmelorApplication application, KitchenType kitchenType, int port) {
        super(port);
        this.application = application;

        // Pickup kitchens get the pickup HTML configuration and all others the standard one; both
        // paths wrap it in a KitchenOrdersHandler built with the configuration's own handler.
        if (kitchenType.getServiceType() == KitchenType.KitchenServiceType.pickup){
           KitchenConfigInterface<Order> html = new KitchenServerPickupHTMLConfig(kitchenType, application);
            ordersHandler = new KitchenOrdersHandler(application,this, kitchenType, html, html.getHandler());
            application.getKitchenBroadcastReceiver().register(ordersHandler);
        }else{
            KitchenConfigInterface<Order> html = new KitchenServerHTMLConfig(kitchenType, application);
            ordersHandler = new KitchenOrdersHandler(application,this, kitchenType, html, html.getHandler());
            application.getKitchenBroadcastReceiver().register(ordersHandler);
        }

        // Example: port 8080 gives a WebSocket on 8180. Address reuse is set before start so the
        // port can be bound again right after a previous server on it closed.
        webSocket = new KitchenWebSocket(application,this, port + 100);
        webSocket.setReuseAddr(true);
        webSocket.start();
        android_id = Settings.Secure.getString(application.getContentResolver(),
                Settings.Secure.ANDROID_ID);

    }

    public KitchenServer(GalmelorApplication application, int port, PresentationChannel channel,
                         KitchenType kitchenType) {
        super(port);
        this.application = application;

        ordersHandler = new PresentationHandler(application, this, channel, kitchenType);
        application.getKitchenBroadcastReceiver().register(ordersHandler);

        webSocket = new KitchenWebSocket(application,this, port + 100);
        webSocket.setReuseAddr(true);
        webSocket.start();
        android_id = Settings.Secure.getString(application.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mainHandler = new Handler(Looper.getMainLooper());
        // Starts the slide-refresh loop immediately; see refreshPage.
        refreshPage();

    }

    public  GalmelorApplication getApp(){
        return application;
    }

    @Override
    public KitchenType getKitchenType() {
        // Returns null if the handler is neither known type.
        if (ordersHandler instanceof KitchenOrdersHandler) {
            return ((KitchenOrdersHandler) ordersHandler).getKitchenType();
        }else if (ordersHandler instanceof PresentationHandler) {
            return ((PresentationHandler) ordersHandler).getKitchenType();
        }
        return null;
    }

    public AbstractHandler<? extends AbstractBean> getOrdersHandler() {
        return ordersHandler;
    }

    public Set getContainers(){
        return containers;
    }

    @Override
    public boolean refreshBean(String message, UUID id) {
        // Returns true when at least one socket accepted the message, and false for an empty set.
        // A socket whose send throws is removed during the same pass, so later sends skip it.
        boolean isSuccess = false;
        for (Iterator<KitchenWebSocketContainer> iterator = containers.iterator();
             iterator.hasNext(); ) {
            KitchenWebSocketContainer container = iterator.next();
            try {
                container.getSocket().send(message);
                isSuccess = true;
            } catch (Exception e) {
                Log.e(KitchenServer.class.getSimpleName(), e.toString(), e);
                iterator.remove();
            }
        }
        return isSuccess;
    }

    @Override
    public void refreshPage() {
        // Each call runs on a new thread, so the order reload never blocks the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ordersHandler instanceof KitchenOrdersHandler) {
                    // Holding the handler's monitor keeps this reload from overlapping other code
                    // that synchronizes on the same handler. The "Refresh" text then goes to every
                    // socket only after orders are reloaded, and sockets that fail are dropped.
                    synchronized (ordersHandler) {
                        application.getKitchenBroadcastReceiver().refreshOrders(ordersHandler, false);
                    }
                    for (Iterator<KitchenWebSocketContainer> iterator = containers.iterator();
                         iterator.hasNext(); ) {
                        KitchenWebSocketContainer container = iterator.next();
                        try {
                            container.getSocket().send("Refresh");
                        } catch (Exception e) {
                            Log.e(KitchenServer.class.getSimpleName(), e.toString(), e);
                            iterator.remove();
                        }
                    }
                }else if (ordersHandler instanceof  PresentationHandler) {
                    // The slide message value is used as a delay in milliseconds, and zero or less
                    // ends the loop. For 5000 the page refreshes about every 5 seconds, each round
                    // on a new thread that posts the next round to the main looper.
                    int duration = ((PresentationHandler) ordersHandler).getSlideMessage();
                    if (duration > 0 && !stopped) {
                        mainHandler.postDelayed(() -> {
                            // Checked again when the callback fires, in case stop ran during the
                            // delay.
                            if (!stopped) {
                                refreshPage();
                            }
                        }, duration);
                    }
                }
            }
        }).start();

    }

    @Override
    public Response serve(IHTTPSession session) {
        Log.d(session.toString(), session.getUri() + " " + session.getMethod());

        String path = session.getUri();
        if (path != null) {
            try {
                Log.d(path, session.getMethod().name());

                // The first matching rule wins, and contains is used rather than an exact match. A
                // path holding the Android ID returns the handler's HTML even if it also contains
                // .js. Paths with "ws" are only logged and fall through to the 404 page.
                if (path.contains(android_id)) {
                    return newFixedLengthResponse(ordersHandler.makeHTML(false));
                } else if (path.contains("ws")) {
                    Log.e(KitchenServer.class.getSimpleName(), path);
                } else if (path.contains(".js")) {
                    // substring(1) drops the leading slash, so /js/app.js opens assets entry
                    // js/app.js; the open stream is handed to NanoHTTPD as a chunked response.
                    InputStream is = application.getAssets().open(path.substring(1));
                   return newChunkedResponse(Response.Status.OK, "application/javascript", is);
                } else if (path.contains(".css")) {
                    InputStream is = application.getAssets().open(path.substring(1));
                   return newChunkedResponse(Response.Status.OK,"text/css", is);
                } else if (path.contains(".png")) {
                    InputStream is = application.getAssets().open(path.substring(1));
                   return newChunkedResponse(Response.Status.OK,"image/png", is);
                } else if (path.contains(".wav")) {
                    InputStream is = application.getAssets().open(path.substring(1));
                   return newChunkedResponse(Response.Status.OK,"audio/wav", is);
                } else if (path.contains(".ttf")) {
                    InputStream is = application.getAssets().open(path.substring(1));
                   return newChunkedResponse(Response.Status.OK,"font/ttf", is);
                }

            } catch (IOException e) {
                // A missing asset ends here and falls through to the 404 page below, as does a
                // null path.
                Log.e(KitchenServer.class.getSimpleName(), "Error opening file" + path.substring(1));
            }
        }

        return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_HTML, "<!DOCTYPE html>\r\n"
                + "<html>\r\n"
                + "<style>\r\n\r\n"
                + ".children{\r\n \tmargin-top:20%;\r\n"
                + "font-size : 200%;\r\n\r\n}\r\n"
                + "</style>\r\n"
                + "<body>\r\n <center class=\"children\">Upsss.. wrong address!</center >\r\n"
                + "</body>\r\n"
                + "</html>");

    }

    @Override
    public void setFinished(int r, int l) {
        // Only order handlers act on the reported sizes; presentation servers ignore them.
        if (ordersHandler instanceof KitchenOrdersHandler) {
            ((KitchenOrdersHandler) ordersHandler).checkOrderSize(r, l);
        }
    }

    /**
     * Replaces the handler without registering it with the broadcast receiver; stop unregisters
     * whichever handler is current.
     */
    public void setOrdersHandler(KitchenOrdersHandler ordersHandler) {
        this.ordersHandler = ordersHandler;
    }

    @Override
    public void stop() {
        // Set first so an in-flight refresh thread or a queued callback schedules no further
        // round; pending main-looper callbacks are then cleared.
        stopped = true;
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        super.stop();
        // A failure stopping the WebSocket server is only logged, so the handler is still
        // unregistered afterwards.
        try {
            webSocket.stop();
        } catch (Exception e) {
            Log.e(KitchenServer.class.getSimpleName(), e.toString());
        }
        application.getKitchenBroadcastReceiver().unregister(ordersHandler);
    }

    @Override
    public AbstractHandler getKitchenHandler() {
        return null;
    }
}
