/*
 * Shows a full-screen list of progress statuses for one order and applies the one the user picks.
 * onCreate finds the order, first from the "bundle_order_id" argument and otherwise from the
 * activity's current order, and records its starting status; onCreateView fills the list for that
 * order. A click does one of three things: it closes the dialog when the status is unchanged, it
 * marks a rejection that onDismiss later hands to the host activity, or it saves the new status.
 * For an order already in the database, saving also starts a SendProgressStatusTask, and the
 * task's callback closes the dialog. onDestroy drops the task subscription.
 */
package org.velterix.galmelor.fragments.dialogs.tm;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.utils.PBLDbUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.activities.tm.TMOpenOrdersActivity;
import org.velterix.galmelor.adapters.OrderProgressStatusAdapter;
import org.velterix.galmelor.interfaces.OnSendProgressStatusTaskListener;
import org.velterix.galmelor.tasks.SendProgressStatusTask;
import org.welroria.WelroRiaUpdateBuilder;

public class TMRecentOrdersStatusDialogFragment extends TMDialogAbstractFragment implements Constants, OnSendProgressStatusTaskListener {

    @BindView(R.id.list_targets_and_statuses)
    ListView list;

    public OrderProgressStatusAdapter adapter;

    public ProgressStatus originalStatus;

    public SendProgressStatusTask statusTask;
    public Order order;

    public boolean rejected = false;

    /** Status item clicked
     *
     * @param adapterView adapter view
     * @param view view
     * @param i position
     * @param l row id
     */
    private void onStatusItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The clicked item comes from the list's adapter. It is compared by identity, which works
        // because ProgressStatus values are enum constants.
        ProgressStatus po = (ProgressStatus) list.getAdapter().getItem(i);
        // Picking the status the order already had changes nothing, so the dialog just closes.
        if(po == originalStatus) {
            dismiss();
            return;
        }

        // A rejection is not written to the order here. The flag defers it to onDismiss, where the
        // type of host activity decides how the order is cleared or removed.
        if(po == ProgressStatus.rejected) {
            rejected = true;
            dismiss();
            return;
        }

        // The status and updated-at date are set on the in-memory order first, so both branches
        // below work with the new status.
        order.setProgressStatus(po);
        Order.updateOrderUpdatedAtDate(order);
        // Only an order already stored in the "orders" table gets a database update and a status
        // task. An unsaved order only makes the parent refresh.
        final boolean isExist = PBLDbUtils.isBeanPersisted("orders", order);
        if(isExist) {
            order.removeUnpushableData();
            // The update writes just three columns rather than the whole bean. is_synced goes back
            // to false alongside the new timestamp and status.
            WelroRiaUpdateBuilder builder = new WelroRiaUpdateBuilder();
            builder.put("is_synced", Boolean.FALSE);
            builder.put("updated_at", order.getUpdatedAt());
            builder.put("progress_status", order.getProgressStatus());
            order.update(builder);
            // On the open-orders screen, the list reloads with its current filter bundle so the
            // changed status shows at once.
            if(getTMActivity() instanceof TMOpenOrdersActivity) {
                ((TMOpenOrdersActivity) getTMActivity()).loadOrders(((TMOpenOrdersActivity) getTMActivity()).getFilterBundle(), true);
            }
            // The task gets both the old and the new status. The cast needs the host activity to
            // be a BaseOrderActivity. Subscribing routes the result to onSendProgressStatusTask.
            statusTask = new SendProgressStatusTask((BaseOrderActivity) getTMActivity(), order.getId(), originalStatus, po);
            statusTask.subscribe(this);
        }
        else {
            // For an order that is not persisted, an empty "action_refresh_content" result goes to
            // the parent fragment manager. The dialog stays open.
            getParentFragmentManager().setFragmentResult("action_refresh_content", new Bundle());
        }
    }

    /* =============================================================================================
     * CYKL ŻYCIA
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read only on first creation. After recreation, the order comes from the
        // activity's current order.
        if(getArguments() != null && savedInstanceState == null) {
            final String orderId = getArguments().getString("bundle_order_id");
            if(orderId != null) {
                order = getApp().getPassableOrder(orderId);
            }
        }
        // This fallback covers both a missing id and a lookup that returned nothing.
        if(order == null) {
            order = getTMActivity().getCurrentOrder();
        }
        // The status at opening is kept so a click can spot a no-op and the task can report the
        // change from it.
        originalStatus = order.getProgressStatus();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tm_recent_orders_targets_and_statuses, container);

        setStyle(STYLE_NO_TITLE, 0);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ButterKnife.bind(this, view);
        getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The adapter is built from the same order whose status clicks change, so refreshing it
        // shows the new value.
        adapter = new OrderProgressStatusAdapter(order, getTMActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener((adapterView, view1, i, l) -> onStatusItemClick(adapterView, view1, i, l));
        getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return view;
    }

    @Override public void onDestroy() {
        // Detaches this fragment from a task that may still be running before the fragment goes
        // away.
        if(statusTask != null) {
            statusTask.unsubscribe();
        }
        super.onDestroy();
    }

    @Override public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // onDismiss runs on every way of closing the dialog, but only a chosen rejection acts
        // here.
        if(rejected) {
            if(getTMActivity() instanceof TMMainActivity) {
                ((TMMainActivity) getTMActivity()).clearOrder(order);
            }
            else if(getTMActivity() instanceof TMOpenOrdersActivity) {
                // The status is set to rejected here because onStatusItemClick returns before
                // touching the order for a rejection. The order is then removed through the
                // activity's remove handler with a null view.
                order.setProgressStatus(ProgressStatus.rejected);
                ((TMOpenOrdersActivity) getTMActivity()).onRemoveOrderClicked(null, order);
            }
        }
    }

    /* =============================================================================================
     * UI
     */

    @OnClick(R.id.button_ok) public void onOkButtonClick() {
        // OK only closes the dialog, because a status change is applied as soon as its row is
        // clicked.
        dismiss();
    }

    /* =============================================================================================
     * LISTENERY
     */

    @Override public void onSendProgressStatusTask(Order order) {
        // Called when the status task completes. The adapter is refreshed so the rows show the new
        // status. dismissAllowingStateLoss does not throw if the activity state was already saved
        // when the callback arrives.
        adapter.notifyDataSetChanged();
        dismissAllowingStateLoss();
    }

}
