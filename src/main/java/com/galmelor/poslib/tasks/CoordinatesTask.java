/*
 * Looks up the latitude and longitude of an address through CoordinatesGetRequest on its own
 * thread. It reports the result, a not-found answer or the exception text to an
 * OnCoordinatesPulled listener on the main looper. subscribe stores the listener, sets active and
 * starts the thread. unsubscribe clears active, so pending callbacks are skipped.
 */
package com.galmelor.poslib.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.interfaces.OnCoordinatesPulled;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.CoordinatesGetRequest;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class CoordinatesTask extends Thread implements Subscriber<OnCoordinatesPulled> {

    public final POSlibApp app;

    public final String street;

    public final String city;

    public final String postcode;

    public final String country;

    public final Handler handler;

    public final AtomicBoolean active = new AtomicBoolean();

    public OnCoordinatesPulled listener;

    public CoordinatesTask(POSlibApp app, String street, String city, String postcode, String country) {
        this.app = app;
        this.street = street;
        this.city = city;
        this.postcode = postcode;
        this.country = country;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The active flag is checked here on the main thread as well as before posting, so no
     * callback arrives after unsubscribe.
     */
    public final void notifyCoordinates(final double lat, final double lng) {
        if (active.get()) {
            listener.onCoordinatesPulled(lat, lng);
        }
    }

    public final void notifyError(final Exception e) {
        if (active.get()) {
            listener.onCoordinatesError(e.toString());
        }
    }

    @Override
    public void run() {
        super.run();
        try {
            CoordinatesGetRequest request = new CoordinatesGetRequest(app, city, street, postcode, country);
            JSONObject data = request.getResponseObject();
            // A true status means "data" must hold both numbers. A missing field throws and is
            // reported as an error.
            if (data.getBoolean("status") == true) {
                JSONObject object = data.getJSONObject("data");
                final double lat = object.getDouble("latitude");
                final double lng = object.getDouble("longitude");
                if (active.get()) {
                    handler.post(() -> notifyCoordinates(lat, lng));
                }
            } else {
                if (active.get()) {
                    // The not-found path has no helper method, so this lambda repeats the check
                    // made by the notify methods.
                    handler.post(() -> {
                        if (active.get()) {
                            listener.onCoordinatesNotFound();
                        }
                    });
                }
            }
        } catch (final Exception e) {
            Log.e(CoordinatesTask.class.getName(), e.toString(), e);
            // The listener receives only e.toString(), not the exception itself.
            if (active.get()) {
                handler.post(() -> notifyError(e));
            }
        }
    }

    @Override
    public void unsubscribe() {
        active.set(false);
    }

    @Override
    public void subscribe(OnCoordinatesPulled listener) {
        this.listener = listener;
        active.set(true);
        // Thread.start throws on a second call, so each instance serves one subscribe.
        start();
    }
}
