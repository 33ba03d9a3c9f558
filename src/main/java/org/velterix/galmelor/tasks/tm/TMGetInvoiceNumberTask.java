/*
 * Fetches an invoice number from the server on a worker thread and hands it to a listener on the
 * handler's thread. Calling subscribe stores the listener, sets the active flag and starts the
 * thread, so it must come after construction and only once, because a Thread can be started only
 * once. run calls PBNetworkUtils.getInvoiceNumber, wraps the value in a
 * GetInvoiceNumberTaskResponse and posts it through the handler. deliverResponse then calls the
 * listener only if unsubscribe has not cleared the flag in the meantime.
 */
package org.velterix.galmelor.tasks.tm;

import android.os.Handler;
import android.util.Log;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.interfaces.OnReceivedInvoiceNumberListener;
import org.velterix.galmelor.tasks.GetInvoiceNumberTaskResponse;
import org.velterix.galmelor.utils.PBNetworkUtils;

public class TMGetInvoiceNumberTask extends Thread implements Subscriber<OnReceivedInvoiceNumberListener> {
    public final boolean forceRefresh;
    public final Handler handler;
    public final Order order;
    public final GalmelorApplication application;
    public final PaymentTerminalInfo terminalInfo;
    public OnReceivedInvoiceNumberListener invoiceListener;
    public final PaymentMethod paymentMethod;
    /**
     * Shared by the caller's thread and the handler's thread. It starts false, so nothing is
     * delivered unless subscribe has run.
     */
    public final AtomicBoolean active = new AtomicBoolean();

    public TMGetInvoiceNumberTask(boolean forceRefresh, PaymentMethod paymentMethod, PaymentTerminalInfo terminalInfo, Order order,
                                  Handler handler, GalmelorApplication app) {
        this.forceRefresh = forceRefresh;
        this.paymentMethod = paymentMethod;
        this.order = order;
        this.handler = handler;
        this.application = app;
        this.terminalInfo = terminalInfo;
    }

    public final void postResponse(final GetInvoiceNumberTaskResponse getInvoiceNumberTaskResponse) {
        // Moves the call onto the handler's looper, so the listener runs there and not on this
        // worker thread.
        handler.post(() -> deliverResponse(getInvoiceNumberTaskResponse));
    }

    public final void deliverResponse(final GetInvoiceNumberTaskResponse getInvoiceNumber) {
        // The flag is checked when the post runs, not when it is queued, so an unsubscribe between
        // the two drops the callback.
        if (active.get()) {
            // Both amounts are passed as zero and the sixth argument as null. The response may
            // itself be null if the fetch failed.
            invoiceListener.onReceivedInvoiceNumberListener(paymentMethod, order, 0.00, 0.00, getInvoiceNumber, null, terminalInfo);
        }
    }

    @Override
    public void run() {
        super.run();
        GetInvoiceNumberTaskResponse result = null;
        try {
            // The second argument is null and forceRefresh is passed through. Any exception leaves
            // result null.
            result = new GetInvoiceNumberTaskResponse(PBNetworkUtils.getInvoiceNumber(application, null, forceRefresh), null);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "error retrieving invoice number from server", e);
        }
        // Posted even after a failure, so the listener gets a null response rather than no call at
        // all.
        postResponse(result);
    }

    @Override
    public void unsubscribe() {
        active.set(false);
    }

    @Override
    public void subscribe(OnReceivedInvoiceNumberListener listener) {
        this.invoiceListener = listener;
        active.set(true);
        start();
    }
}
