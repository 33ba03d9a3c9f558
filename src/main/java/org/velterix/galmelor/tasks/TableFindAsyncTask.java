/*
 * Looks up one active table whose code or QR code equals a given string, on its own thread, and
 * hands the result to a listener on the main thread. subscribe stores the listener, raises the
 * active flag and starts the thread, so it may be called only once per instance. run queries, then
 * posts the table or null through the main-looper handler, and deliverResult turns null into the
 * failure callback. The flag is checked before posting and again when the post runs, so
 * unsubscribe drops any undelivered result but does not stop the query.
 */
package org.velterix.galmelor.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.interfaces.OnFindTableListener;
import org.welroria.generated.TableTableWelroRia;

public class TableFindAsyncTask extends Thread implements Subscriber<OnFindTableListener>, Constants {

    public static final String LOG_TAG = TableFindAsyncTask.class.getSimpleName();
    public final String code;
    public final Handler handler;
    public final AtomicBoolean active = new AtomicBoolean();
    public OnFindTableListener listener;

    public TableFindAsyncTask(String code) {
        this.code = code;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static Table findTable(String code) {
        // single quotes are doubled so the code cannot break out of the SQL literal
        final String escapedCode = code == null ? null : code.replace("'", "''");
        final List<Table> tables = TableTableWelroRia.get("active" + "=1" + " AND (" + "code" + "='" + escapedCode + "'" + " OR " + "qr_code" + "='" + escapedCode + "'" + ")", null, 1, 0);
        // The query is capped at one row, so at most one match is returned, and no match gives
        // null.
        return tables.isEmpty() ? null : tables.get(0);
    }

    public final void deliverResult(Table table) {
        if (active.get()) {
            if (table != null) {
                listener.onFindTableSuccess(table);
            } else {
                listener.onFindTableFailure();
            }
        }
    }

    public final void postResult(final Table table) {
        if (active.get()) {
            handler.post(() -> deliverResult(table));
        }
    }

    @Override
    public void run() {
        long start = System.nanoTime();
        PBLUtils.setThreadName(this);
        try {
            Table table = findTable(code);
            postResult(table);
        } catch (Exception e) {
            Log.e(TableFindAsyncTask.class.getSimpleName(), e.toString(), e);
            postResult(null);
        }
        Log.i(LOG_TAG, "" + (System.nanoTime() - start));
    }

    @Override
    public void unsubscribe() {
        active.set(false);
    }

    @Override
    public void subscribe(OnFindTableListener listener) {
        this.listener = listener;
        active.set(true);
        start();
    }
}
