/*
 * Asks the server to reset a user's password on a background thread and reports the result to a
 * listener. subscribe stores the listener, sets the flag and starts the thread, so it can be
 * called only once per task. run sends the request and calls onResetPassword with the status
 * field, or onResetError on failure. Both are called on the worker thread and only while still
 * subscribed.
 */
package com.galmelor.poslib.tasks;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.interfaces.OnResetPasswordListener;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.ResetPasswordRequest;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ResetPasswordTask extends Thread implements Subscriber<OnResetPasswordListener> {
    public final POSlibApp app;
    public final String username;
    public OnResetPasswordListener listener;
    public final AtomicBoolean subscribed = new AtomicBoolean();

    public ResetPasswordTask(String username, POSlibApp app) {
        this.username = username;
        this.app = app;
    }

    @Override
    public void run() {
        super.run();
        try {
            JSONObject jsonObject = new ResetPasswordRequest(username, app).getResponseObject();

            if (subscribed.get()) {
                // A missing status field throws and ends in onResetError.
                if (jsonObject.getBoolean("status")) {
                    listener.onResetPassword(true);
                } else {
                    listener.onResetPassword(false);
                }
            }
        } catch (Exception e) {
            Log.e(ResetPasswordTask.class.getName(), e.toString(), e);
            if (subscribed.get()) {
                listener.onResetError();
            }
        }
    }

    @Override
    public void unsubscribe() {
        // Calls are skipped afterwards, but the request itself still runs.
        subscribed.set(false);
    }

    @Override
    public void subscribe(OnResetPasswordListener subscriber) {
        listener = subscriber;
        subscribed.set(true);
        start();
    }
}
