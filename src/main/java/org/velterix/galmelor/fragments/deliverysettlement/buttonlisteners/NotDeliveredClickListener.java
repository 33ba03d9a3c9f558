package org.velterix.galmelor.fragments.deliverysettlement.buttonlisteners;

import android.content.Intent;
import android.view.View;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.utils.PBLCommunicationUtils;

import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;

/**
 * Click handler of a paid delivery that was not delivered: opens the order's history details,
 * where the order is refunded.
 */
public class NotDeliveredClickListener implements View.OnClickListener {

    public final Order order;
    public final DeliverySettlementActivity hostActivity;

    public NotDeliveredClickListener(Order order, DeliverySettlementActivity hostActivity) {
        this.order = order;
        this.hostActivity = hostActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(hostActivity, SettingsActivity.class);
        intent.putExtra("bundle_activity", hostActivity.getClass().getSimpleName());
        hostActivity.prepareBeanToPass(intent, order, "tag_fragment_settings_order_history_details",
                PBLCommunicationUtils.getOrderHistoryToDetailsKey(order.getId()));
        hostActivity.startActivity(intent);
    }
}
