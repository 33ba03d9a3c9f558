/*
 * Pings a host on a background thread and posts a display string to the listener on the main
 * thread. The string is the ping result with " ms" appended, or the network error text when the
 * device is offline, the API is unreachable, the ping returns an empty string or an IOException is
 * thrown. Each path posts exactly one result, and isActive is checked both before posting and
 * again on the main thread.
 */
package org.velterix.galmelor.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnPingTaskResult;

public class PingTask extends Thread implements Subscriber<OnPingTaskResult> {

    public static final String LOG_TAG = PingTask.class.getSimpleName();

    public final AtomicBoolean isActive = new AtomicBoolean();

    public final GalmelorApplication app;
    public final String host;
    public final Handler handler;
    public OnPingTaskResult listener;

    public PingTask(final GalmelorApplication app, final String host) {
        this.app = app;
        this.host = host;
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void deliverResult(String pingResult) {
        if (isActive.get()) {
            this.listener.pingTaskResult(pingResult);
        }
    }

    /**
     * Skips queuing once unsubscribed; deliverResult checks again for an unsubscribe that lands
     * after the post.
     */
    private void postResult(String pingResult) {
        if (isActive.get()) {
            this.handler.post(() -> deliverResult(pingResult));
        }
    }

    @Override
    public void run() {
        long startTime = System.nanoTime();
        PBLUtils.setThreadName(this);

        // Short-circuit: API reachability is only tested when the device reports a connection.
        if (PBLNetworkUtils.isDeviceConnected(this.app) && PBLNetworkUtils.isAPIReachable(this.app)) {
            try {
                final String pingResult = PBLUtils.ping(host);

                // An empty result counts as failure and shows the same error text as no
                // connection.
                if (pingResult.isEmpty()) {
                    postResult(this.app.getString(R.string.setting_info_network_error));
                } else {
                    postResult(pingResult + " ms");
                }
            } catch (final IOException exception) {
                Log.e(LOG_TAG, exception.toString(), exception);
                postResult(this.app.getString(R.string.setting_info_network_error));
            }
        } else {
            postResult(this.app.getString(R.string.setting_info_network_error));
        }

        long endTime = System.nanoTime();
        // Elapsed time is logged as raw nanoseconds.
        Log.i(LOG_TAG, String.valueOf(endTime - startTime));
    }

    @Override
    public void unsubscribe() {
        isActive.set(false);
    }

    @Override
    public void subscribe(OnPingTaskResult listener) {
        this.listener = listener;
        isActive.set(true);
        super.start();
    }
}
