/*
 * A worker thread that runs VoucherCodeParser.fetchMealSizes on the given voucher code and then
 * tells the listener, on the main thread, that loading is done. The callback carries no data. The
 * subscribed flag is checked before posting and again when the callback runs, so nothing is
 * delivered after unsubscribe.
 */
package org.velterix.galmelor.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.beans.VoucherCode;
import com.galmelor.poslib.helpers.VoucherCodeParser;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.interfaces.OnVouchersListener;

public class GetVouchersTask extends Thread implements Subscriber<OnVouchersListener>
{
    public static final String LOG_TAG = "GetVouchersTask";

    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final Handler handler;
    public final VoucherCode voucherCode;
    public OnVouchersListener listener;

    public GetVouchersTask(VoucherCode voucherCode)
    {
        this.voucherCode = voucherCode;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void deliverVouchersLoaded()
    {
        // Rechecked on the main thread because unsubscribe may happen after the post was queued.
        if (subscribed.get())
            listener.onVouchersLoaded();
    }

    public final void postVouchersLoaded()
    {
        if (subscribed.get())
            handler.post(this::deliverVouchersLoaded);
    }

    @Override
    public void run()
    {
        long timer = System.nanoTime();
        PBLUtils.setThreadName(this);

        try
        {
            VoucherCodeParser.fetchMealSizes(voucherCode);
            // Logs the elapsed time in nanoseconds only when the fetch succeeded.
            Log.i(LOG_TAG, "" + (System.nanoTime() - timer));
        }
        catch (Exception err)
        {
            Log.e(LOG_TAG, err.toString(), err);
        }
        // Posted whether or not fetchMealSizes threw; the error is only logged.
        postVouchersLoaded();
    }

    @Override
    public void unsubscribe()
    {
        this.subscribed.set(false);
    }

    @Override
    public void subscribe(OnVouchersListener listener)
    {
        this.listener = listener;
        this.subscribed.set(true);
        // Starts the thread, so each task instance can be subscribed only once.
        start();
    }
}
