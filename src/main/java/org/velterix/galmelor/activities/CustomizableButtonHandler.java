/*
 * Routes a press of a configurable order-screen button to its action on the order being composed,
 * and receives the payment-terminal chooser's callback. handleButton reads the current order from
 * the compose activity. It then either changes the order and saves it with updateOrder(false),
 * opens a dialog through the summary fragment or the activity, or starts another activity for a
 * result from the compose activity. Many actions need a logged-in cashier or a granted permission.
 * When either is missing, a lock-pattern screen is launched instead and the action is not run
 * here. The takeout, pre-order and long-term toggles clear the other order-type details and the
 * table before switching the target.
 */
package org.velterix.galmelor.activities;

import android.content.Intent;
import android.os.Bundle;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.enums.PaymentTerminalCount;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.math.BigDecimal;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.booking.BookingActivity;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.enums.ButtonType;
import org.velterix.galmelor.fragments.dialogs.ChooseKitchenTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ChoosePaymentTerminalDialogFragment;
import org.velterix.galmelor.fragments.dialogs.CustomizableButtonMasterDialogFragment;
import org.velterix.galmelor.fragments.dialogs.DiscountsDialogFragment;
import org.velterix.galmelor.fragments.dialogs.MaxPriceDialogFragment;
import org.velterix.galmelor.fragments.dialogs.NoteDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PagerDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PayTerminalDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RecentOrdersStatusDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RecommendedPaymentTypeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.TableGuestsDialogFragment;
import org.velterix.galmelor.fragments.settings.other.InfoSettingsFragment;
import org.velterix.galmelor.fragments.terminal.OrderSummaryFragment;
import org.velterix.galmelor.interfaces.OnPaymentTerminalSelected;
import org.velterix.galmelor.utils.PBActivityUtils;

/**
 * Holds no state besides the two references set at construction, and is itself passed as the
 * OnPaymentTerminalSelected listener when several payment terminals exist.
 */
public class CustomizableButtonHandler implements Constants, OnPaymentTerminalSelected {
	/**
	 * Source of the current order and of app-wide state such as the cashier, default room and
	 * terminal id; also does the permission checks and every navigation made here.
	 */
	public ComposeOrderActivity activity;
	/**
	 * Used to show most dialogs and to redraw button states after the order changes.
	 */
	public OrderSummaryFragment summaryFragment;
	
	public CustomizableButtonHandler(ComposeOrderActivity activity, OrderSummaryFragment summaryFragment) {
		this.activity = activity;
		this.summaryFragment = summaryFragment;
	}
	
	/**
	 * With no current order, every button type only shows the empty-order toast. Types not listed
	 * in the switch fall to default and do nothing.
	 */
	public void handleButton(final ButtonType type) {
		Order existingOrder = activity.getCurrentOrder();
		if (existingOrder != null) {
			switch (type) {
				case discounts:
					// Discounts are offered only while no payment is recorded on the order; once
					// any exists, the info toast is shown instead.
					if (existingOrder.getPayments().isEmpty()) {
						summaryFragment.showDialog(new DiscountsDialogFragment(), DiscountsDialogFragment.class.getSimpleName());
					} else {
						activity.showToast(R.string.discount_multipayment_info, 0);
					}
					break;
				case note:
					if (activity.getApp().getCurrentCashier() != null) {
						activity.setBistroDialogFragment(new NoteDialogFragment());
						// The dialog is stored on the activity and given the order details
						// fragment, found by id, as its target fragment.
						activity.getBistroDialogFragment().setTargetFragment(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_order_details), -1);
						activity.getBistroDialogFragment().show(activity.getSupportFragmentManager(), NoteDialogFragment.class.getSimpleName());
					} else {
						// Without a logged-in cashier, the lock-pattern screen opens to log one in
						// and the note dialog is not opened here; every cashier-login prompt in
						// this method uses request code 19476.
						Intent i = LockPatternActivity.getOpeningIntent(activity, activity.getString(R.string.pattern_log_cashier), null, null, null);
						activity.startActivityForResult(i, 19476);
					}
					break;
				case split:
					activity.openSplitOrder();
					break;
				case table_number:
					activity.openTablesActivity(null);
					break;
				case takeout:
					// Takeout drops any recipient, catering and pre-order details before the
					// target changes.
					if (existingOrder.getOrderRecipient() != null) {
						existingOrder.setOrderRecipient(null);
					}
					if (existingOrder.getOrderCatering() != null) {
						existingOrder.setOrderCatering(null);
					}
					if (existingOrder.getOrderPreorder() != null) {
						existingOrder.setOrderPreorder(null);
					}
					// Three outcomes: already takeout with takeout details opens the takeout
					// editor; takeout without details falls back to without_table in the default
					// room; any other target becomes takeout with no room.
					if (existingOrder.getTarget() == Target.takeout) {
						boolean isTakeout = existingOrder.getOrderTakeout() != null;
						if (isTakeout) {
							if (activity.getApp().getCurrentCashier() != null) {
								activity.openTakeout();
							} else {
								Intent i = LockPatternActivity.getOpeningIntent(activity, activity.getString(R.string.pattern_log_cashier), null, null, null);
								activity.startActivityForResult(i, 19476);
							}
							// Leaves the switch early, so the table reset, tracking event, order
							// update and button refresh below are skipped for this path.
							break;
						} else {
							existingOrder.setTarget(Target.without_table);
							existingOrder.assignRoom(activity.getApp().getDefaultRoom());
						}
					} else {
						existingOrder.setTarget(Target.takeout);
						activity.showToast(R.string.takeout_info_toast, 0);
						existingOrder.assignRoom(null);
					}
					// Neither remaining branch keeps a table, so it is cleared before the order is
					// saved and the buttons are redrawn.
					existingOrder.assignTable(null);
					// Records the new target's name as an analytics event, after the target was
					// changed above.
					activity.getApp().sendTrackEvent("Stoliki", "na wynos", existingOrder.getTarget().toString());
					activity.updateOrder(false);
					summaryFragment.refreshButtonState();
					break;
				case preorder:
					// Mirrors the takeout case: pre-order drops recipient, catering and takeout
					// details, then opens the pre-order editor or toggles between preorder and
					// without_table.
					if (existingOrder.getOrderRecipient() != null) {
						existingOrder.setOrderRecipient(null);
					}
					if (existingOrder.getOrderCatering() != null) {
						existingOrder.setOrderCatering(null);
					}
					if (existingOrder.getOrderTakeout() != null) {
						existingOrder.setOrderTakeout(null);
					}
					if (existingOrder.getTarget() == Target.preorder) {
						boolean isPreorder = existingOrder.getOrderPreorder() != null;
						if (isPreorder) {
							if (activity.getApp().getCurrentCashier() != null) {
								activity.openPreorder();
							} else {
								Intent i = LockPatternActivity.getOpeningIntent(activity, activity.getString(R.string.pattern_log_cashier), null, null, null);
								activity.startActivityForResult(i, 19476);
							}
							// Same early exit as for takeout, skipping the save and refresh.
							break;
						} else {
							existingOrder.setTarget(Target.without_table);
							existingOrder.assignRoom(activity.getApp().getDefaultRoom());
						}
					} else {
						existingOrder.setTarget(Target.preorder);
						activity.showToast(R.string.pre_order_info_toast, 0);
						existingOrder.assignRoom(null);
					}
					existingOrder.assignTable(null);
					activity.getApp().sendTrackEvent("Stoliki", "pre-order", existingOrder.getTarget().toString());
					activity.updateOrder(false);
					summaryFragment.refreshButtonState();
					break;
				case catering:
					if (activity.getApp().getCurrentCashier() != null) {
						activity.openCatering();
					} else {
						Intent i = LockPatternActivity.getOpeningIntent(activity, activity.getString(R.string.pattern_log_cashier), null, null, null);
						activity.startActivityForResult(i, 19476);
					}
					break;
				case corporate:
					// Flips the corporate flag and saves at once; no cashier or permission check
					// guards it.
					existingOrder.setCorporate(!existingOrder.isCorporate());
					activity.updateOrder(false);
					summaryFragment.refreshButtonState();
					break;
				case food_alert:
					if (activity.getApp().getCurrentCashier() != null) {
						PBActivityUtils.generateFoodAlert(activity, activity.getApp().getCurrentCashier(), existingOrder);
					} else {
						Intent i = LockPatternActivity.getOpeningIntent(activity, activity.getString(R.string.pattern_log_cashier), null, null, null);
						activity.startActivityForResult(i, 19476);
					}
					break;
				case invoice:
					if (activity.getApp().getCurrentCashier() != null) {
						activity.openInvoice();
					} else {
						Intent i = LockPatternActivity.getOpeningIntent(activity, activity.getString(R.string.pattern_log_cashier), null, null, null);
						activity.startActivityForResult(i, 19476);
					}
					break;
				case booking: {
					// The booking screen gets the current order and its reservation bean, passed
					// under a key derived from the order id. The has-reservation flag is always
					// set to true here.
					final Intent i = new Intent(activity, BookingActivity.class);
					activity.prepareCurrentOrderToPass(i);
					activity.prepareBeanToPass(i, existingOrder.getReservation(), "bundle_reservation_id", PBLCommunicationUtils.getPassReservationKey(existingOrder.getId()));
					i.putExtra("bundle_has_reservation", true);
					activity.startActivityForResult(i, 9473);
					break;
				}
				case progress_status:
					summaryFragment.showDialog(new RecentOrdersStatusDialogFragment(null), RecentOrdersStatusDialogFragment.class.getSimpleName());
					break;
				case group:
					// An order number of -1 means none is assigned yet. The number from
					// PBLDbUtils.getOrderNo() and the creation date are set before the permission
					// check, so they are already on the order even if the pattern prompt is then
					// abandoned.
					if (existingOrder.getOrderNo() == -1) {
						existingOrder.setOrderNo(PBLDbUtils.getOrderNo());
						existingOrder.setCreatedAt(existingOrder.getFirstOrderItemDate(PBLDateUtils.getDate()));
					}
					// The label names the opposite of the current state: a collective order gets
					// the group-off text.
					String operation_name = existingOrder.isCollective() ? activity.getString(R.string.pattern_operation_order_group_off) : activity.getString(R.string.pattern_operation_order_group_on);
					// The += also appends to operation_name, so both variables hold the label
					// followed by ": #" and the transaction id; for transaction 57 that is the
					// label plus ": #57".
					String operation_desc = operation_name += ": #" + existingOrder.getTransactionId();
					// When permission is required, the pattern screen gets the permission key,
					// object type and description, and the toggle is left to the result handling.
					// Otherwise onGroupClick runs at once.
					if (activity.shouldAskForPermission("change_group_order_status", "Order", operation_desc)) {
						Intent groupPatternIntent = LockPatternActivity.getOpeningIntent(activity, activity.getString(R.string.pattern_operation_order_group), null,
								"change_group_order_status", "Order", operation_desc);
						activity.startActivityForResult(groupPatternIntent, 19526);
					} else {
						onGroupClick(activity, existingOrder);
						summaryFragment.refreshButtonState();
					}
					break;
				case long_term:
					// Unlike group, long-term switching needs neither a cashier nor a permission.
					onLongTermClick(activity, existingOrder);
					summaryFragment.refreshButtonState();
					break;
				case kitchen_time:
					summaryFragment.showDialog(new ChooseKitchenTimeDialogFragment(), ChooseKitchenTimeDialogFragment.class.getSimpleName());
					break;
				case emenu:
					// The e-menu opens in simple-access mode with the current order attached.
					final Intent intent = new Intent(activity, EmenuActivity.class);
					intent.putExtra("bundle_emenu_simple_access", true);
					activity.prepareCurrentOrderToPass(intent);
					activity.startActivityForResult(intent, 9519);
					break;
				case client:
					if (activity.getApp().getCurrentCashier() != null) {
						// The clients popup is told which activity opened it and that tab 0 is
						// shown first.
						final Bundle bundle = new Bundle();
						bundle.putString("bundle_activity", ComposeOrderActivity.class.getSimpleName());
						bundle.putInt("bundle_tab", 0);
						activity.prepareCurrentOrderToPass(bundle);
						activity.startActivityForResult(9464, "action_activity_clients", ClientsPopupActivity.class, bundle);
					} else {
						// This overload repeats the cashier-login text as an extra argument.
						Intent i = LockPatternActivity.getOpeningIntent(activity, activity.getString(R.string.pattern_log_cashier), null, null, null,
								activity.getString(R.string.pattern_log_cashier));
						activity.startActivityForResult(i, 19476);
					}
					break;
				case pager:
					if (activity.getApp().getCurrentCashier() != null) {
						summaryFragment.showDialog(new PagerDialogFragment(), PagerDialogFragment.class.getSimpleName());
					} else {
						Intent i = LockPatternActivity.getOpeningIntent(activity, activity.getString(R.string.pattern_log_cashier), null, null, null);
						activity.startActivityForResult(i, 19476);
					}
					break;
				case car:
					if (activity.getApp().getCurrentCashier() != null) {
						activity.openCar();
					} else {
						Intent i = LockPatternActivity.getOpeningIntent(activity, activity.getString(R.string.pattern_log_cashier), null, null, null);
						activity.startActivityForResult(i, 19476);
					}
					break;
				case loyalty_card:
				case loyalty_card_edit:
					// Both loyalty button types open the same activity, and the pressed type's
					// enum name is passed so it can tell them apart.
					Bundle bundle = new Bundle();
					activity.prepareCurrentOrderToPass(bundle);
					bundle.putString("selected_loyalty_card_type", type.name());
					activity.startActivityForResult(9455, "action_activity_loyalty_card", LoyaltyCardActivity.class, bundle);
					break;
				case drawer:
					// The drawer opens straight through the printer utilities, or, when permission
					// is needed, the pattern screen is started with request code 19531 instead.
					if (activity.shouldAskForPermission("open_drawer", "Order", activity.getString(R.string.pattern_operation_drawer_open))) {
						Intent intentOpen = LockPatternActivity.getOpeningIntent(activity, activity.getString(R.string.pattern_operation_drawer_open), null, "open_drawer",
								"Order", activity.getString(R.string.pattern_operation_drawer_open));
						activity.startActivityForResult(intentOpen, 19531);
					} else {
						PBLPrinterUtils.sendOpenDrawer(activity.getApp());
					}
					break;
				case master:
					// The master dialog gets both this activity and the summary fragment.
					activity.showDialogFragment(CustomizableButtonMasterDialogFragment.newInstance(activity, summaryFragment), null);
					break;
				case connection:
					// Opens settings on the info page, keyed by the fragment's class name as a
					// boolean extra. The slide transition is set right after startActivity so that
					// it applies to this launch.
					Intent intentSettings = new Intent(activity, SettingsActivity.class);
					intentSettings.putExtra(InfoSettingsFragment.class.getName(), true);
					intentSettings.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					activity.startActivity(intentSettings);
					activity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
					break;
				case guest_no:
					TableGuestsDialogFragment tableGuestsDialogFragment = new TableGuestsDialogFragment();
					// The compose activity is the listener that receives the chosen guest count.
					tableGuestsDialogFragment.setOnGuestNumberListener(activity);
					summaryFragment.showDialog(tableGuestsDialogFragment, TableGuestsDialogFragment.class.getSimpleName());
					break;
				case max_price:
					// Same permission pattern as the drawer: the pattern screen with request
					// 19488, or else the max-price dialog targeted at the order details fragment.
					if (activity.shouldAskForPermission("set_max_price", "Order", activity.getString(R.string.pattern_operation_set_max_price))) {
						Intent intentMaxPrice = LockPatternActivity.getOpeningIntent(activity, activity.getString(R.string.pattern_operation_set_max_price), null, "set_max_price",
								"Order", activity.getString(R.string.pattern_operation_set_max_price));
						activity.startActivityForResult(intentMaxPrice, 19488);
					} else {
						activity.setBistroDialogFragment(new MaxPriceDialogFragment());
						activity.getBistroDialogFragment().setTargetFragment(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_order_details), -1);
						activity.getBistroDialogFragment().show(activity.getSupportFragmentManager(), MaxPriceDialogFragment.class.getSimpleName());
					}
					break;
				case recommended_payment_type:
					// With permission needed, the pattern screen uses request 19504; otherwise the
					// requested-payment-type dialog is built with the summary fragment.
					if (activity.shouldAskForPermission("assign_requested_payment_method", "Order", activity.getString(R.string.pattern_operation_assign_requested_payment_method))) {
						Intent intentRequestPaymentType = LockPatternActivity.getOpeningIntent(activity, activity.getString(R.string.pattern_operation_assign_requested_payment_method), null,
								"assign_requested_payment_method", "Order", activity.getString(R.string.pattern_operation_assign_requested_payment_method));
						activity.startActivityForResult(intentRequestPaymentType, 19504);
					} else {
						summaryFragment.showDialog(RecommendedPaymentTypeDialogFragment.newInstance(summaryFragment), RecommendedPaymentTypeDialogFragment.class.getSimpleName());
					}
					break;
				case delivery:
					if (activity.getApp().getCurrentCashier() != null) {
						activity.openDelivery();
					} else {
						Intent i = LockPatternActivity.getOpeningIntent(activity, activity.getString(R.string.pattern_log_cashier), null, null, null,
								activity.getString(R.string.pattern_log_cashier));
						activity.startActivityForResult(i, 19476);
					}
					break;
				case terminal:
					// Terminal payment needs a cashier. Without one only a toast appears and no
					// login prompt is opened, unlike the other cashier-gated buttons.
					User user = activity.getCurrentCashier();
					if (user != null) {
						// The number of payment terminals linked to this device picks the flow;
						// both flows use the credit-card payment method.
						PaymentTerminalCount count = PBLDeviceUtils.isPaymentTerminal(activity.getApp().getTerminalShortId());
						PaymentMethod method = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.credit_card.name());
						// With exactly one terminal, the payment dialog opens for it straight
						// away. With several, the chooser is shown and calls back into
						// onPaymentTerminalSelected. Any other count does nothing.
						if(count == PaymentTerminalCount.one) {
							BistroActivity bistroActivity = activity;
							PayTerminalDialogFragment dialog = PayTerminalDialogFragment.getInstance(user, PBLDeviceUtils.getPaymentTerminal(bistroActivity.getApp().getTerminalShortId()), method);
							activity.showDialogFragment(dialog, null);
						} else if(count == PaymentTerminalCount.few) {
							ChoosePaymentTerminalDialogFragment dialog = ChoosePaymentTerminalDialogFragment.newInstance(this, method);
							activity.showDialogFragment(dialog, null);
						}
					} else {
						activity.showToast(R.string.bistro_toast_no_cashier, 2);
					}
					break;
				default:
					break;
			}
		} else {
			activity.showToast(R.string.bistro_toast_order_empty, 0);
		}
	}
	
	/**
	 * Static so any BaseOrderActivity can use it. Clears all four order-type details and the
	 * table, then toggles: long_term becomes without_table in the default room, and any other
	 * target becomes long_term with no room. The order is saved, but no toast is shown and no
	 * buttons are refreshed, so callers must refresh.
	 */
	public static void onLongTermClick(BaseOrderActivity activity, Order existingOrder) {
		if (existingOrder.getOrderRecipient() != null) {
			existingOrder.setOrderRecipient(null);
		}
		if (existingOrder.getOrderCatering() != null) {
			existingOrder.setOrderCatering(null);
		}
		if (existingOrder.getOrderPreorder() != null) {
			existingOrder.setOrderPreorder(null);
		}
		if (existingOrder.getOrderTakeout() != null) {
			existingOrder.setOrderTakeout(null);
		}
		existingOrder.assignTable(null);
		if (existingOrder.getTarget() == Target.long_term) {
			existingOrder.setTarget(Target.without_table);
			existingOrder.assignRoom(activity.getApp().getDefaultRoom());
		} else {
			existingOrder.setTarget(Target.long_term);
			existingOrder.assignRoom(null);
		}
		activity.updateOrder(false);
	}

	/**
	 * Flips the collective flag and saves, then picks the toast from the flipped value: a
	 * now-collective order gets the group-on message.
	 */
	public static void onGroupClick(BaseOrderActivity activity, Order existingOrder) {
		existingOrder.setCollective(!existingOrder.isCollective());
		activity.updateOrder(false);
		if (existingOrder.isCollective()) {
			activity.showToast(R.string.takeover_group_info, 0);
		} else {
			activity.showToast(R.string.takeover_group_order_info_info, 0);
		}
	}

	/**
	 * Called by the terminal chooser with the chosen device. The cashier is checked again at
	 * selection time rather than taken from when the chooser opened, and the payment dialog opens
	 * only if one is logged in.
	 */
	@Override
	public void onPaymentTerminalSelected(Device device, PaymentMethod paymentMethod) {
		User user = activity.getCurrentCashier();
		if (user != null) {			
			PayTerminalDialogFragment dialog = PayTerminalDialogFragment.getInstance(user, device, paymentMethod);
			activity.showDialogFragment(dialog, null);
		} else {
			activity.showToast(R.string.bistro_toast_no_cashier, 2);
		}
	}

	@Override
	public void onPaymentTerminalSelected(Device device, BigDecimal initAmount, PaymentMethod paymentMethod) {
	}
}
