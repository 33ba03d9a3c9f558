package org.velterix.galmelor.fragments.deliverysettlement.buttonlisteners;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.Date;

import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;
import org.velterix.galmelor.fragments.dialogs.RecentOrdersStatusDialogFragment;
import org.welroria.WelroRiaUpdateBuilder;

/**
 * Click handler of a delivery's status row: opens the progress status dialog for the order, whose
 * choice onDeliveredClick then stores.
 */
public class StatusDeliveredOnClickListener implements View.OnClickListener {

    public static final String LOG_TAG = StatusDeliveredOnClickListener.class.getSimpleName();

    public final Order order;
    public final DeliverySettlementActivity hostActivity;
    public final TextView progressStatusView;
    public final LinearLayout statusLayout;

    public StatusDeliveredOnClickListener(Order order, DeliverySettlementActivity hostActivity, TextView progressStatusView, LinearLayout statusLayout) {
        this.order = order;
        this.hostActivity = hostActivity;
        this.progressStatusView = progressStatusView;
        this.statusLayout = statusLayout;
    }

    @Override
    public void onClick(View v) {
        RecentOrdersStatusDialogFragment dialog = new RecentOrdersStatusDialogFragment(progressStatusView, statusLayout, hostActivity);
        Bundle bundle = new Bundle();
        hostActivity.prepareBeanToPass(bundle, order, "bundle_order_id",
                PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), LOG_TAG));
        hostActivity.setBistroDialogFragment(dialog);
        hostActivity.showDialogFragment(dialog, bundle);
    }

    /** Stores the progress status of the order and of its items, to be synced. */
    public static void onDeliveredClick(Order order, DeliverySettlementActivity hostActivity) {
        try {
            Date thisDate = PBLDateUtils.getDate();
            order.adjustPushType(PushType.delivery);
            order.setUpdatedAt(thisDate);
            order.setSynced(false);

            WelroRiaUpdateBuilder updateOrderBuilder = new WelroRiaUpdateBuilder();
            updateOrderBuilder
                    .put("is_synced", false)
                    .put("updated_at", thisDate)
                    .put("progress_status", order.getProgressStatus())
                    .put("push_type", order.getPushType());
            order.update(updateOrderBuilder);

            // Each item keeps the status the dialog gave it (items without a place keep theirs).
            for (OrderItem item : order.getOrderItems()) {
                WelroRiaUpdateBuilder updateOrderItemBuilder = new WelroRiaUpdateBuilder();
                updateOrderItemBuilder
                        .put("is_synced", false)
                        .put("updated_at", thisDate)
                        .put("progress_status", item.getProgressStatus())
                        .put("push_type", OrderItem.getPushType(order.getPushType()));
                item.update(updateOrderItemBuilder);
            }

            hostActivity.sendBroadcast(new Intent("sync_on_demand"));
            hostActivity.updateVisiblePage();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        }
    }
}
