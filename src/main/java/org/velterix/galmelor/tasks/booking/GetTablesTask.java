/*
 * Loads the tables for a room through the shared database helper on a background thread and hands
 * them to a listener on the main thread. subscribe stores the listener, raises the active flag and
 * starts the thread, so it may be called once per instance.
 */
package org.velterix.galmelor.tasks.booking;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GetTablesTask extends Thread implements Subscriber<GetTablesTask.OnGetTablesTaskListener> {

    public final static String LOG_TAG = GetTablesTask.class.getSimpleName();
    public final AtomicBoolean active = new AtomicBoolean();
    public final Handler handler;
    public final Room room;
    public OnGetTablesTaskListener listener;

    public GetTablesTask(Room room) {
        // Bound to the main looper, so deliverTables always runs on the main thread, whichever
        // thread built the task.
        this.handler = new Handler(Looper.getMainLooper());
        this.room = room;
    }

    private void deliverTables(List<Table> tables) {
        // An unsubscribe between the post and its execution still prevents the callback.
        if(active.get()) {
            listener.onTablesLoaded(tables);
        }
    }

    private void postTables(final List<Table> tables) {
        if(active.get()) {
            handler.post(() -> deliverTables(tables));
        }
    }

    @Override
    public void run() {
        long start = System.nanoTime();
        PBLUtils.setThreadName(this);
        List<Table> tables = PBLDbUtils.getTables(room);
        postTables(tables);
        Log.i(LOG_TAG, "" + (System.nanoTime() - start) );
    }

    @Override
    public void unsubscribe() {
        active.set(false);
    }

    @Override
    public void subscribe(OnGetTablesTaskListener listener) {
        this.listener = listener;
        active.set(true);
        start();
    }

    public interface OnGetTablesTaskListener {
        void onTablesLoaded(final List<Table> tables);
    }
}
