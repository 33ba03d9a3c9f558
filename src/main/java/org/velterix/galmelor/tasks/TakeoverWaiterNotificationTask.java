package org.velterix.galmelor.tasks;

import android.util.Log;

import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.TakeoverWaiterNotificationRequest;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.interfaces.OnTakeoverWaiterNotificationListener;

/**
 * Posts the takeover request on its own thread; unlike the other tasks, the listener is called
 * directly on this worker thread, not on the main thread.
 */
public class TakeoverWaiterNotificationTask extends Thread implements Subscriber<OnTakeoverWaiterNotificationListener> {

    public OnTakeoverWaiterNotificationListener listener;
    public GalmelorApplication app;
    public User user;
    public UserNotification userNotification;

    public AtomicBoolean active = new AtomicBoolean();

    public TakeoverWaiterNotificationTask(User user, UserNotification userNotification, GalmelorApplication app) {
        this.user = user;
        this.userNotification = userNotification;
        this.app = app;
    }

    @Override
    public void run() {
        super.run();
        try {
            TakeoverWaiterNotificationRequest takeoverWaiterNotificationRequest = new TakeoverWaiterNotificationRequest(user, userNotification, app);
            JSONObject jsonObject = takeoverWaiterNotificationRequest.getResponseObject();

            // A false status is logged with the whole response and reported as an error; an
            // exception from the request or parsing is logged and also reported as an error.
            // No callback is made once the task has been unsubscribed.
            if (jsonObject.getBoolean("status")) {
                if (active.get()) {
                    listener.takeoverWaiterNotificationSuccess();
                }
            } else {
                Log.e(TakeoverWaiterNotificationTask.class.getSimpleName(), jsonObject.toString());
                if (active.get()) {
                    listener.takeoverWaiterNotificationError();
                }
            }

        } catch (Exception e) {
            Log.e(TakeoverWaiterNotificationTask.class.getSimpleName(), e.toString(), e);
            if (active.get()) {
                listener.takeoverWaiterNotificationError();
            }
        }
    }

    /**
     * Clears the flag so that run skips the listener callbacks.
     */
    @Override
    public void unsubscribe() {
        active.set(false);
    }

    @Override
    public void subscribe(OnTakeoverWaiterNotificationListener listener) {
        this.listener = listener;
        active.set(true);
        start();
    }
}
