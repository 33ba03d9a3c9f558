/*
 * Sends a location coordinates request for one location and reports success or failure to a
 * listener. The task is a Thread subclass that is not started itself. subscribe submits it to a
 * static single-thread executor, so all such requests in the process run one at a time in
 * submission order. The listener is called on that executor thread, not the main thread, and only
 * while subscribed.
 */
package org.velterix.galmelor.tasks;

import android.util.Log;

import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.LocationCoordinatesRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.interfaces.OnLocationCoordinatesListener;

public class LocationCoordinatesRequestTask extends Thread implements Subscriber<OnLocationCoordinatesListener> {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public OnLocationCoordinatesListener listener;
    public AtomicBoolean subscribed = new AtomicBoolean();
    public final Location location;
    public final GalmelorApplication application;

    public LocationCoordinatesRequestTask(Location location, GalmelorApplication application) {
        this.location = location;
        this.application = application;
    }

    @Override
    public void run() {
        try {
            // Success means the response object's status field is true. A false status and any
            // exception both lead to onFailed.
            if (new LocationCoordinatesRequest(application, location).getResponseObject().getBoolean("status")) {
                if (subscribed.get()) {
                    listener.onSuccess(location);
                }
            } else {
                if (subscribed.get()) {
                    listener.onFailed();
                }
            }
        } catch (Exception e) {
            // The listener is notified before the error is logged, and only if still subscribed.
            if (subscribed.get()) {
                listener.onFailed();
            }
            Log.e(LocationCoordinatesRequestTask.class.getSimpleName(), e.toString(), e);
        }
    }


    @Override
    public void unsubscribe() {
        subscribed.set(false);
    }

    @Override
    public void subscribe(OnLocationCoordinatesListener listener) {
        this.listener = listener;
        subscribed.set(true);
        executor.submit(this);
    }
}
