/*
 * Fetches the kiosk mode key from the API on its own thread and hands it, or a failure, to a
 * listener on the main thread. subscribe stores the listener, marks the task active and starts the
 * thread; run checks connectivity, sends the request and posts one result. unsubscribe only clears
 * active, which is checked before posting and again when the posted call runs, so a listener
 * removed in between is not called.
 */
package org.velterix.galmelor.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.KioskModeKeyRequest;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnKioskModeKeyListener;

public class KioskModeKeyAsyncTask extends Thread implements Subscriber<OnKioskModeKeyListener>
{
    public static final String LOG_TAG = "KioskModeKeyAsyncTask";

    public final GalmelorApplication application;
    /**
     * Starts false, so nothing is delivered until subscribe sets it.
     */
    public final AtomicBoolean active = new AtomicBoolean();
    public OnKioskModeKeyListener listener;
    public final Handler handler;

    public KioskModeKeyAsyncTask(final GalmelorApplication application)
    {
        super();

        this.application = application;
        handler = new Handler(Looper.getMainLooper());
    }

    private void postResult(final String result)
    {
        if (active.get())
        {
            handler.post(() -> deliverResult(result));
        }
    }

    private void deliverResult(final String result)
    {
        if (active.get())
        {
            // A null result stands for every failure: no connection, no kiosk_key in the response,
            // or an exception.
            if (result != null)
            {
                listener.onKioskModeSuccess(result);
            }
            else
            {
                listener.onKioskModeFailure();
            }
        }
    }

    @Override
    public void run()
    {
        final long start = System.nanoTime();
        PBLUtils.setThreadName(this);

        // Without a connection or a reachable API, the user sees a toast and the request is never
        // sent.
        if (!PBLNetworkUtils.isDeviceConnected(application) || !PBLNetworkUtils.isAPIReachable(application))
        {
            application.showToast(R.string.error_connection_api_title, 2);

            postResult(null);
        }
        else
        {
            try
            {
                final KioskModeKeyRequest request = new KioskModeKeyRequest(application);
                final JSONObject response = request.getResponseObject();

                if (response.has("kiosk_key"))
                {
                    postResult(response.getString("kiosk_key"));
                }
                else
                {
                    postResult(null);
                }
            }
            catch (Exception e)
            {
                Log.e(KioskModeKeyAsyncTask.class.getSimpleName(), e.toString(), e);

                postResult(null);
            }
        }

        // Logs the elapsed run time in nanoseconds.
        Log.i(LOG_TAG, "" + (System.nanoTime() - start));
    }

    @Override
    public void unsubscribe()
    {
        active.set(false);
    }

    @Override
    public void subscribe(final OnKioskModeKeyListener listener)
    {
        // The listener is set before start so the new thread sees it; Thread.start works once per
        // instance, so a second subscribe throws IllegalThreadStateException.
        this.listener = listener;
        active.set(true);

        start();
    }
}
