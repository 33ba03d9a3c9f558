/*
 * Loads one page of clients from the local database on a worker thread and delivers it to a
 * listener on the main thread. run builds a WHERE clause for active clients inside their
 * availability window, optionally limited to one group and matched against a search filter. It
 * orders by name or street as the listener chooses, and loads one extra row to tell whether more
 * pages exist. subscribe sets the listener and starts the thread; running gates posting and
 * delivery, and finished records that a response arrived. If anything throws, the fallback list
 * passed in is delivered instead.
 */
package org.velterix.galmelor.tasks;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.ClientGroup;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.interfaces.OnLoadClientsTaskListener;
import org.velterix.galmelor.utils.PBStringUtils;
import org.velterix.galmelor.utils.handlers.LoadClientsTaskResponse;
import org.welroria.generated.ClientTableWelroRia;

public class LoadClientsTask extends Thread implements Subscriber<OnLoadClientsTaskListener>, Constants
{
    public static final String LOG_TAG = "LoadClientsTask";
    /**
     * Delivered if the query throws, so the listener gets the caller's own list rather than
     * nothing.
     */
    public final List fallbackClients;
    public final ClientGroup clientGroup;
    public final Bundle arguments;
    public final boolean reloading;
    public final int offset;
    public final AtomicBoolean running = new AtomicBoolean();
    public final AtomicBoolean finished = new AtomicBoolean();
    public OnLoadClientsTaskListener listener;
    public final Handler handler;

    /**
     * Without a group, clients of every group match.
     */
    public LoadClientsTask(final Bundle arguments, final List<Client> fallbackClients, final int offset, final boolean reloading)
    {
        this.offset = offset;
        this.reloading = reloading;
        this.fallbackClients = fallbackClients;
        clientGroup = null;
        this.arguments = arguments;
        handler = new Handler(Looper.getMainLooper());
    }

    public LoadClientsTask(final Bundle arguments, final List<Client> fallbackClients, final ClientGroup clientGroup, final int offset, final boolean reloading)
    {
        this.offset = offset;
        this.reloading = reloading;
        this.fallbackClients = fallbackClients;
        this.clientGroup = clientGroup;
        this.arguments = arguments;
        handler = new Handler(Looper.getMainLooper());
    }

    private void postResponse(final LoadClientsTaskResponse response)
    {
        if (running.get())
        {
            handler.post(() -> deliverResponse(response));
        }
    }

    /**
     * Checks running again on the main thread, since unsubscribe can come after postResponse
     * queued this call.
     */
    private void deliverResponse(final LoadClientsTaskResponse response)
    {
        if (running.get())
        {
            finished.set(true);

            listener.onClientsLoaded(response);
        }
    }

    public boolean isFinished()
    {
        // True once delivered, or whenever running is false, as before subscribe or after
        // unsubscribe.
        return finished.get() || !running.get();
    }

    @Override
    public void run()
    {
        final long start = System.nanoTime();
        PBLUtils.setThreadName(this);

        try
        {
            // The clause is built as text; the query below calls listener.orderByName on this
            // worker thread, so subscribe must set the listener before start.
            final StringBuilder where = new StringBuilder();
            // The time is read once so both availability bounds compare against the same
            // millisecond value.
            final Date currentDate = PBLDateUtils.getDate();

            where.append("active")
                    .append(" =1 ")
                    .append(" AND ( ")
                    .append("available_starts_at")
                    .append(" IS NULL OR ")
                    .append("available_starts_at")
                    .append(" < ")
                    .append(currentDate.getTime())
                    .append(" ) AND (")
                    .append("available_ends_at")
                    .append(" IS NULL OR ")
                    .append("available_ends_at")
                    .append(" > ")
                    .append(currentDate.getTime())
                    .append(" ) ");

            // Adds a match on the group's id, written quoted into the clause.
            if (clientGroup != null)
            {
                where.append(" AND ")
                        .append("client_group_id")
                        .append("='")
                        .append(clientGroup.getId())
                        .append("' ");
            }

            String filter = null;

            // Each column uses the same escaped filter inside %...%, so it matches anywhere, and
            // ESCAPE '$' makes '$' the LIKE escape character. Street is also matched joined with
            // building and apartment numbers, so "Main 5/2" finds street Main, building 5,
            // apartment 2. In payload the filter must follow a '":"' sequence, that is start a
            // JSON string value.
            if (arguments != null && arguments.containsKey("bundle_filter"))
            {
                filter = arguments.getString("bundle_filter");

                where.append(" AND ( ")
                        .append("name")
                        .append(" LIKE '%")
                        .append(PBStringUtils.escapeFilterString(filter))
                        .append("%' ESCAPE '$' OR ")
                        .append("phone")
                        .append(" LIKE '%")
                        .append(PBStringUtils.escapeFilterString(filter))
                        .append("%' ESCAPE '$' OR ")
                        .append("street")
                        .append(" LIKE '%")
                        .append(PBStringUtils.escapeFilterString(filter))
                        .append("%' ESCAPE '$' OR ")
                        .append("street || ' ' || building_number")
                        .append(" LIKE '%")
                        .append(PBStringUtils.escapeFilterString(filter))
                        .append("%' ESCAPE '$' OR ")
                        .append("street || ' ' || building_number || '/' || apartment_number")
                        .append(" LIKE '%")
                        .append(PBStringUtils.escapeFilterString(filter))
                        .append("%' ESCAPE '$' OR ")
                        .append("city")
                        .append(" LIKE '%")
                        .append(PBStringUtils.escapeFilterString(filter))
                        .append("%' ESCAPE '$' OR ")
                        .append("email")
                        .append(" LIKE '%")
                        .append(PBStringUtils.escapeFilterString(filter))
                        .append("%' ESCAPE '$' OR ")
                        .append("car_name")
                        .append(" LIKE '%")
                        .append(PBStringUtils.escapeFilterString(filter))
                        .append("%' ESCAPE '$' OR ")
                        .append("car_number")
                        .append(" LIKE '%")
                        .append(PBStringUtils.escapeFilterString(filter))
                        .append("%' ESCAPE '$' OR ")
                        .append("payload")
                        .append(" LIKE '%\":\"")
                        .append(PBStringUtils.escapeFilterString(filter))
                        .append("%' ESCAPE '$' OR ")

                        .append("post_code")
                        .append(" LIKE '%")
                        .append(PBStringUtils.escapeFilterString(filter))
                        .append("%' ESCAPE '$' OR ")

                        .append("nip")
                        .append(" LIKE '%")
                        .append(PBStringUtils.escapeFilterString(filter))
                        .append("%' ESCAPE '$') ");
            }

            // one more than a page is loaded to detect whether more clients exist
            final List<Client> clients = ClientTableWelroRia.get(where.toString(),
                    (listener.orderByName() ? "name" : "street") + " COLLATE LOCALIZED",
                    41, offset);
            // A full page returns 41 rows: index 40 is removed and only sets hasMore, so 41 rows
            // give 40 clients with hasMore true and 30 rows give 30 with hasMore false.
            final boolean hasMore;

            if (clients.size() > 40)
            {
                hasMore = true;

                clients.remove(40);
            }
            else
            {
                hasMore = false;
            }

            postResponse(new LoadClientsTaskResponse(reloading, hasMore, clients));
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, e.toString());

            // On failure reloading is false and hasMore true, with the fallback list as the
            // clients.
            postResponse(new LoadClientsTaskResponse(false, true, fallbackClients));
        }

        // Logs elapsed nanoseconds on both paths.
        Log.i(LOG_TAG, "" + (System.nanoTime() - start));
    }

    @Override
    public void unsubscribe()
    {
        running.set(false);
    }

    @Override
    public void subscribe(final OnLoadClientsTaskListener listener)
    {
        // Thread.start works once per instance, so a second subscribe throws
        // IllegalThreadStateException; finished is cleared first so isFinished reads false while
        // the load runs.
        this.listener = listener;
        running.set(true);
        finished.set(false);

        start();
    }
}
