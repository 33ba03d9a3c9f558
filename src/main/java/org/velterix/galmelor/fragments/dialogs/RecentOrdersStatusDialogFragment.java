/*
 * A dialog listing progress statuses for the inherited order and applying the one chosen. onCreate
 * records originalStatus before any change. A selection either closes with nothing changed, flags
 * a rejection for onDismiss, or writes the status to the order and its items. What follows depends
 * on the host activity: open-orders hosts save the row and run a SendProgressStatusTask whose
 * callback refreshes and dismisses, the compose host updates and reloads, and delivery settlement
 * just dismisses. onDismiss then handles a rejection or refreshes the launching views, per host.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersDetailsActivity;
import org.velterix.galmelor.adapters.OrderProgressStatusAdapter;
import org.velterix.galmelor.fragments.deliverysettlement.buttonlisteners.StatusDeliveredOnClickListener;
import org.velterix.galmelor.interfaces.OnSendProgressStatusTaskListener;
import org.velterix.galmelor.tasks.SendProgressStatusTask;
import org.velterix.galmelor.utils.PBOpenOrdersUtils;
import org.welroria.WelroRiaUpdateBuilder;

public class RecentOrdersStatusDialogFragment extends AbstractRecentOrdersDialogFragment implements Constants, OnSendProgressStatusTaskListener {
    /**
     * Set only on open-orders hosts; while non-null, onDestroy unsubscribes from it.
     */
    public SendProgressStatusTask progressStatusTask;
    public OrderProgressStatusAdapter progressStatusAdapter;


    public RecentOrdersStatusDialogFragment(View view) {
        super(view);
    }

    /**
     * Taken once in onCreate, so it still holds the status from before any selection; it is
     * compared with each choice and passed to the send task.
     */
    public ProgressStatus originalStatus;
    /**
     * Set by choosing rejected and read in onDismiss, which carries out the rejection.
     */
    public boolean orderRejected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        originalStatus = order.getProgressStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        textViewTitleLabel.setText(R.string.change_order_status);
        // Delivery settlement and open order details hosts get the adapter built with the extra
        // true argument; every other host uses the two-argument form.
        if (!(hostActivity instanceof DeliverySettlementActivity) && ! (hostActivity instanceof OpenOrdersDetailsActivity)) progressStatusAdapter = new OrderProgressStatusAdapter(order, getBistroActivity());
        else progressStatusAdapter = new OrderProgressStatusAdapter(order, getBistroActivity(), true);
        list.setAdapter(progressStatusAdapter);
        list.setOnItemClickListener(this::onStatusSelected);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return view;
    }

    @Override
    public void onDestroy() {
        // A started task is unsubscribed so it cannot call back into a destroyed fragment, and the
        // launching view disabled at send time is enabled again.
        if (progressStatusTask != null) {
            progressStatusTask.unsubscribe();
            if (launchingView != null) {
                launchingView.setEnabled(true);
            }
        }
        super.onDestroy();
    }

    private void onStatusSelected(AdapterView<?> parent, View view, int position, long id) {
        ProgressStatus status = (ProgressStatus) list.getAdapter().getItem(position);
        // Choosing the current status closes the dialog without touching the order.
        if (status == originalStatus) {
            dismissAllowingStateLoss();
            return;
        }
        // Rejection is not written here; the dismissal runs onDismiss, which handles it per host.
        if (status == ProgressStatus.rejected) {
            orderRejected = true;
            dismissAllowingStateLoss();
            return;
        }
        order.setProgressStatus(status);
        order.setNewProgressStatus(status);
        // Moving to taken stamps the driver delivery time, but only when the order has a driver.
        if (status == ProgressStatus.taken) {
            if (order.hasDriver()) {
                order.setDriverDeliveredAt(PBLDateUtils.getDate());
            }
        }
        // Each item whose place type is not none takes the new status if it has none yet, is still
        // created, or is not yet saved in order_items. Hold maps to enqueued for items, so a
        // created item on a held order becomes enqueued.
        if (status != null) {
            for (OrderItem item : order.getOrderItems()) {
                if (!PlaceType.none.equals(item.getPlaceType()))
                    if (item.getProgressStatus() == null || item.getProgressStatus() == ProgressStatus.created || !PBLDbUtils.isBeanPersisted("order_items", item))
                        item.setProgressStatus(status == ProgressStatus.hold ? ProgressStatus.enqueued : status);
            }
        }

        // Refreshes updated_at before it is copied into the update below.
        Order.updateOrderUpdatedAtDate(order);
        // Open-orders hosts save four columns at once, marking the order unsynced, then send the
        // change; the dialog stays open until onSendProgressStatusTask.
        if (hostActivity instanceof OpenOrdersActivity || hostActivity instanceof OpenOrdersDetailsActivity) {
            WelroRiaUpdateBuilder updateBuilder = new WelroRiaUpdateBuilder();
            updateBuilder
                    .put("is_synced", Boolean.FALSE)
                    .put("updated_at", order.getUpdatedAt())
                    .put("driver_delivered_at", order.getDriverDeliveredAt())
                    .put("progress_status", order.getProgressStatus());
            order.update(updateBuilder);
            if (hostActivity instanceof OpenOrdersActivity)
                ((OpenOrdersActivity) hostActivity).refreshPage();

            if (launchingView != null) {
                // Disabled while the send runs; the callback or onDestroy enables it again.
                launchingView.setEnabled(false);
            }

            progressStatusTask = new SendProgressStatusTask(hostActivity, order.getId(), originalStatus, status);
            progressStatusTask.subscribe(this);
        } else if (hostActivity instanceof ComposeOrderActivity) {
            ((ComposeOrderActivity) hostActivity).updateOrder(true);
            ((ComposeOrderActivity) hostActivity).reloadContent(null, order);
            // The compose host saves and reloads the order first, then the dialog closes.
            if (status != null) {
                dismissAllowingStateLoss();
            }
        } else if (hostActivity instanceof DeliverySettlementActivity) {
            if (status != null) {
                dismissAllowingStateLoss();
            }
        }
    }

    /** The order changed elsewhere (a broadcast): the list shows it anew. */
    public void notifyDatasetChanged(Order order) {
        this.order = order;
        // Before the view exists the list is null, so only the order is replaced; the adapter then
        // follows the same host rule as onCreateView.
        if (list != null) {
            if (!(hostActivity instanceof DeliverySettlementActivity) && !(hostActivity instanceof OpenOrdersDetailsActivity)) progressStatusAdapter = new OrderProgressStatusAdapter(order, getBistroActivity());
            else progressStatusAdapter = new OrderProgressStatusAdapter(order, getBistroActivity(), true);
            list.setAdapter(progressStatusAdapter);
        }
    }

    public RecentOrdersStatusDialogFragment(TextView textView, LinearLayout layoutRowBq, DeliverySettlementActivity deliverySettlementActivity) {
        // Passes the status label, row layout and delivery activity to the superclass.
        super(textView, layoutRowBq, deliverySettlementActivity);
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (orderRejected) {

            if (hostActivity instanceof OpenOrdersActivity) {
                // Each host handles rejection its own way: open orders marks it rejected and
                // removes it, while compose clears it without setting the status.
                order.setProgressStatus(ProgressStatus.rejected);
                ((OpenOrdersActivity) hostActivity).onRemoveOrderClicked(null, order);
            } else if (hostActivity instanceof ComposeOrderActivity) {
                ((ComposeOrderActivity) hostActivity).clearOrder(order);
            } else if (hostActivity instanceof OpenOrdersDetailsActivity) {
                order.setProgressStatus(ProgressStatus.rejected);
                // The details host gets the rejected order as its current order before removal is
                // confirmed.
                hostActivity.setCurrentOrder(order);
                ((OpenOrdersDetailsActivity) hostActivity).onRemoveOrderConfirmed();
            } else if (hostActivity instanceof DeliverySettlementActivity) {
                order.setProgressStatus(ProgressStatus.rejected);
                hostActivity.setCurrentOrder(order);
                // Delivery settlement runs its delivered handling, then shows the rejected status
                // text and color on the launching label.
                StatusDeliveredOnClickListener.onDeliveredClick(order, (DeliverySettlementActivity) hostActivity);
                launchingViewDialog.setText(PBLStringUtils.getProgressStatusStringId(order.getProgressStatus()));
                launchingViewDialog.setTextColor(ContextCompat.getColor(requireContext(),
                        PBOpenOrdersUtils.getStatusTextColor(order.getProgressStatus())));
            }

            // Reached for every rejection, whatever the host.
            hostActivity.hideKeyboard();
        } else {
            // Covers both an unchanged status and an applied one.
            if (hostActivity instanceof OpenOrdersDetailsActivity) {
                hostActivity.setCurrentOrder(order);
                ((OpenOrdersDetailsActivity)hostActivity).updateButton(OpenOrdersDetailsActivity.OpenOrderDetailsButton.progress_status);
            } else if (hostActivity instanceof DeliverySettlementActivity) {
                StatusDeliveredOnClickListener.onDeliveredClick(order, (DeliverySettlementActivity) hostActivity);
                // A completed order gets its status text and has btnStatusBq disabled, with the
                // text color left as it was; any other status updates both text and color.
                if(order.getProgressStatus() == ProgressStatus.completed) {
                    launchingViewDialog.setText(PBLStringUtils.getProgressStatusStringId(order.getProgressStatus()));
                    btnStatusBq.setEnabled(false);
                }
                else {
                    launchingViewDialog.setText(PBLStringUtils.getProgressStatusStringId(order.getProgressStatus()));
                    launchingViewDialog.setTextColor(ContextCompat.getColor(requireContext(), PBOpenOrdersUtils.getStatusTextColor(order.getProgressStatus())));
                }
            }
        }
    }

    @Override
    public void onSendProgressStatusTask(Order order) {
        // Called when the send task finishes: it redraws the list, enables the launching view
        // again, refreshes an open-orders page and closes the dialog.
        progressStatusAdapter.notifyDataSetChanged();
        if (launchingView != null) {
            launchingView.setEnabled(true);
        }

        if (hostActivity instanceof OpenOrdersActivity) {
            ((OpenOrdersActivity) hostActivity).refreshPage();
        }
        dismissAllowingStateLoss();
    }
}
