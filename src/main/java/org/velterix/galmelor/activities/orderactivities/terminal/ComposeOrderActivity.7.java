package org.velterix.galmelor.activities.orderactivities.terminal;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.NotificationState;
import com.galmelor.poslib.enums.PredictionType;
import com.galmelor.poslib.enums.ScannedBarcodeType;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.helpers.ScannedBarcodeTypeContainer;
import com.galmelor.poslib.interfaces.CodeAssign;
import com.galmelor.poslib.interfaces.OnConnectionChangeState;
import com.galmelor.poslib.interfaces.OnNotificationChangeState;
import com.galmelor.poslib.interfaces.OnUserChangeListener;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbGetOrder;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.ComposeOrderViewModel;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ClientCallDialogFragment;
import org.velterix.galmelor.fragments.dialogs.CodeAssignDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.interfaces.CheckTimeItemInterface;
import org.velterix.galmelor.interfaces.CustomizableButtonHost;
import org.velterix.galmelor.interfaces.OnBackFromTableRemindDialogFragment;
import org.velterix.galmelor.interfaces.OnCodeAssignListener;
import org.velterix.galmelor.interfaces.OnDiscountAppliedListener;
import org.velterix.galmelor.interfaces.OnGetSafeFullOrderListener;
import org.velterix.galmelor.interfaces.OnGuestNumberListener;
import org.velterix.galmelor.interfaces.OnItemParameterChangeListener;
import org.velterix.galmelor.interfaces.OnItemSizeSelectedListener;
import org.velterix.galmelor.interfaces.OnKitchenSendListener;
import org.velterix.galmelor.interfaces.OnMemberWeightAssigned;
import org.velterix.galmelor.interfaces.OnMenuItemSelectedListener;
import org.velterix.galmelor.interfaces.OnRefreshedTerminalId;
import org.velterix.galmelor.interfaces.OnRefundNoteAdded;
import org.velterix.galmelor.interfaces.OnRemoveOrderConfirmation;
import org.velterix.galmelor.interfaces.OnRemoveOrderItemListener;
import org.velterix.galmelor.interfaces.OnRemoveOrderListener;
import org.velterix.galmelor.interfaces.chat.OnLoadUserAlertsListener;
import org.velterix.galmelor.interfaces.emenu.EmenuAddIngredientsListener;
import org.velterix.galmelor.tasks.CustomizeOrderItemIngredientsTask;
import org.velterix.galmelor.tasks.GetSafeFullOrderTask;
import org.velterix.galmelor.tasks.orders.GetOpenOrdersCountTask;
import org.velterix.galmelor.utils.PBActivityUtils;
import org.velterix.galmelor.utils.PBDbUtils;
import org.velterix.galmelor.utils.PBUtils;
import org.velterix.galmelor.views.ItemParameterNavigationPopupWindow;
import org.welroria.generated.ClientTableWelroRia;
import org.welroria.generated.ItemSetTableWelroRia;
import org.welroria.generated.ItemTableWelroRia;

/**
 * Order-composition screen of the terminal. It hosts the menu, the order-item parameter buttons
 * (served order, quantity, guest number) and the entry points to payment, clients, chat and open
 * orders. Most callbacks act on getCurrentOrder(), which can be replaced by takeover, removal or
 * startNewOrder().
 */
public class ComposeOrderActivity extends BaseOrderActivity implements OnMenuItemSelectedListener,
		OnItemSizeSelectedListener, Constants, OnDiscountAppliedListener, OnUserChangeListener,
		PickTimeDialogFragment.OnPickTimeListener, OnGetSafeFullOrderListener, OnRefreshedTerminalId,
		GetOpenOrdersCountTask.OnGetOpenOrdersCountListener, OnItemParameterChangeListener, OnRemoveOrderConfirmation,
		CustomizableButtonHost, OnConnectionChangeState,
		CustomizeOrderItemIngredientsTask.OnGetOrderItemIngredientsTaskListener, OnBackFromTableRemindDialogFragment,
		OnRefundNoteAdded, OnLoadUserAlertsListener, OnNotificationChangeState, OnCodeAssignListener,
		OnKitchenSendListener,
		CustomizeOrderItemIngredientsTask.OnGetUpMenuCartItemIngredientsTaskListener, EmenuAddIngredientsListener,
		CheckTimeItemInterface, OnGuestNumberListener, OnRemoveOrderListener, OnMemberWeightAssigned,
		OnRemoveOrderItemListener {


	@BindView(R.id.item_serve_order)
	Button buttonItemServeOrder;
	@BindView(R.id.item_guest_no)
	Button buttonItemGuestNo;
	@BindView(R.id.item_quantity)
	Button buttonItemQuantity;
	@BindView(R.id.edit_menu_filter)
	EditText filterText;
	@BindView(R.id.button_previous_orders)
	Button previousOrdersButton;
	@BindView(R.id.button_chat)
	ImageButton chatButton;

	public ItemParameterNavigationPopupWindow itemParameterPopup = null;
	public int currentMenuFragment;
	public double menuSize = 1.0;

	@Override
	public void onMenuItemSelected(final UUID uuid, final View view) {
		// The item is loaded on the app executor, off the calling thread.
		getApp().getExecutorService().execute(() -> loadItemForView(uuid, view));
	}

	@Override
	public void onMenuItemLongClick(final UUID uuid, final View view) {

		// The UUID is looked up first as an Item, then as an ItemSet. Items get only active sizes
		// that are not hidden from the menu, while sets get all of their meal sizes.
		AbstractBean item = ItemTableWelroRia.getFull(uuid);

		if (item == null)
			item = ItemSetTableWelroRia.getFull(uuid);

		if (item != null) {
			if (item instanceof Item)
				((Item) item).setSizes(PBLDbGetOrder.getMealSizes("active=1 AND hide_on_menu=0 AND item_id = '" + item.getId() + "'"));
			else
				((ItemSet) item).setMealSizes(PBLDbGetOrder.getMealSizes("item_set_id = '" + item.getId() + "'"));
			itemClickLongSelect(item, view);
		}
	}


	@Override
	public void onNotificationState(NotificationState state, boolean isChatTabActive) {
		if (chatButton != null) {
			// Posted to the handler because the notification state can arrive from outside the UI
			// thread.
			getHandler().post(() -> updateChatNotification(state, isChatTabActive));
		}
	}

	@OnClick(R.id.button_occupied_tables)
	public void onOccupiedTablesClicked() {
		openTablesActivity("occupied_tables");
	}

	@Override
	public void onOpenOrdersCounted(int size) {
		if (!isFinishing()) {
			// The counted open orders come from storage, so an active current order that has items
			// but is not yet persisted in "orders" is added by hand. Empty or inactive unsaved
			// orders are not counted.
			if (getCurrentOrder() != null && !PBLDbUtils.isBeanPersisted("orders",
					getCurrentOrder()) && !getCurrentOrder().getOrderItems(true).isEmpty() && getCurrentOrder().isActive()) {
				size++;
			}
			// Animate and update only when the number shown actually changes, so repeated counts
			// with the same value stay silent.
			if (!String.valueOf(size).equals(previousOrdersButton.getText().toString())) {
				previousOrdersButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_animation));
				previousOrdersButton.setText(String.valueOf(size));
			}
		}
	}

	@Override
	public void onParameterChanges(final String parameterKey, final double parameterValue) {
		// Served order and guest number are stored as ints, so fractional parameter values are
		// truncated, for example 2.7 becomes 2. Quantity keeps its fraction.
		if (parameterKey.equals("parameter_order_item_served_order")) {
			setOrderItemServedOrder((int) parameterValue);
			buttonItemServeOrder.setText(String.format(Locale.getDefault(), "%d", getOrderItemServedOrder()));
		} else if (parameterKey.equals("parameter_order_item_quantity")) {
			setOrderItemQuantity(parameterValue);
			buttonItemQuantity.setText(new DecimalFormat("0.##").format(getOrderItemQuantity()));
		} else if (parameterKey.equals("parameter_order_item_guest_no") && ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment() != null) {
			setOrderItemGuestNo((int) parameterValue);
			buttonItemGuestNo.setText(String.format(Locale.getDefault(), "%d", getOrderItemGuestNo()));
			((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment().scrollToGuestItem(getOrderItemGuestNo());
		}
	}


	@Override
	public void onPayButtonPressed() {

		// The checks run in a fixed order so that only the first blocking reason is shown: unpaid
		// location, blocked account, forced block, terminal blocked through subscription, then a
		// plain terminal block, then the wrong Wi-Fi. The subscription check must come before the
		// general terminal-blocked check, or its specific message would never appear.
		final Date now = PBLDateUtils.getDate();

		if (PBActivityUtils.isLocationUnpaid(getApp(), now)) {
			PBActivityUtils.showUnpaid(this, now);
			return;
		}

		// A "blocked" account status is ignored during the window that isTimeToIgnoreAccountStatus
		// reports for the current date.
		if ("blocked".equals(getApp().getCurrentLocation().getAccountStatus()) && !PBActivityUtils.isTimeToIgnoreAccountStatus(getApp(), now)) {
			PBActivityUtils.showBlockedLocation(this, getString(R.string.error_location_unpaid), getString(R.string
					.error_location_paid_payment_blocked_title));
			return;
		}

		if (getApp().getCurrentLocation().isForceBlocked()) {
			PBActivityUtils.showBlockedLocation(this, getString(R.string.error_location_off), getString(R.string
					.error_location_off_title));
			return;
		}

		if (getApp().getCurrentLocation().isTerminalBlocked() && getApp().getCurrentLocation().isTerminalBlockedThroughSubscription()) {
			PBActivityUtils.showBlockedLocation(this, getString(R.string.error_terminal_blocked_through_subscription), getString(R.string
					.error_terminal_blocked_title));
			return;
		}

		if (getApp().getCurrentLocation().isTerminalBlocked()) {
			PBActivityUtils.showBlockedLocation(this, getString(R.string.error_terminal_blocked), getString(R.string.error_terminal_blocked_title));
			return;
		}

		if (!PBLNetworkUtils.isCorrectWifi(getApp())) {
			PBUtils.showWifiAlertOrderDialog(this, PBLNetworkUtils.getWifiMessage(getApp()));
			return;
		}

		// Payment starts only for an order that has items; getOrderItems(true) is the same view
		// used for the open-order count.
		if (getCurrentOrder() != null && getCurrentOrder().getOrderItems(true).size() != 0) {

			// check if the cashier session is open
			final User currentCashier = getApp().getCurrentCashier();
			if (currentCashier == null) {
				final Intent intent = LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_log_cashier),
						null, null, null);
				// The extra marks that the cashier login was started from the pay action.
				// handleLogCashierDirectly receives the result.
				intent.putExtra("action_pay_order", true);
				openActivityForResult(intent, LockPatternActivity.class, this::handleLogCashierDirectly);
			} else {
				startPaymentFlow(currentCashier);
			}

		} else {
			showToast(R.string.bistro_toast_order_empty, 2);
		}
	}

	@Override
	public void onPayOrder() {
		onPayButtonPressed();
	}

	@Override
	public void onRefreshedTerminalID() {
		// The short ID is copied only when it is non-empty and an order exists.
		if (getApp().getTerminalShortId() != null && !getApp().getTerminalShortId().isEmpty() && getCurrentOrder() != null)
			getCurrentOrder().setTerminalShortId(getApp().getTerminalShortId());
	}

	@Override
	public void onRemoveOrderByOrderItem() {
		autoLogout();
	}

	@Override
	public void onRemoveOrderConfirmed(final User user) {

		// A null user means no cashier confirmed the removal, so nothing is changed.
		if (user == null) {
			showToast(R.string.bistro_toast_no_cashier, 2);
			return;
		}

		// An order with no items skips deletion, but the item defaults are still reset and the
		// content reloaded below.
		if (getCurrentOrder() != null && !getCurrentOrder().getOrderItems().isEmpty()) {
			// Items paid with loyalty points block removal entirely.
			if (getCurrentOrder().hasItemsWithPoints()) {
				showToast(R.string.loyalty_card_remove_items_with_discount, 2);
				return;
			}

			// The confirming user becomes both owner and cashier only when the order had no user.
			// An existing owner is kept.
			if (getCurrentOrder().getUser() == null) {
				getCurrentOrder().setUser(user);
				getCurrentOrder().setCashier(user);
			}

			// When shouldAddPaymentPoints returns true, the method returns without resetting
			// anything. Removal goes ahead only when it returns false.
			if (!PBDbUtils.shouldAddPaymentPoints(getCurrentOrder(), getApp(), this, user)) {
				showToast(R.string.bistro_toast_order_clear, 0);
				// The order and app are captured before the background task is submitted, because
				// autoLogout and the later steps may replace the current order before the task
				// runs.
				final Order currentOrder = getCurrentOrder();
				final GalmelorApplication app = getApp();
				getThreadPoolExecutor().submit(() -> removeOrderAndNotifyKitchen(currentOrder, user, app));
				autoLogout();
			} else {
				return;
			}

		}

		// Item parameters go back to 1 and the buttons are refreshed. Quantity is formatted with
		// "0.##", so 1.0 shows as "1" and 1.25 as "1.25".
		setOrderItemServedOrder(1); // Default.
		setOrderItemQuantity(1.0); // Default.
		setOrderItemGuestNo(1); // Default.
		buttonItemQuantity.setText(new DecimalFormat("0.##").format(getOrderItemQuantity()));
		buttonItemServeOrder.setText(String.format(Locale.getDefault(), "%d", getOrderItemServedOrder()));
		buttonItemGuestNo.setText(String.format(Locale.getDefault(), "%d", getOrderItemGuestNo()));

		removeOrderFromOpenOrders(getCurrentOrder(), false);

		updateOrder(true);
		reloadContent(null, getCurrentOrder());
		refreshOpenOrderSize();
	}

	@Override
	public void onResume() {
		super.onResume();

		final int savePref = PBLPreferencesUtils.getCurrentMenuFragment(0);

		// A preference of 6 while the current fragment is 8 counts as no change, so that pair
		// never triggers a fragment swap here. Any other mismatch rebuilds the menu fragment with
		// the stored menu size.
		if (savePref != currentMenuFragment && !(savePref == 6 && currentMenuFragment == 8)) {
			/*fragment change*/
			menuSize = PBLPreferencesUtils.getMenuSize(1.0);
			changeMenuDisplayFragment(savePref, null, true);
		} else if (menuSize != PBLPreferencesUtils.getMenuSize(1.0)) {
			/*changed menu size preference*/
			menuSize = PBLPreferencesUtils.getMenuSize(1.0);
			((ComposeOrderViewModel) bistroViewModel).setCurrentDisplayMenuFragment(null);
			changeMenuDisplayFragment(savePref, null, true);
		}

		if (getCurrentOrder() == null) {
			startNewOrder();
		}

		checkPermissions(null);

	}

	@Override
	public void onSaveInstanceState(@NonNull final Bundle outState) {
		// An open parameter popup is dismissed before the state is saved, since it is not part of
		// the saved bundle.
		if (itemParameterPopup != null && itemParameterPopup.isShowing()) {
			itemParameterPopup.dismiss();
		}
		outState.putInt("bundle_current_menu_fragment", this.currentMenuFragment);
		if (filterText != null)
			outState.putString("bundle_current_searchbar_text", filterText.getText().toString());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSetFilterText(final String text) {
		this.filterText.setText("");
		this.filterText.clearFocus();
	}


	@Override
	public void onSuccess(CodeAssign assign) {
		PBActivityUtils.onCodeSuccess(this);
	}

	public void onTakeoverOrder(Order order) {

		// Only one safe full-order load may run at a time, so a second takeover is refused while
		// the first is unfinished.
		if (getGetSafeFullOrderTask() != null && !getGetSafeFullOrderTask().isFinished()) {
			showToast(R.string.takeover_order_taking_over_failure, 2);
			return;
		}
		final Bundle bundle = new Bundle();
		// The flag tells the listener that this load is a takeover snapshot.
		bundle.putBoolean("action_takeover_snapshot", true);

		setGetSafeFullOrderTask(new GetSafeFullOrderTask(order, getApp(), bundle));
		showLoadingDialog(getString(R.string.takeover_order_taking_over_info));
		getGetSafeFullOrderTask().subscribe(this);

	}

	@Override
	public void onTimeSet(final Date date, final int id) {
		// This assumes a current order exists when the time dialog returns.
		final Order currentOrder = getCurrentOrder();
		currentOrder.setPredictedAt(date);
		currentOrder.setPredictionType(PredictionType.fixed);

		// The difference is in whole seconds and truncates toward zero. A time 90.5 s ahead gives
		// 90, and a time in the past gives a negative duration.
		final long diff = ((date.getTime() - System.currentTimeMillis()) / 1000L);

		currentOrder.setPredictedDuration(diff);

		updateOrder(false);
	}

	@Override
	public void onUserChange() {
		updateCashierButton();
	}

	public void openCar() {
		openClientsPopup(3);
	}

	public void openCatering() {
		openClientsPopup(4);
	}

	@Override
	public void openChat(final Intent intent) {
		if (intent == null) {
			return;
		}

		if ("action_activity_chat_open_orders".equals(intent.getAction())) {
			final Intent localIntent = new Intent(this, OpenOrdersActivity.class);
			localIntent.setAction("action_activity_previous_orders");
			prepareCurrentOrderToPass(localIntent);
			localIntent.putExtra("bundle_open_carts", true);
			openActivityForResult(localIntent, OpenOrdersActivity.class, this::handlePrevOrders);
		}
		PBLUtils.checkNotificationStateForUser(getApp(), getCurrentCashier(), false);
		refreshOpenOrderSize();
	}

	@Override
	public void openClients(final Intent intent, final int requestCode) {
		if (intent == null) {
			return;
		}

		// A takeover result is handled as a previous-order result and ends here, skipping the
		// client refresh and the pending hold or pay action.
		if ("action_takeover_order".equals(intent.getAction())) {
			handlePrevOrders(intent);
			return;
		} else if ("action_open_orders_client_filtered".equals(intent.getAction())) {
			final Intent localIntent = new Intent(this, OpenOrdersActivity.class);
			if (intent.hasExtra("bundle_filter_client"))
				localIntent.putExtra("bundle_filter_client", intent.getStringExtra("bundle_filter_client"));
			localIntent.putExtra("bundle_open_orders", true);
			localIntent.putExtra("bundle_client_name", intent.getStringExtra("bundle_client_name"));
			localIntent.setAction("action_activity_previous_orders");
			prepareCurrentOrderToPass(localIntent);
			openActivityForResult(localIntent, OpenOrdersActivity.class, this::handlePrevOrders);
		}
		handlePassedOrder(intent);

		reloadContent("action_activity_clients", null);

		final BistroDialogFragment fragment = getBistroDialogFragment();

		if (fragment instanceof ClientCallDialogFragment && intent.hasExtra("caller_number")) {
			final String number = intent.getStringExtra("caller_number");
			// The caller number is escaped and used as a GLOB pattern against client phones.
			// String.valueOf turns a missing extra into the text "null".
			final List<Client> matchingClients = ClientTableWelroRia.get("active=1 AND phone GLOB "
					+ DatabaseUtils.sqlEscapeString(String.valueOf(number)), null);
			final ScannedBarcodeTypeContainer container = new ScannedBarcodeTypeContainer(ScannedBarcodeType.stop_call,
					matchingClients, number);
			((ClientCallDialogFragment) fragment).refresh(container);
		}

		// Request codes 9520 and 9521 resume a hold or a payment that was waiting for a client to
		// be chosen.
		if (requestCode == 9520) {
			onHoldOrder();
		} else if (requestCode == 9521) {
			onPayOrder();
		}

		updateOrder(false);
	}

	public void openDelivery() {
		openClientsPopup(1);
	}

	public void openInvoice() {
		openClientsPopup(2);
	}

	@Override
	public void openLoyaltyCard(Intent intent) {
		if (intent != null) {
			if (intent.hasExtra("bundle_order_id"))
				handlePrevOrders(intent);

			updateOrder(false);
			// Assumes a current order exists whenever an intent arrives. The order is shown on the
			// customer display only when it is not a loyalty-card order.
			if (!getCurrentOrder().isLoyaltyCard()) {
				CFDEvent.showOrder(getCurrentOrder(), getApp());
			}

			if (getBistroDialogFragment() instanceof CodeAssignDialogFragment)
				getBistroDialogFragment().dismissAllowingStateLoss();
			if (intent.hasExtra("bundle_scanned_object_id"))
				onDeviceResult("action_scanned_object", intent);
		}
	}

	public void openMultipleIngredientPopup(final OrderItem orderItem) {

		final Intent intent = new Intent(this, ItemMultipleIngredientsPopupActivity.class);
		prepareCurrentOrderToPass(intent);
		prepareBeanToPass(intent, orderItem, "bundle_main_activity_item",
				PBLCommunicationUtils.getPassOrderItemToItemIngredients(orderItem.getId()));
		openActivityForResult(intent, ItemMultipleIngredientsPopupActivity.class, this::handleIngredients);
	}

	public void openPayPopup() {
		// A collective order loses its collective flag before payment, and the user is told about
		// it.
		if (getCurrentOrder().isCollective()) {
			getCurrentOrder().setCollective(false);
			showToast(R.string.takeover_group_order_info_info, 2);
		}

		// The pay-popup flag is set before the activity opens. onPayPopupClosed is passed as the
		// close callback.
		setPayPopupActive(true);

		final Intent intent = new Intent(this, PaymentActivity.class);

		if (getCurrentOrder() != null)
			prepareCurrentOrderToPass(intent);

		// This passes getCurrentOrder() even though the null check above suggests it might be
		// null; the earlier isCollective call already needs a non-null order.
		CFDEvent.showTip(getCurrentOrder(), getApp());

		openActivityForResult(intent, PaymentActivity.class, this::handleOpenPayment, this::onPayPopupClosed);
	}

}
