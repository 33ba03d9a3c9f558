/*
 * Handles the accept button on a delivery list row and chooses one outcome from the cashier, the
 * order's payment status, its driver and its progress. With no cashier, a pattern unlock logs one
 * in. An unpaid order passes through location, terminal and Wi-Fi gates; the first gate that fails
 * shows its dialog, and if all pass, a GetSafeFullOrderTask is started with the host activity
 * subscribed to it. For a paid order, the cashier who is already the driver gets a toast. An order
 * still being prepared and not yet listed raises a confirmation dialog, and every other case is
 * taken over directly.
 */
package org.velterix.galmelor.fragments.deliverysettlement.buttonlisteners;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;

import java.util.Date;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.fragments.deliverysettlement.CurrentDeliveryListFragment;
import org.velterix.galmelor.fragments.dialogs.TakeoverOrderAsDriverDialogFragment;
import org.velterix.galmelor.tasks.GetSafeFullOrderTask;
import org.velterix.galmelor.utils.PBActivityUtils;
import org.velterix.galmelor.utils.PBUtils;

public class DeliveryAcceptOnClickListener implements View.OnClickListener {

    public static final String LOG_TAG = DeliveryAcceptOnClickListener.class.getSimpleName();
    
    public final CurrentDeliveryListFragment fragment;
    public final DeliverySettlementActivity hostActivity;
    public final Order order;
    
    public DeliveryAcceptOnClickListener(Order order, DeliverySettlementActivity hostActivity, CurrentDeliveryListFragment fragment) {
        this.order = order;
        this.hostActivity = hostActivity;
        this.fragment = fragment;
    }
    
    
    
    @Override
    public void onClick(View v) {
        // The cashier is read once, so every branch compares against the same user.
        User currentCashier = hostActivity.getCurrentCashier();
        
        // With no cashier logged in, the pattern unlock is opened instead; the user it confirms
        // becomes the cashier.
        if(currentCashier == null){ 
            Intent intent = LockPatternActivity.getOpeningIntent(hostActivity, hostActivity.getString(R.string.pattern_log_cashier), null, null, null);
            hostActivity.openActivityForResult(intent, LockPatternActivity.class, hostActivity::logCashierDirectly);
        }else if(order.getStatus() != Status.paid ){
            // A single date is shared by the unpaid check and the ignore-account-status check.
            Date thisDate = PBLDateUtils.getDate();
            // The gates are tested in order, and only the first match shows a dialog. For example,
            // a location that is both unpaid and terminal-blocked shows only the unpaid screen.
            if(PBActivityUtils.isLocationUnpaid(hostActivity.getApp(), thisDate)){
                PBActivityUtils.showUnpaid(hostActivity, thisDate);
            }else if("blocked".equals(hostActivity.getApp().getCurrentLocation().getAccountStatus()) && !PBActivityUtils.isTimeToIgnoreAccountStatus(hostActivity.getApp(), thisDate)){
                PBActivityUtils.showBlockedLocation(hostActivity, hostActivity.getString(R.string.error_location_unpaid), hostActivity.getString(R.string.error_location_paid_payment_blocked_title));
            }else if(hostActivity.getApp().getCurrentLocation().isForceBlocked()){
                PBActivityUtils.showBlockedLocation(hostActivity, hostActivity.getString(R.string.error_location_off), hostActivity.getString(R.string.error_location_off_title));
            }else if(hostActivity.getApp().getCurrentLocation().isTerminalBlocked() && hostActivity.getApp().getCurrentLocation().isTerminalBlockedThroughSubscription()){
                PBActivityUtils.showBlockedLocation(hostActivity, hostActivity.getString(R.string.error_terminal_blocked_through_subscription), hostActivity.getString(R.string.error_terminal_blocked_title));
            }else if(hostActivity.getApp().getCurrentLocation().isTerminalBlocked()){
                PBActivityUtils.showBlockedLocation(hostActivity, hostActivity.getString(R.string.error_terminal_blocked), hostActivity.getString(R.string.error_terminal_blocked_title));
            }else if(!PBLNetworkUtils.isCorrectWifi(hostActivity.getApp())){
                PBUtils.showWifiAlertOrderDialog(hostActivity, PBLNetworkUtils.getWifiMessage(hostActivity.getApp()));
            }else if(order != null){
                // The task gets an empty bundle, and the host activity, subscribed next, receives
                // its result.
                Bundle bundle = new Bundle();
                hostActivity.setGetSafeFullOrderTask(new GetSafeFullOrderTask(order, hostActivity.getApp(), bundle));
                hostActivity.getGetSafeFullOrderTask().subscribe(hostActivity);
            }
        }else if(order.getDriver() != null && order.getDriver().equals(currentCashier)){
            fragment.onTakeoverAsDriver(order, null);
            hostActivity.showToast(R.string.you_are_already_driver, 0);
        }else if(!hostActivity.getOrdersToDelivery().contains(order) && (order.getProgressStatus() == ProgressStatus.created || order.getProgressStatus() == ProgressStatus.enqueued || order.getProgressStatus() == ProgressStatus.in_progress)){
            TakeoverOrderAsDriverDialogFragment dialogFragment = new TakeoverOrderAsDriverDialogFragment();
            // The dialog holds the cashier and reports back to the fragment, which finishes the
            // takeover.
            dialogFragment.setCashier(currentCashier);
            dialogFragment.setListener(fragment);
            Bundle args = new Bundle();
            // The pass key combines the order id with the OpenOrdersActivity name plus
            // "_onOrderClicked", the same key used when an order is opened from that screen.
            fragment.prepareBeanToPass(args, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), OpenOrdersActivity.class.getSimpleName() + "_onOrderClicked"));
            fragment.showDialogFragment(dialogFragment, args);
        }
        else{
            // This catches every remaining paid case, such as an order already in the delivery
            // list or one that is on_the_way, and hands it to the current cashier.
            fragment.onTakeoverAsDriver(order, currentCashier);
        }
    }

}
