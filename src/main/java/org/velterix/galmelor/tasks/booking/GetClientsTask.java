/*
 * Loads all active clients sorted by name on a background thread and delivers the list to a
 * listener on the main thread. subscribe sets the listener, marks the task active and starts the
 * thread, so it can run once per instance. unsubscribe only stops delivery, not the query.
 */
package org.velterix.galmelor.tasks.booking;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.welroria.generated.ClientTableWelroRia;

public class GetClientsTask extends Thread implements Subscriber<GetClientsTask.OnGetClientsTaskListener> {

    public final static String LOG_TAG = GetClientsTask.class.getSimpleName();
    public final AtomicBoolean active = new AtomicBoolean();

    public OnGetClientsTaskListener listener;
    public final Handler handler;

    public GetClientsTask() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void deliverClients(List<Client> clients) {
        // Checked again on the main thread, because unsubscribe may run between posting and
        // delivery.
        if(active.get()) {
            listener.onClientsLoaded(clients);
        }
    }

    private void postClients(final List<Client> clients) {
        if(active.get()) {
            handler.post(() -> deliverClients(clients));
        }
    }

    @Override
    public void run() {
        long start = System.nanoTime();
        PBLUtils.setThreadName(this);
        List<Client> clients = ClientTableWelroRia.get("active" + " = 1", "name" + " ASC");
        postClients(clients);
        // Logs the elapsed time of the query and post in nanoseconds.
        Log.i(LOG_TAG, "" + (System.nanoTime() - start) );
    }

    @Override
    public void unsubscribe() {
        active.set(false);
    }

    @Override
    public void subscribe(OnGetClientsTaskListener listener) {
        this.listener = listener;
        active.set(true);
        start();
    }

    public interface OnGetClientsTaskListener {
        void onClientsLoaded(List<Client> clients);
    }
}
