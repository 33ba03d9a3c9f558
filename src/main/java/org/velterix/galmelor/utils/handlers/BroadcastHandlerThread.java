/*
 * Runs on a background thread that takes an Order from the application's passable-bean store,
 * using a key read from the broadcast Intent, and then posts all UI work to the main looper.
 * Updates go through postUpdateOrder, then updateDialogAndReload, then handleOrderUpdate. Removals
 * go through postRemoveOrder, then handleRemovedOrder, which calls either handleOrderRemoval or
 * handleOrderUpdate. Each path compares the incoming order with the activity's current order, may
 * start a new order, refreshes or dismisses a visible recent-orders dialog, and reloads the
 * activity content. Notices pass through showNotification, which throttles each notification kind
 * with a static map shared by every instance.
 */
package org.velterix.galmelor.utils.handlers;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.AppBuildType;
import com.galmelor.poslib.enums.BroadcastHandlerType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.AbstractCollection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.activities.orderactivities.kitchen.KitchenActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.enums.OpenOrderNotification;
import org.velterix.galmelor.exceptions.PassableBeanException;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RecentOrdersStatusDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RecentOrdersTargetDialogFragment;

public class BroadcastHandlerThread extends Thread implements Constants {
	/**
	 * Shared by all instances and bound to the main looper; every method that touches the activity
	 * or its dialogs is reached through it, because run() executes off the main thread.
	 */
	public static final Handler mainHandler = new Handler(Looper.getMainLooper());
	public final BaseOrderActivity activity;
	public final BroadcastHandlerType handlerType;
	public final Intent intent;
	public final String action;
	public final Order currentOrder;
	public final GalmelorApplication app;
	public static final String logTag = BroadcastHandlerThread.class.getSimpleName();
	/**
	 * Time in milliseconds when each notification kind was last accepted; static so that
	 * throttling spans all handler threads, and guarded by synchronizing on the map itself.
	 */
	public static final Map<OpenOrderNotification, Long> lastNotificationTimes = new HashMap<>();

	public BroadcastHandlerThread(BroadcastHandlerType handlerType, final BaseOrderActivity baseOrderActivity, final Intent intent) {
		this.activity = baseOrderActivity;
		this.handlerType = handlerType;
		this.intent = intent;
		this.action = this.intent.getAction();
		// This is the reference the activity held when the thread was created; the posted methods
		// compare against it later, even if the activity has switched orders by the time they run.
		this.currentOrder = baseOrderActivity.getCurrentOrder();
		this.app = baseOrderActivity.getApp();
	}

	/**
	 * Check if the order already is in DB and if so, whether to show a toast about it
	 */
	public final boolean handlePersistedOrder(final BaseOrderActivity activity, final Order order) {
		// Returns true for any order that is already persisted, whether or not a toast was shown,
		// and false only for a new order; callers treat false as "added".
		if (PBLDbUtils.isBeanPersisted("orders", order)) {
			// Finished orders (paid and taken, refunded, or rejected) produce no notice here but
			// still return true.
			if (!(order.getStatus().equals(Status.paid) && order.getProgressStatus().equals(ProgressStatus.taken)) &&
					!(order.getStatus().equals(Status.refunded)) && !(order.getStatus().equals(Status.rejected))) {
				if (!(activity instanceof KitchenActivity)) {
					// Outside the kitchen, the "modified" notice needs the open_orders module
					// enabled for the current location and an active order.
					if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.open_orders, activity.getApp().getCurrentLocation()) && order.isActive()) {
						showNotification(OpenOrderNotification.modified);
					}
				} else if (order.getProgressStatus().equals(ProgressStatus.enqueued) || order.getProgressStatus().equals(ProgressStatus.in_progress)) {
					// Check if there are any new items, if so, add a toast
					for (final OrderItem item : order.getOrderItems(true)) {
						// In the kitchen, one toast is shown for the first active item whose
						// place-type mode, and the order's target, are both supported by the
						// kitchen type; a null kitchen type means no toast.
						if (item.isActive() && (app.getKitchenType() != null && app.getKitchenType().supportsMode(Mode.fromPlaceType(item.getPlaceType())) && app.getKitchenType()
								.supportsTarget(order.getTarget()))) {
							activity.showToast(R.string.order_added_to_db, 0, new Object[0]);
							return true;
						}
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Merge the order items from supplied orders into otherOrder.
	 * The order returned contains the insert order of elements and is with id from otherOrder.
	 * If otherOrder contains OrderItem object with different instance, but same id as in orderItems list, other OrderItem with this id will be ignored.
	 * The removed OrderItems are still kept, appended at the end.
	 *
	 * @return otherOrder with the merged items
	 */
	@SuppressWarnings("JavaDoc")
	public final Order mergeOrderItems(final Order orderItems, final Order otherOrder) {
		// Example: otherOrder has items A and B, orderItems has B and C, and orderItems lists B as
		// removed. The LinkedHashSet gives A, B, C, keeping the first B added (from otherOrder).
		// Removing the removed items gives A, C, and appending them again gives A, C, B.
		List<OrderItem> otherOrderRemovedOrderItems = otherOrder.getRemovedOrderItems();
		List<OrderItem> orderRemovedOrderItems = orderItems.getRemovedOrderItems();
		AbstractCollection<OrderItem> newOrderItems = new LinkedHashSet<>();
		newOrderItems.addAll(otherOrder.getOrderItems());
		newOrderItems.addAll(orderItems.getOrderItems());
		newOrderItems.removeAll(orderRemovedOrderItems);
		newOrderItems.removeAll(otherOrderRemovedOrderItems);
		newOrderItems.addAll(otherOrderRemovedOrderItems);
		newOrderItems.addAll(orderRemovedOrderItems);
		// otherOrder is changed in place and the same instance is returned, so its item list must
		// be modifiable.
		otherOrder.getOrderItems().clear();
		otherOrder.getOrderItems().addAll(newOrderItems);
		return otherOrder;
	}

	public final void postUpdateOrder(final Order newOrder, final String action) {
		mainHandler.post(() -> updateDialogAndReload(newOrder, action));
	}

	public final void postRemoveOrder(final Order newOrder, final String action) {
		mainHandler.post(() -> handleRemovedOrder(newOrder, action));
	}

	public final void updateDialogAndReload(final Order order, final String action) {
		// The update runs first so that status changes to currentOrder are in place before the
		// dialog is refreshed with it.
		handleOrderUpdate(order);
		BistroDialogFragment bistroDialogFragment = activity.getBistroDialogFragment();
		if (bistroDialogFragment != null) {
			if (bistroDialogFragment instanceof RecentOrdersTargetDialogFragment && bistroDialogFragment.isVisible()) {
				// While a current order exists, the visible dialog is refreshed with that order
				// whatever order arrived. Otherwise the target dialog matches by equals and the
				// status dialog matches by id.
				if (currentOrder != null) {
					((RecentOrdersTargetDialogFragment) bistroDialogFragment).notifyDatasetChanged(currentOrder);
				} else if (bistroDialogFragment.getOrder().equals(order)) {
					((RecentOrdersTargetDialogFragment) bistroDialogFragment).notifyDatasetChanged(order);
				}
			} else if (bistroDialogFragment instanceof RecentOrdersStatusDialogFragment && bistroDialogFragment.isVisible()) {
				if (currentOrder != null) {
					((RecentOrdersStatusDialogFragment) bistroDialogFragment).notifyDatasetChanged(currentOrder);
				} else if (bistroDialogFragment.getOrder().getId().equals(order.getId())) {
					((RecentOrdersStatusDialogFragment) bistroDialogFragment).notifyDatasetChanged(order);
				}
			}
		}
		if (order != null) {
			activity.reloadContent(action, order);
		}
	}

	/**
	 * Called on the main thread through postRemoveOrder; the second parameter is only passed on to
	 * reloadContent.
	 */
	public final void handleRemovedOrder(final Order order, final String actionSyncServiceNewHeldOrder) {
		// Remove order if it's not active anymore, or if it's taken and is paid or refunded,
		// doesn't need kitchen. In other cases - just update it
		if (!order.isActive()) {
			handleOrderRemoval(order);
		} else if (ProgressStatus.taken == order.getProgressStatus() && (Status.paid == order.getStatus() || Status.refunded == order.getStatus())) {
			handleOrderRemoval(order);
		} else if (!order.isKitchenNeeded()) {
			handleOrderRemoval(order);
		} else {
			handleOrderUpdate(order);
		}
		// A visible recent-orders dialog is closed only when its order has the same id as the
		// incoming one; any other dialog stays open.
		BistroDialogFragment bistroDialogFragment = activity.getBistroDialogFragment();
		if (bistroDialogFragment instanceof RecentOrdersTargetDialogFragment && bistroDialogFragment.isVisible()) {
			if (bistroDialogFragment.getOrder().getId().equals(order.getId())) {
				bistroDialogFragment.dismiss();
			}
		} else if (bistroDialogFragment instanceof RecentOrdersStatusDialogFragment && bistroDialogFragment.isVisible()) {
			if (bistroDialogFragment.getOrder().getId().equals(order.getId())) {
				bistroDialogFragment.dismiss();
			}
		}
		// Unlike updateDialogAndReload, this reloads without a null check, because order has
		// already been dereferenced above.
		activity.reloadContent(actionSyncServiceNewHeldOrder, order);
	}

	/**
	 * Depending on the activity type and the order details (status, user)<br>
	 * Display the relevant toast information about the state change
	 *
	 * @param order received order for local db update
	 */
	public final void handleOrderUpdate(final Order order) {
		// When the incoming order equals the current one and the current one is still open, a move
		// to paid, rejected or refunded is copied locally, a new order is started and a notice is
		// shown; refunded uses the "removed" notice.
		if (currentOrder != null) {
			if (order.equals(currentOrder)) {
				if (order.getStatus().equals(Status.paid) && (currentOrder.getStatus().equals(Status.open))) {
					currentOrder.setStatus(Status.paid);
					activity.startNewOrder();
					activity.updateOrder(false);
					showNotification(OpenOrderNotification.paid);
				} else if (order.getStatus().equals(Status.rejected) && (currentOrder.getStatus().equals(Status.open))) {
					currentOrder.setStatus(Status.rejected);
					activity.startNewOrder();
					activity.updateOrder(false);
					showNotification(OpenOrderNotification.rejected);
				} else if (order.getStatus().equals(Status.refunded) && (currentOrder.getStatus().equals(Status.open))) {
					currentOrder.setStatus(Status.refunded);
					activity.startNewOrder();
					activity.updateOrder(false);
					showNotification(OpenOrderNotification.removed);
				} else {
					// Same order with no status change: a logged-in cashier who is not the order's
					// user means another user has taken it over; if the cashier is the order's
					// user, nothing happens.
					final AbstractBean cashier = app.getCurrentCashier();
					if (cashier != null && !cashier.equals(order.getUser())) {
						// If some other user holds the current order, merge items if both orders are collective,
						// active and open
						if (order.isCollective() && currentOrder.isCollective() && order.isActive() && currentOrder.isActive() && currentOrder.getStatus() == Status.open && order
								.getStatus() == Status.open) {
							showNotification(OpenOrderNotification.takeover_group);
							// The current order's items are merged into the incoming order, which
							// becomes the current order and keeps its own id.
							activity.setCurrentOrder(mergeOrderItems(currentOrder, order));
							activity.updateOrder(false);
							return;
						}
						// Otherwise hand the order over to the other user and start a new one
						currentOrder.setUser(order.getUser());
						showNotification(OpenOrderNotification.takeover);
						activity.startNewOrder();
						activity.updateOrder(false);
					} else if (cashier == null) {
						showNotification(OpenOrderNotification.takeover);
						activity.startNewOrder();
						activity.updateOrder(false);
					}
				}
			} else if (!handlePersistedOrder(activity, order) &&
					!((order.getStatus().equals(Status.paid) && order.getProgressStatus().equals(ProgressStatus.taken)) ||
							order.getStatus().equals(Status.refunded) || order.getStatus().equals(Status.rejected))) {
				if (order.getStatus().equals(Status.open)) {
					showNotification(OpenOrderNotification.added);
				} else if (!(activity instanceof EmenuActivity)) {
					activity.showToast(R.string.order_added_to_db, 0, new Object[0]);
				}
			}
		} else if (!handlePersistedOrder(activity, order) &&
				!((order.getStatus().equals(Status.paid) && order.getProgressStatus().equals(ProgressStatus.taken)) || order.getStatus().equals(Status.refunded) || order.getStatus().equals(
						Status.rejected))) {
			if (order.getStatus().equals(Status.open)) {
				showNotification(OpenOrderNotification.added);
			} else if (!(activity instanceof EmenuActivity)) {
				activity.showToast(R.string.order_added_to_db, 0, new Object[0]);
			}
		}
	}

	public final void handleOrderRemoval(final Order order) {
		// If the removed order is the current one, a new order is started. Otherwise a notice is
		// shown only when the order was persisted, and without a current order the kitchen gets no
		// removal notice.
		if (currentOrder != null) {
			if (order.equals(currentOrder)) {
				activity.startNewOrder();
				activity.updateOrder(false);
				showNotification(OpenOrderNotification.removed);
			} else {
				if (handlePersistedOrder(activity, order)) {
					showNotification(OpenOrderNotification.removed);
				}
			}
		} else {
			if (handlePersistedOrder(activity, order) && !(activity instanceof KitchenActivity)) {
				showNotification(OpenOrderNotification.removed);
			}
		}
	}

	public final void showNotification(final OpenOrderNotification orderNotification) {
		// Example: takeover is accepted at 10000 ms; a second takeover at 13000 ms is dropped
		// (3000 < 5000); one at 15000 ms is accepted and the stored time becomes 15000. Each kind
		// is throttled on its own.
		final long currentTimeMillis = System.currentTimeMillis();
		// The same notification is shown at most once per 5 seconds
		synchronized (lastNotificationTimes) {
			Long lastShowedTime = lastNotificationTimes.get(orderNotification);
			if (lastShowedTime != null && currentTimeMillis - lastShowedTime < 5000) {
				return;
			}
			// The time is recorded before the toast check, so suppression applies even when toasts
			// are turned off.
			lastNotificationTimes.put(orderNotification, currentTimeMillis);
		}
		// Toasts appear only when PBLUtils.isModuleForSyncToast() returns true; the throttling
		// above happens either way.
		if (PBLUtils.isModuleForSyncToast()) {
			switch (orderNotification) {
				case paid:
					activity.showToast(R.string.order_held_paid_orders, 0, new Object[0]);
					break;
				case rejected:
					activity.showToast(R.string.order_held_rejected_orders, 0, new Object[0]);
					break;
				case added:
					activity.showToast(R.string.order_held_added_to_open_orders, 0, new Object[0]);
					break;
				case removed:
					activity.showToast(R.string.order_removed_from_open_orders, 0, new Object[0]);
					break;
				case modified:
					activity.showToast(R.string.order_held_modified_in_open_orders, 0, new Object[0]);
					break;
				case takeover:
					activity.showToast(R.string.takeover_order_info, 0, new Object[0]);
					break;
				case takeover_group:
					activity.showToast(R.string.takeover_group_order_info, 0, new Object[0]);
					break;
			}
		}
	}

	@Override
	public void run() {
		PBLUtils.setThreadName(this);
		// Each case reads a key from an intent extra and looks the order up with getPassableBean;
		// a missing order is logged only in dev builds.
		switch (handlerType) {
			case orderFromDevice:
				try {
					final String $$logInfo = intent.getAction();
					final Order newOrder = (Order) app.getPassableBean(intent.getStringExtra("order_from_other_deviceaction_sync_device_new_held_order"));
					// Orders from another device also need at least one item from
					// getOrderItems(true); the intent action goes along to reloadContent.
					if (newOrder != null && newOrder.getOrderItems(true).size() > 0) {
						postUpdateOrder(newOrder, $$logInfo);
					} else if (POSlibApp.getBuildType() == AppBuildType.dev) {
						final PassableBeanException e = new PassableBeanException("[silent exception, will not crash app] unable to retrieve order with key " + intent
								.getStringExtra("order_from_other_deviceaction_sync_device_new_held_order") + " based on order_from_other_device / " + $$logInfo);
						Log.e(logTag, e.toString(), e);
					}
				} catch (Exception e) {
					// Any exception is logged, so the thread ends without posting anything.
					Log.e(logTag, e.toString(), e);
				}
				break;
			case orderFromService:
				try {
					final Order newOrder = (Order) app.getPassableBean(intent.getStringExtra("order_from_other_deviceaction_sync_service_new_held_order"));
					if (newOrder != null) {
						// In the compose-order and TM activities, refresh() is called on the
						// received order when it equals the current one, before it is posted.
						if (activity instanceof ComposeOrderActivity || activity instanceof TMMainActivity) {
							if (currentOrder != null && currentOrder.equals(newOrder)) {
								newOrder.refresh();
							}
						}
						Log.i("GalmeLor", "Received order from sync service. Order with id: " + newOrder.getId().toString());
						postUpdateOrder(newOrder, action);
					} else if (POSlibApp.getBuildType() == AppBuildType.dev) {
						final PassableBeanException e = new PassableBeanException("[silent exception, will not crash app] unable to retrieve order with key " + intent
								.getStringExtra("order_from_other_deviceaction_sync_service_new_held_order") + " based on order_from_other_device / " + action);
						Log.e(logTag, e.toString(), e);
					}
				} catch (Exception e) {
					Log.e(logTag, e.toString(), e);
				}
				break;
			case removeOrderFromOtherActivity: {
				// The extra's name is built from a fixed prefix plus the intent action; these two
				// removal cases have no try/catch.
				final String hashKey = "order_from_other_activity" + intent.getAction();
				final Order newOrder = (Order) app.getPassableBean(intent.getStringExtra(hashKey));
				if (newOrder != null) {
					postRemoveOrder(newOrder, action);
				} else if (POSlibApp.getBuildType() == AppBuildType.dev) {
					final PassableBeanException e = new PassableBeanException("[silent exception, will not crash app] unable to retrieve order with key " + intent
							.getStringExtra(hashKey) + " based on order_from_other_device / " + action);
					Log.e(logTag, e.toString(), e);
				}
				break;
			}
			case removeOrderFromService: {
				final String hashKey = "order_from_other_device" + intent.getAction();
				final Order newOrder = (Order) app.getPassableBean(intent.getStringExtra(hashKey));
				if (newOrder != null) {
					postRemoveOrder(newOrder, action);
				} else if (POSlibApp.getBuildType() == AppBuildType.dev) {
					final PassableBeanException e = new PassableBeanException("[silent exception, will not crash app] unable to retrieve order with key " + intent
							.getStringExtra(hashKey) + " based on order_from_other_device / " + action);
					Log.e(logTag, e.toString(), e);
				}
				break;
			}
		}
	}
}
