/*
 * Loads one page of clients with their deposits from the server on a worker thread and delivers a
 * LoadClientsTaskResponse to a listener on the main thread. subscribe sets the listener and flags,
 * then starts the thread. run sends the request with the optional filter from the arguments,
 * builds a bean for each client and deposit, trims the page and, if a group was given, drops
 * clients of other groups. running gates both posting and delivery, and finished records that a
 * response reached the listener.
 */
package org.velterix.galmelor.tasks;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.ClientGroup;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.ClientDepositRequest;
import com.galmelor.poslib.utils.ClientDeposit;
import com.galmelor.poslib.utils.PBLUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.interfaces.OnLoadClientDepositsTaskListener;
import org.velterix.galmelor.utils.handlers.LoadClientsTaskResponse;
import org.welroria.generated.ClientTableWelroRia;

public class LoadClientsDepositsTask extends Thread implements Subscriber<OnLoadClientDepositsTaskListener>, Constants
{
    public static final String LOG_TAG = "LoadClientsDepositsTask";
    public final Handler handler;
    public final GalmelorApplication application;
    /**
     * May hold a "bundle_filter" string that is sent with the request; null, or no such key, means
     * no filter.
     */
    public final Bundle arguments;
    public final ClientGroup clientGroup;
    public final boolean reloading;
    /**
     * Index of the first client requested, passed to the request unchanged.
     */
    public final int offset;
    public final AtomicBoolean running = new AtomicBoolean();
    public final AtomicBoolean finished = new AtomicBoolean();
    /**
     * Parses each deposit's paid_at in the device's default time zone; only this task's thread
     * uses the instance, which matters because SimpleDateFormat is not thread-safe.
     */
    public final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    public OnLoadClientDepositsTaskListener listener;

    public LoadClientsDepositsTask(final GalmelorApplication application, final Bundle arguments, final ClientGroup clientGroup,
                                   final int offset, final boolean reloading)
    {
        super();

        this.offset = offset;
        this.reloading = reloading;
        handler = new Handler(Looper.getMainLooper());
        this.application = application;
        this.arguments = arguments;
        this.clientGroup = clientGroup;
    }

    public final void postResponse(final LoadClientsTaskResponse response)
    {
        if (running.get())
        {
            handler.post(() -> deliverResponse(response));
        }
    }

    public final void deliverResponse(final LoadClientsTaskResponse response)
    {
        if (running.get())
        {
            finished.set(true);

            listener.onClientDepositsLoaded(response);
        }
    }

    /**
     * True once a response was delivered, and also whenever running is false, which covers a task
     * never subscribed or already unsubscribed.
     */
    public boolean isFinished()
    {
        return finished.get() || !running.get();
    }

    @Override
    public void run()
    {
        final long start = System.nanoTime();
        PBLUtils.setThreadName(this);
        String filter = null;

        if (arguments != null && arguments.containsKey("bundle_filter"))
        {
            filter = arguments.getString("bundle_filter");
        }

        try
        {
            // one more than a page is requested to detect whether more clients exist
            final ClientDepositRequest request = new ClientDepositRequest(application, 41, offset, filter);
            // Any exception from the request or from parsing is caught below and turns the whole
            // page into a failure response.
            final JSONObject response = request.getResponseObject();

            if (response.getBoolean("status"))
            {
                final List<Client> clients = new ArrayList<>();
                final JSONArray jsonClients = response.getJSONArray("data");

                for (int i = 0; i < jsonClients.length(); i++)
                {
                    final JSONObject jsonClient = jsonClients.getJSONObject(i);
                    // Client fields are parsed with AbstractBean's date format, while deposit
                    // dates use this task's dateFormat.
                    final Client client = ClientTableWelroRia.parseBean(jsonClient, AbstractBean.getDateFormat());
                    final JSONArray jsonDeposits = jsonClient.getJSONArray("deposits");
                    final List<ClientDeposit> jsonDepositsList = new ArrayList<>();

                    for (int j = 0; j < jsonDeposits.length(); j++)
                    {
                        final JSONObject jsonDeposit = jsonDeposits.getJSONObject(j);

                        // Each deposit needs all six keys and valid UUIDs; one bad deposit throws
                        // and fails the whole page. The cashier is a User built from its id alone.
                        jsonDepositsList.add(new ClientDeposit(jsonDeposit.getDouble("gross_price_total"), UUID.fromString(jsonDeposit.getString("id")),
                                jsonDeposit.getString("terminal_short_id"), jsonDeposit.getInt("order_no"),
                                dateFormat.parse(jsonDeposit.getString("paid_at")),
                                new User(UUID.fromString(jsonDeposit.getString("cashier_id")))));
                    }

                    client.setDeposits(jsonDepositsList);
                    clients.add(client);
                }

                final boolean hasMore;

                // With a limit of 41, a full page returns 41 clients: index 40 is removed and only
                // sets hasMore, while 25 returned clients give hasMore false.
                if (clients.size() > 40)
                {
                    hasMore = true;

                    clients.remove(40);
                }
                else
                {
                    hasMore = false;
                }

                // The request takes no group, so a chosen group keeps only its clients of this page.
                if (clientGroup != null)
                {
                    // This runs after hasMore is set, so a page can keep far fewer than 40
                    // clients, even none, while hasMore stays true.
                    clients.removeIf(client -> !clientGroup.equals(client.getClientGroup()));
                }

                Log.i(LOG_TAG, "" + (System.nanoTime() - start));
                postResponse(new LoadClientsTaskResponse(reloading, hasMore, clients));

                return;
            }
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, e.toString());
        }

        // Reached on a false status or any exception: reloading false, hasMore true and a null
        // client list.
        postResponse(new LoadClientsTaskResponse(false, true, null));

        Log.i(LOG_TAG, "" + (System.nanoTime() - start));
    }

    @Override
    public void unsubscribe()
    {
        running.set(false);
    }

    @Override
    public void subscribe(final OnLoadClientDepositsTaskListener listener)
    {
        // The listener is set and finished cleared before start, so the new thread and isFinished
        // see fresh state; a second subscribe throws IllegalThreadStateException from
        // Thread.start.
        this.listener = listener;
        running.set(true);
        finished.set(false);

        start();
    }
}
