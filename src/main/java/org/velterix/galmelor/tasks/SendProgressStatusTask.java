/*
 * Moves an order from one progress status to another. On a background thread it reloads the order
 * by id, updates the kitchen timer, sets the progress status on the order or on its items and
 * removes kitchen alerts. On the main thread finishOrder then persists the order, sends the status
 * to all connected devices and broadcasts a sync request. When leaving hold on an open order, run
 * instead persists the order, resends it as held with a kitchen notification and finishes with
 * null, so no status update is sent. The listener gets the order or null, and only while isActive.
 */
package org.velterix.galmelor.tasks;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.KitchenAlert;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.helpers.ProgressStatusMessage;
import com.galmelor.poslib.interfaces.BaseOrderActivityInterface;
import com.galmelor.poslib.interfaces.BistroActivityInterface;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.printer.app.PBAppConnectionUtils;
import com.galmelor.poslib.tasks.RunnableHolder;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnSendProgressStatusTaskListener;
import org.velterix.galmelor.utils.PBDbUtils;
import org.welroria.generated.OrderTableWelroRia;

public class SendProgressStatusTask extends Thread implements Subscriber<OnSendProgressStatusTaskListener>, Constants {

    public static final String LOG_TAG = SendProgressStatusTask.class.getSimpleName();
    public final BistroActivityInterface activity;
    public final Order order;
    public final ProgressStatus fromStatus;
    public final ProgressStatus toStatus;
    public final GalmelorApplication app;
    public final Handler handler;
    public final AtomicBoolean isActive = new AtomicBoolean();
    public OnSendProgressStatusTaskListener listener;

    /**
     * @param activity order activity
     * @param orderId order id
     * @param fromStatus progress status from
     * @param toStatus progress status to
     */
    public SendProgressStatusTask(final BistroActivityInterface activity, final UUID orderId, final ProgressStatus fromStatus, final ProgressStatus toStatus) {
        this.fromStatus = fromStatus;
        // Only the id is set here; run fills the order through OrderTableWelroRia.refresh before
        // reading any field.
        this.order = new Order(orderId);
        this.toStatus = toStatus;
        this.activity = activity;
        this.app = (GalmelorApplication) this.activity.getApp();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * persist the order and send its progress status to all connected devices
     */
    public final void sendStatusUpdate() {
        // An order without a user takes the current cashier; with no cashier a toast is shown and
        // nothing is persisted or sent.
        if (this.order.getUser() == null) {
            final User cashier = this.app.getCurrentCashier();
            if (cashier == null) {
                this.app.showToast(R.string.bistro_toast_no_cashier, 0);
                return;
            }
            this.order.setUser(cashier);
        }

        // The cashier is looked up again; if none, a toast is shown and the persist, device
        // message and sync broadcast are skipped.
        final User currentCashier = this.app.getCurrentCashier();
        if (currentCashier == null) {
            this.app.showToast(R.string.bistro_toast_no_cashier, 2);
        } else {
            try {
                final Date date = PBLDateUtils.getDate();
                this.order.persistWithTime(date);
                this.app.orderChanged(this.order.getId(), null);
                // The message is built after persistWithTime, so it carries the order as just
                // saved.
                PBAppConnectionUtils.sendProgressStatusToAllDevices(new ProgressStatusMessage(this.order, this.order.getUpdatedAt()).getMessage(), this.app);

                this.app.sendBroadcast(new Intent("sync_on_demand"));
            } catch (final Exception exception) {
                Log.e("GalmeLor", exception.toString(), exception);
            }
        }
    }

    public final void finishOrder(final Order order) {
        if (isActive.get()) {
            // A null order from the held-resend path, or a rejected order, skips the status
            // update, but the listener is still called.
            if (order != null && order.getStatus() != Status.rejected) {
                sendStatusUpdate();
            }

            if (this.listener != null) {
                this.listener.onSendProgressStatusTask(order);
            }
        }
    }

    public final void postFinishOrder(final Order order) {
        if (isActive.get()) {
            this.handler.post(() -> finishOrder(order));
        }
    }

    public final void removeKitchenAlerts(final Date date) {
        // Removes alerts of type kitchen_alert for this order, passing the same date used for the
        // status change.
        PBDbUtils.removeKitchenAlertForOrder(this.order, KitchenAlert.KitchenAlertType.kitchen_alert, date);
    }

    @Override
    public void run() {
        long startTime = System.nanoTime();
        PBLUtils.setThreadName(this);
        OrderTableWelroRia.refresh(this.order);
        final Date date = PBLDateUtils.getDate();

        // moving from enqueued or in_progress to created, completed, on_the_way or taken stops the kitchen timer;
        // when neither side matches, the kitchen timer starts

        final boolean statusToPass = this.fromStatus == ProgressStatus.enqueued || this.fromStatus == ProgressStatus.in_progress;
        final boolean statusToChange = this.toStatus == ProgressStatus.created || this.toStatus == ProgressStatus.completed || this.toStatus == ProgressStatus.on_the_way || this.toStatus == ProgressStatus.taken;
        // Example: from created to enqueued, both flags are false, so the timer starts. From
        // in_progress to completed, both are true, so it stops. From enqueued to hold, only
        // statusToPass is true, so timing is left unchanged.
        final boolean startCounting = !statusToPass && !statusToChange;

        // Stopping requires a recorded start time; without one no timing field changes.
        if (statusToPass && statusToChange && this.order.getKitchenStartedAt() != null) {
            this.order.setKitchenLastStoppedAt(date);

            // Example: started at 1,000,000 ms and stopped at 1,330,500 ms gives 330 seconds added
            // to the running total; integer division drops the 500 ms remainder.
            long durationKitchen = (this.order.getKitchenLastStoppedAt().getTime() - this.order.getKitchenStartedAt().getTime()) / 1000; //seconds
            this.order.setDurationKitchen(this.order.getDurationKitchen() + durationKitchen);
            order.setProgressStatusUpdatedAt(date);
        } else if (startCounting) {
            this.order.setKitchenStartedAt(date);

            // A predicted time is set only when the order has no prediction type.
            if (this.order.getPredictionType() == null) {
                this.order.setPredictedAt(date);
            }

            order.setProgressStatusUpdatedAt(date);
        }

        //update the progress status of the order or of its items depending on the target status
        if ((this.order.getStatus().equals(Status.paid) || this.order.getStatus().equals(Status.refunded)) && this.toStatus.equals(ProgressStatus.taken)) {
            this.order.setProgressStatus(this.toStatus);

            Order.updateOrderUpdatedAtDate(order);

            removeKitchenAlerts(date);
        } else if (this.toStatus.equals(ProgressStatus.completed) || this.toStatus.equals(ProgressStatus.on_the_way)) {
            for (final OrderItem orderItem : this.order.getOrderItems()) {
                orderItem.setProgressStatus(this.toStatus);
            }

            removeKitchenAlerts(date);
        } else if (this.toStatus == ProgressStatus.taken) {
            for (final OrderItem orderItem : this.order.getOrderItems()) {
                orderItem.setProgressStatus(ProgressStatus.completed);
            }

            removeKitchenAlerts(date);
        } else if (this.toStatus == ProgressStatus.hold && this.order.hasDriver()) {
            // Missing driver timestamps are filled with the current time; existing ones are kept.
            if (this.order.getDriverTookAt() == null) {
                this.order.setDriverTookAt(PBLDateUtils.getDate());
            }
            if (this.order.getDriverDeliveredAt() == null) {
                this.order.setDriverDeliveredAt(PBLDateUtils.getDate());
            }
        }

        // Leaving hold on an open order: the kitchen notify runnable runs before the resend, and
        // the order is persisted and refreshed first so sendOrderThread works on the saved state.
        if (this.fromStatus.equals(ProgressStatus.hold) && this.order.getStatus() == Status.open) {
            RunnableHolder runnableHolder = new RunnableHolder().addPreRunnables(this.activity.getNotifyKitchenRunnable(order, false));

            order.persistWithTime(PBLDateUtils.getDate());
            order.refresh();

            ((BaseOrderActivityInterface) activity).sendOrderThread(order, SendOrderType.HELD, PBLDateUtils.getDate(), runnableHolder, false);
            long endTime = System.nanoTime();
            Log.i(LOG_TAG, String.valueOf(endTime - startTime));

            // Null makes finishOrder skip sendStatusUpdate, because the resend above already
            // persisted the order.
            postFinishOrder(null);
        } else {
            // On this path the order is persisted later, inside sendStatusUpdate on the main
            // thread.
            postFinishOrder(order);

            long endTime = System.nanoTime();
            Log.i(LOG_TAG, String.valueOf(endTime - startTime));
        }
    }

    @Override
    public void unsubscribe() {
        isActive.set(false);
    }

    @Override
    public void subscribe(OnSendProgressStatusTaskListener listener) {
        this.listener = listener;
        isActive.set(true);
        super.start();
    }
}
