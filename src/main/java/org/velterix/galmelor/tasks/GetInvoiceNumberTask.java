/*
 * Obtains an invoice number from the server on a background thread while the owning order activity
 * shows a locked-orientation loading dialog. The result goes back through the activity's handler
 * to the activity itself, which must implement OnReceivedInvoiceNumberListener. For a
 * ClientsPopupActivity only a bare number is requested. For a PaymentActivity the order's invoice
 * is looked up, created or re-synced until the server will issue a number, and the number is
 * persisted on the invoice. postResult runs at the end of every path, so the dialog is dismissed
 * and the listener called even when the response is null.
 */
package org.velterix.galmelor.tasks;

import android.os.Handler;
import android.util.Log;

import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.sync.Synchronizer;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PaymentActivity;
import org.velterix.galmelor.interfaces.OnReceivedInvoiceNumberListener;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBNetworkUtils;
import org.welroria.generated.InvoicePaymentTableWelroRia;

public class GetInvoiceNumberTask extends Thread {
    public static final String LOG_TAG = GetInvoiceNumberTask.class.getSimpleName();
    /**
     * True from the start of run until postResult; public setter lets callers read or reset it.
     */
    public boolean running;
    public final BaseOrderActivity activity;
    /**
     * The activity itself cast to the listener interface; an activity that does not implement it
     * fails with ClassCastException in the constructor.
     */
    public final OnReceivedInvoiceNumberListener listener;
    /**
     * Taken from the activity so deliverResult and the toast run on the activity's thread.
     */
    public final Handler handler;
    public final PaymentMethod paymentMethod;
    public final boolean reserveNumber;
    /**
     * Used with paid to size the generated invoice payment; both are zero when the short
     * constructor is used.
     */
    public final double total;
    public final Order order;
    public final double paid;
    public final PaymentTerminalInfo terminalInfo;

    public GetInvoiceNumberTask(BaseOrderActivity activity, PaymentMethod paymentMethod, boolean reserveNumber, Order order, PaymentTerminalInfo terminalInfo) {
        this.activity = activity;
        this.paymentMethod = paymentMethod;
        this.reserveNumber = reserveNumber;
        this.listener = (OnReceivedInvoiceNumberListener) activity;
        this.handler = activity.getHandler();
        this.total = 0;
        this.paid = 0;
        this.order = order;
        this.terminalInfo = terminalInfo;
    }

    public GetInvoiceNumberTask(BaseOrderActivity activity, PaymentMethod paymentMethod, boolean reserveNumber, Order order, PaymentTerminalInfo terminalInfo, double total, double paid) {
        this.activity = activity;
        this.paymentMethod = paymentMethod;
        this.reserveNumber = reserveNumber;
        this.listener = (OnReceivedInvoiceNumberListener) activity;
        this.handler = activity.getHandler();
        this.total = total;
        this.paid = paid;
        this.order = order;
        this.terminalInfo = terminalInfo;
    }

    /**
     * Runs on the handler's thread: restores orientation, closes the dialog opened by showLoading,
     * then hands the response, which may be null, and the invoice created in run, often null, to
     * the listener.
     */
    public final void deliverResult(GetInvoiceNumberTaskResponse response, Invoice invoice) {
        if (activity != null) {
            PBLDisplayUtils.unlockOrientation(activity);
            activity.hideLoadingDialog();
            listener.onReceivedInvoiceNumberListener(paymentMethod, order, total, paid, response, invoice, terminalInfo);
        }
    }

    public final void showIncompleteDataToast() {
        activity.showToast(R.string.client_location_data_incomplete, 2);
    }

    /**
     * Clears running before posting, so isRunning is already false while the delivery is still
     * queued.
     */
    public final void postResult(GetInvoiceNumberTaskResponse response, Invoice invoice) {
        running = false;
        handler.post(() -> deliverResult(response, invoice));
    }

    public final void showLoading() {
        PBDisplayUtils.lockOrientation(activity);
        activity.showLoadingDialog(activity.getString(R.string.acquiring_invoice_number));
    }

    /**
     * run executes off the UI thread, so dialog and orientation changes are pushed onto the
     * activity's UI thread.
     */
    public final void showLoadingOnUiThread() {
        activity.runOnUiThread(GetInvoiceNumberTask.this::showLoading);
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        // Queued, not awaited, so the dialog may appear after the network work has already
        // started.
        showLoadingOnUiThread();
        PBLUtils.setThreadName(this);
        running = true;
        // Stays null on every failure path, including offline, invalid settings and failed syncs,
        // which is how the listener learns no number was obtained.
        GetInvoiceNumberTaskResponse response = null;

        Invoice invoice = null;
        // Activities of neither type get no work done and just receive a null response.
        if (activity instanceof ClientsPopupActivity) {
            try {
                // A null invoice id is passed, so the number is not tied to any invoice; the
                // response carries a null invoice.
                String invoiceNumber = PBNetworkUtils.getInvoiceNumber(activity.getApp(), null, reserveNumber);
                response = new GetInvoiceNumberTaskResponse(invoiceNumber, invoice);
            } catch (Exception e) {
                Log.e(LOG_TAG, "error retrieving invoice number from server", e);
            }
        } else if (activity instanceof PaymentActivity) {
            // Without valid invoice settings for the current location no request is made; a toast
            // is shown and the null response still follows.
            if (PBLUtils.validateInvoiceSettings(PBLDbUtils.getInvoiceSettings(activity.getApp().getCurrentLocation()))) {
                try {
                    String invoiceNumber = null;

                    // Offline devices skip everything below, leaving the response null.
                    if (!PBLNetworkUtils.isDeviceConnected(activity)) {
                        invoiceNumber = null;
                    } else {
                        // The preference defaults to true; totals are recalculated only when
                        // compensation actually changed the items, so later totals reflect the
                        // compensated order.
                        if (PBLPreferencesUtils.getCompensateOrderItems(true)) {
                            if (order.compensateOrderItems(activity.getApp(), false)) {
                                Calc.calculateOrder(order);
                            }
                        }

                        //load the stored invoice if none is attached to the order
                        if (order.getInvoice() == null) {
                            Invoice orderInvoice = PBLDbUtils.getInvoiceForOrder(order);
                            order.setInvoice(orderInvoice);
                        }

                        // First attempt: an invoice that already exists may be granted a number
                        // without syncing.
                        if (order.getInvoice() != null) {
                            invoiceNumber = PBNetworkUtils.getInvoiceNumber(
                                    activity.getApp(),
                                    order.getInvoice().getId(),
                                    reserveNumber
                            );
                        }

                        if (invoiceNumber != null) {
                            order.getInvoice().setNumber(invoiceNumber);
                            // The invoice is prepared against the order, then saved with the
                            // current time so the number is stored locally before the listener
                            // sees it.
                            order.getInvoice().prepareForPersist(order);
                            order.getInvoice().persistWithTime(PBLDateUtils.getDate());
                            response = new GetInvoiceNumberTaskResponse(invoiceNumber, order.getInvoice());
                        } else if (order.getInvoice() == null) {
                            //create invoice if missing
                            invoice = PBLDbUtils.persistInvoicePayment(order, activity.getApp(), paymentMethod.getReceiptType(), reserveNumber);
                            order.setInvoice(invoice);
                            // Example: total 50 and paid 20 generate an invoice payment of 30;
                            // with the short constructor both are 0, so the amount is 0.
                            order.getInvoice().generateInvoicePayment(
                                    order,
                                    order.getPayments(),
                                    PBLDateUtils.getDate(),
                                    paymentMethod.getReceiptType(),
                                    total - paid,
                                    order.isInvoicePaid()
                            );
                            InvoicePaymentTableWelroRia.persist(order.getInvoice().getInvoicePayments());

                            order.getInvoice().prepareForNumberReservation();
                            // Reloads the client so the copy pushed next matches what is stored.
                            order.getInvoice().getClient().refresh();

                            // client and invoice must both be synced before a number can be reserved
                            if (
                                    Synchronizer.pushSingleBean(order.getInvoice().getClient(), "clients", activity.getApp()).get()
                                            &&
                                            Synchronizer.pushSingleBean(order.getInvoice(), "invoices", activity.getApp()).get()
                            ) {
                                invoiceNumber = PBNetworkUtils.getInvoiceNumber(
                                        activity.getApp(),
                                        order.getInvoice().getId(),
                                        reserveNumber
                                );
                                order.getInvoice().prepareForPersist(order);
                                order.getInvoice().setNumber(invoiceNumber);
                                order.getInvoice().persistWithTime(PBLDateUtils.getDate());
                                response = new GetInvoiceNumberTaskResponse(invoiceNumber, order.getInvoice());
                            }
                        } else {
                            //sync existing invoice and retry the number
                            order.getInvoice().prepareForNumberReservation();
                            order.getInvoice().getClient().refresh();

                            if (
                                    Synchronizer.pushSingleBean(order.getInvoice().getClient(), "clients", activity.getApp()).get()
                                            &&
                                            Synchronizer.pushSingleBean(order.getInvoice(), "invoices", activity.getApp()).get()
                            ) {
                                invoiceNumber = PBNetworkUtils.getInvoiceNumber(
                                        activity.getApp(),
                                        order.getInvoice().getId(),
                                        reserveNumber
                                );
                                order.getInvoice().prepareForPersist(order);
                                order.getInvoice().setNumber(invoiceNumber);
                                order.getInvoice().persistWithTime(PBLDateUtils.getDate());
                                response = new GetInvoiceNumberTaskResponse(invoiceNumber, order.getInvoice());
                            }
                        }


                    }

                } catch (Exception e) {
                    Log.e(LOG_TAG, "error retrieving invoice number from server", e);
                }
            } else {
                handler.post(this::showIncompleteDataToast);
            }
        }
        // Only the newly created invoice is passed separately; on the other paths it stays null
        // and the invoice travels inside the response.
        postResult(response, invoice);
    }

}
