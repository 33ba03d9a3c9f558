/*
 * Handles a pick from a quick-action list of orders shown over TablesPopupActivity. The picked
 * order is refreshed unless it is the activity's current order. Its status, owner and payments
 * then decide the outcome: return it to the caller, offer a takeover dialog, refuse with a toast,
 * or, when it is paid, open its history details in SettingsActivity. onDismiss does nothing.
 */
package org.velterix.galmelor.adapters.tables;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.net.londatiga.android.QuickAction;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.utils.PBLCommunicationUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.TablesPopupActivity;
import org.velterix.galmelor.fragments.dialogs.TakeoverOrderDialogFragment;

public class QuickActionListener implements Constants, QuickAction.OnActionItemClickListener, QuickAction.OnDismissListener{

	public TablesPopupActivity activity;
	
	public QuickActionListener(TablesPopupActivity tablesActivity){
		this.activity = tablesActivity;
	}
	
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		Order order = source.getActionItem(pos).getOrder();
		
		// Only an order other than the activity's current one is refreshed, and that happens
		// before its status, user and payments are read below.
		if(!order.equals(activity.getCurrentOrder())){
			order.refresh();
		}

		if (!order.getStatus().equals(Status.paid)) {
			
			// check if there's any cashier logged
			if (activity.getCurrentCashier() == null) {
				// Nothing else happens without a logged cashier; the order is neither returned nor
				// taken over.
				activity.showToast(R.string.bistro_toast_cashier_login_reminder, 0);
			} else {
				
				// check if we need to takeover the payment
				if (order.getUser() == null || order.getUser().equals(activity.getCurrentCashier()) || order.isCollective()) {
					// Reached when the order has no user, belongs to the current cashier, or is
					// collective; an order without payments is returned at once.
					if (!order.consistPayments()){
						activity.finishWithResultOk(order);
					} else {
						// An order with payments that belongs to this cashier or nobody opens; a
						// collective order of another user is refused.
						if (order.getUser() != null && !order.getUser().equals(activity.getCurrentCashier())){
							activity.showToast(R.string.bistro_error_order_takeover_payment, 2);
						} else {
							activity.finishWithResultOk(order);
						}
					}
				} else {
					// The order belongs to another cashier and is not collective. Without payments
					// a takeover dialog is offered; with payments it is refused.
					if (!order.consistPayments()) {
						TakeoverOrderDialogFragment takeOverOrderDf = new TakeoverOrderDialogFragment();
						activity.setBistroDialogFragment(takeOverOrderDf);
						Bundle bundle = new Bundle();
						// The order reaches the dialog through the bundle, under a key built from
						// the order id and this class's simple name.
						activity.prepareBeanToPass(
								bundle,
								order,
								"bundle_order_id",
								PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(),
										QuickActionListener.class.getSimpleName()));
						activity.showDialogFragment(takeOverOrderDf, bundle);
					} else {
						activity.showToast(R.string.bistro_error_order_takeover_payment, 2);
					}
				}
			}
		} else {
		    // A paid order is not returned. Its history details open in SettingsActivity without
		    // animation, and this popup finishes with RESULT_CANCELED.
		    Intent intent = new Intent(activity, SettingsActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    activity.prepareBeanToPass(
                intent,
                order,
                "tag_fragment_settings_order_history_details",
                PBLCommunicationUtils.getOrderHistoryToDetailsKey(order.getId()));
		    activity.startActivity(intent);
		    activity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
		    activity.finishWithResult(Activity.RESULT_CANCELED, null, null);
		}

	}

	@Override
	public void onDismiss() {
		//Do nothing
		
	}
}
