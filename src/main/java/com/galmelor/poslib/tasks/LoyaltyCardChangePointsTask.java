/*
 * Sends a loyalty-card points change request in the background and reports the outcome to a
 * listener on the main thread. subscribe raises a shared flag and hands a DoRequest to a static
 * executor. DoRequest checks connectivity, runs the request, parses the reply and posts one
 * outcome through a main-looper handler. unsubscribe clears the flag, so outcomes delivered
 * afterwards are dropped, though the request itself still runs.
 */
package com.galmelor.poslib.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.helpers.LoyaltyCardFindParser;
import com.galmelor.poslib.interfaces.OnLoyaltyCardPointsChanged;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.BistroPostAuthorizedRequest;
import com.galmelor.poslib.utils.PBLNetworkUtils;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class LoyaltyCardChangePointsTask implements Subscriber<BistroPostAuthorizedRequest> {

    /**
     * One thread and a SynchronousQueue mean nothing is queued across all instances: a request
     * submitted while another is still running is rejected, and the default policy throws
     * RejectedExecutionException out of subscribe.
     */
    public final static Executor executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new SynchronousQueue<>());
    public final OnLoyaltyCardPointsChanged listener;
    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final POSlibApp app;
    /**
     * Defaults to a random UUID and is handed back with onPointsChanged.
     */
    public final UUID transactionId;

    public LoyaltyCardChangePointsTask(OnLoyaltyCardPointsChanged listener, POSlibApp app) {
        this(listener, app, UUID.randomUUID());
    }

    public LoyaltyCardChangePointsTask(OnLoyaltyCardPointsChanged listener, POSlibApp app, UUID transactionId) {
        this.listener = listener;
        this.app = app;
        this.transactionId = transactionId;
    }

    public UUID getTransactionId() {
        return transactionId;
    }

    @Override
    public void unsubscribe() {
        this.subscribed.set(false);
    }

    @Override
    public void subscribe(BistroPostAuthorizedRequest request) {
        this.subscribed.set(true);
        executor.execute(new DoRequest(app, request));
    }

    public class DoRequest implements Runnable {

        public final BistroPostAuthorizedRequest request;
        public final POSlibApp app;
        public final Handler handler;

        public DoRequest(POSlibApp app, BistroPostAuthorizedRequest request) {
            this.request = request;
            this.app = app;
            this.handler = new Handler(Looper.getMainLooper());
        }

        /**
         * Each dispatch method runs on the main thread and reads the flag there, so an unsubscribe
         * before the posted callback runs suppresses it.
         */
        public final void dispatchFailure() {
            if (subscribed.get()) {
                LoyaltyCardChangePointsTask.this.listener.onPointsChangedError();
            }
        }

        public final void dispatchPointsChanged(LoyaltyCardFindParser fp) {
            if (subscribed.get()) {
                LoyaltyCardChangePointsTask.this.listener.onPointsChanged(fp.getLoyaltyCard(), LoyaltyCardChangePointsTask.this.transactionId);
            }
        }

        public final void dispatchPointsNotChanged(LoyaltyCardFindParser fp) {
            if (subscribed.get()) {
                LoyaltyCardChangePointsTask.this.listener.onPointsNotChanged(fp.getMessage(), fp.getExtraSum());
            }
        }

        /**
         * Makes the same listener call as dispatchFailure, so to the listener a connection failure
         * looks the same as a thrown exception.
         */
        public final void dispatchException() {
            if (subscribed.get()) {
                LoyaltyCardChangePointsTask.this.listener.onPointsChangedError();
            }
        }

        @Override
        public void run() {
            // Without a connection or a reachable API, a toast is shown and an error is reported
            // without sending the request.
            if (!PBLNetworkUtils.isDeviceConnected(app) || !PBLNetworkUtils.isAPIReachable(app)) {
                app.showToast(R.string.error_connection_api_title, 2);
                this.handler.post(this::dispatchFailure);
                return;
            }
            try {
                JSONObject json = this.request.getResponseObject();
                LoyaltyCardFindParser result = new LoyaltyCardFindParser(json);
                // A non-null loyalty card in the parsed reply counts as a change and carries the
                // transaction id. Otherwise the parser's message and extra sum go to
                // onPointsNotChanged.
                if (result.getLoyaltyCard() != null) {
                    this.handler.post(() -> dispatchPointsChanged(result));
                } else {
                    this.handler.post(() -> dispatchPointsNotChanged(result));
                }
            } catch (Exception e) {
                Log.e(LoyaltyCardChangePointsTask.class.getName(), e.toString(), e);
                this.handler.post(this::dispatchException);
            }
        }
    }
}
