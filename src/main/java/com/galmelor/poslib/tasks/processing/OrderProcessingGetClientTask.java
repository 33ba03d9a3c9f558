/*
 * Looks up an order-processing client by code, either synchronously through getClient or
 * asynchronously through subscribe, which starts the thread. Both paths use fetchClientResponse,
 * which folds every outcome into a ClientResponse: a parsed client with "ok", or a null client
 * with the server's code or the exception text. run chooses success or failure only by whether the
 * client is null, and posts the result to the main thread while subscribed.
 */
package com.galmelor.poslib.tasks.processing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.interfaces.processing.OnOrderProcessingGetClient;
import com.galmelor.poslib.sync.requests.processing.OrderProcessingGetClientRequest;
import com.galmelor.poslib.utils.processing.OrderProcessingClientParser;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class OrderProcessingGetClientTask extends Thread implements Subscriber<OnOrderProcessingGetClient> {
    public final POSlibApp app;
    public final String clientCode;
    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final Handler handler;
    public OnOrderProcessingGetClient callback;

    public OrderProcessingGetClientTask(POSlibApp app, String clientCode) {
        this.app = app;
        this.clientCode = clientCode;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Never throws: request, JSON and parse errors are caught and returned as a null-client
     * response carrying e.toString().
     */
    public final ClientResponse fetchClientResponse() {
        try {
            OrderProcessingGetClientRequest orderProcessingGetClientRequest = new OrderProcessingGetClientRequest(app, clientCode);
            JSONObject clientResponseObj = orderProcessingGetClientRequest.getResponseObject();
            Log.d(OrderProcessingGetClientTask.class.getSimpleName(), clientResponseObj.toString());

            if (clientResponseObj.getBoolean("status")) {
                JSONObject data = clientResponseObj.getJSONObject("data");
                Client client = OrderProcessingClientParser.parseOrderProcessingClient(data.getJSONObject("client"), app);
                return new ClientResponse(client, "ok");

            } else {
                return new ClientResponse(null, clientResponseObj.getString("code"));
            }
        } catch (Exception e) {
            Log.e(OrderProcessingGetClientTask.class.getName(), e.toString(), e);
            return new ClientResponse(null, e.toString());
        }
    }

    public final void deliverFailure(ClientResponse clientResponse) {
        callback.onOrderProcessingGetClientFailed(clientResponse.message);
    }

    public final void deliverSuccess(ClientResponse clientResponse) {
        callback.onOrderProcessingGetClientSuccess(clientResponse.client);
    }

    /**
     * Runs the request on the calling thread, ignoring the callback and the subscribed flag; any
     * failure yields null and its message is dropped.
     */
    public Client getClient() {
        ClientResponse clientResponse = fetchClientResponse();
        return clientResponse.client;
    }

    @Override
    public void run() {
        super.run();
        ClientResponse clientResponse = fetchClientResponse();
        if (clientResponse.client == null) {
            // The message is either the server's "code" value or the exception text.
            if (subscribed.get()) handler.post(() -> OrderProcessingGetClientTask.this.deliverFailure(clientResponse));
        } else {
            if (subscribed.get()) handler.post(() -> OrderProcessingGetClientTask.this.deliverSuccess(clientResponse));
        }
    }

    @Override
    public void unsubscribe() {
        subscribed.set(false);
    }

    @Override
    public void subscribe(OnOrderProcessingGetClient callback) {
        // Must come before start() so the worker sees the callback; a second subscribe throws from
        // start().
        this.callback = callback;
        subscribed.set(true);
        start();
    }

    /**
     * Every failure path of fetchClientResponse leaves client null and puts the reason in message.
     */
    public static class ClientResponse {
        public Client client;
        public String message;

        public ClientResponse(Client client, String message) {
            this.client = client;
            this.message = message;
        }
    }
}
