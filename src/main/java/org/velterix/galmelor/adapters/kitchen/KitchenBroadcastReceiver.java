/*
 * Keeps one shared, sorted in-memory list of the orders shown on kitchen screens and passes each
 * changed order on to the registered handlers. A change comes in through orderChanged, which gives
 * it to a two-thread executor that puts an order/handler id pair on a bounded queue. One thread,
 * started by runBroadcast, drains that queue in processQueue. For each pair it rebuilds the order
 * from the database with refreshOrder, passes it to every KitchenOrdersHandler, and then marks the
 * order's pending kitchen alerts as notified. Handlers rebuild their pages from copies of the
 * static list, and stop clears the running flag and shuts the executor down.
 */
package org.velterix.galmelor.adapters.kitchen;

import android.content.Intent;
import android.util.Log;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.KitchenAlert;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.interfaces.KitchenBroadcastReceiverInterface;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbGetOrder;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.tuple.Pair;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.ClientDisplayActivity;
import org.velterix.galmelor.activities.PresentationActivity;
import org.velterix.galmelor.activities.orderactivities.kitchen.KitchenActivity;
import org.velterix.galmelor.sync.server.KitchenServer;
import org.welroria.generated.KitchenAlertTableWelroRia;
import org.welroria.generated.OrderItemTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;

public class KitchenBroadcastReceiver implements KitchenBroadcastReceiverInterface {
	public static final String LOG_TAG = KitchenBroadcastReceiver.class.getSimpleName();
	/**
	 * SQL condition for active, non-history orders whose progress status is none of created, paid,
	 * hold, taken or rejected; reloadKitchenOrders uses it.
	 */
	public static final String activeOrdersFilter = "active=1 AND is_history=0 AND progress_status!='"
			+ ProgressStatus.created + "' AND progress_status !='" + ProgressStatus.paid + "' AND progress_status !='" + ProgressStatus.hold
			+ "' AND progress_status !='" + ProgressStatus.taken + "' AND progress_status !='" + ProgressStatus.rejected + "'";
	public final GalmelorApplication application;
	/**
	 * Static; it is changed only inside refreshOrder and reloadKitchenOrders while locked on the list
	 * itself, and readers take a copy under the same lock first.
	 */
	public static final List<Order> kitchenOrders = new ArrayList<>();

	/**
	 * A copy-on-write set lets the queue thread loop over handlers while other threads register or
	 * unregister them, and it keeps a handler that is added twice only once.
	 */
	public final Set<AbstractHandler> handlers = new CopyOnWriteArraySet<>();
	/**
	 * Volatile so the queue thread sees the write from stop. The flag is checked only between
	 * items, so a thread blocked in take stays blocked until another pair arrives.
	 */
	public volatile boolean running = true;
	/**
	 * Holds at most 10 pairs, and put blocks while it is full. Pairs compare by order id only, so
	 * a second change to an order that is already waiting is not queued again.
	 */
	public final BlockingQueue<OrderHandlerPair> pendingOrders = new LinkedBlockingQueue<>(10);
	public final ExecutorService executor = Executors.newFixedThreadPool(2);
	/**
	 * With the created-at preference, orders sort by createdAt ascending; otherwise they sort by
	 * predictedAt, falling back to createdAt. For example, an order created at 12:00 and predicted
	 * for 12:30 sorts after an order created at 12:10 with no prediction. The preference is read
	 * on every comparison.
	 */
	public final Comparator<Order> orderComparator = (Order o1, Order o2) -> {
		if (PBLPreferencesUtils.isKitchenSortByCreatedAt()) {
			return o1.getCreatedAt().compareTo(o2.getCreatedAt());
		} else {
			return (o1.getPredictedAt() != null ? o1.getPredictedAt() : o1.getCreatedAt())
				.compareTo((o2.getPredictedAt() != null ? o2.getPredictedAt() : o2.getCreatedAt()));
		}
	};

	/**
	 * Copies under the list's lock, so callers can loop over the result without holding the lock
	 * or seeing later changes.
	 */
	public static List<Order> copyKitchenOrders() {
		synchronized (kitchenOrders) {
			return new ArrayList<>(kitchenOrders);
		}
	}

	/**
	 * Removes from the given list every item whose parent equals parent and returns those items in
	 * their original order; the caller's list is changed.
	 */
	public static List<OrderItem> takeChildItems(List<OrderItem> orderItems, OrderItem parent) {
		List<OrderItem> childItems = new ArrayList<>();
		Iterator<OrderItem> orderItemIterator = orderItems.iterator();
		while(orderItemIterator.hasNext()) {
			OrderItem orderItem = orderItemIterator.next();
			if (parent.equals(orderItem.getOrderItemParent())) {
				childItems.add(orderItem);
				orderItemIterator.remove();
			}
		}
		return childItems;
	}

	/**
	 * Loads the order's items and sorts them by notified order when notifications are shown for a
	 * preparing, in_progress or enqueued kitchen, and by the plain kitchen order otherwise. It
	 * then loads notes, ingredients and colours and links each item back to the order. Next it
	 * moves set, service and mixed-pizza children under their parents, refreshes the user and
	 * room, and attaches food alerts.
	 */
	public static void refreshOrderItems(Order order, GalmelorApplication application) {
		List<OrderItem> filteredItems = OrderItemTableWelroRia.getOrderItemForKitchenActivity("order_id = '" + order.getId() + "'", null, 0, 0);
		if ((application.getKitchenType() != null && application.getKitchenType().isShowNotification())
				&& (application.getKitchenType().getServiceType() == KitchenType.KitchenServiceType.preparing
				|| application.getKitchenType().getServiceType() == KitchenType.KitchenServiceType.in_progress
				|| application.getKitchenType().getServiceType() == KitchenType.KitchenServiceType.enqueued)) {
			Collections.sort(filteredItems, OrderItem.itemKitchenNotifiedComparator);
		} else {
			Collections.sort(filteredItems, OrderItem.itemKitchenComparator);
		}
		order.setOrderItems(filteredItems);
		order.getNotes(application);
		for (OrderItem orderItem : filteredItems) {
			orderItem.getActiveLazyIngredients();
			PBLDbUtils.refreshColor(orderItem);
			PBLDbUtils.refreshIngredientColor(orderItem);
			orderItem.setOrder(order);
		}

		for (OrderItem orderItem : order.getOrderItems()) {
			if (orderItem.isService() || orderItem.isMixedPizza() || orderItem.isSet() || orderItem.isMixedPizza()) {
				// Children are taken out of filteredItems and stored as the parent's set members,
				// sorted by set group position.
				List<OrderItem> setMembers = takeChildItems(filteredItems, orderItem);
				Collections.sort(setMembers, OrderItem.itemSetGroupPositionComparator);
				orderItem.setSetMembers(setMembers);
			}
		}

		if (order.getUser() != null)
			order.getUser().refresh();

		if (order.getRoom() != null)
			order.getRoom().refresh();

		// An alert without an item goes on the order itself. Otherwise it goes on the matching
		// item found through getOrderItem(id, true), and it is not attached anywhere if no item
		// matches.
		List<KitchenAlert> kitchenAlerts = KitchenAlertTableWelroRia.get(
				"active=1 AND order_id='" + order.getId() + "' AND type='"
						+ KitchenAlert.KitchenAlertType.food_alert + "'", null);
		for (KitchenAlert kitchenAlert : kitchenAlerts) {
			if (kitchenAlert.getOrderItem() == null) {
				order.setAlert(kitchenAlert);
			} else {
				OrderItem orderItem = order.getOrderItem(kitchenAlert.getOrderItem().getId(), true);
				if (orderItem != null) {
					orderItem.setAlert(kitchenAlert);
				}
			}
		}

		// Only delivery and catering targets make these calls; the returned values are not kept.
		if (order.getTarget() == Target.delivery) {
			order.getOrderRecipient();
		} else if (order.getTarget() == Target.catering) {
			order.getOrderCatering();
		}
	}

	/**
	 * Any exception is logged rather than thrown, including the interrupt a blocked put gets when
	 * stop shuts the executor down.
	 */
	public void enqueueOrderChange(UUID orderId, UUID handlerId) {
		try {
			OrderHandlerPair pair = new OrderHandlerPair(orderId, handlerId);
			if (!pendingOrders.contains(pair)) {
				pendingOrders.put(pair);
			}
		} catch(Exception e) {
			Log.e(LOG_TAG, e.toString(), e);
		}
	}

	/**
	 * Blocks on take until a pair arrives. A null from refreshOrder (order not found, not eligible
	 * for the list, or failed) sends nothing to handlers and skips alert notification.
	 */
	public void processQueue() {
		PBLUtils.setThreadName("KitchenBroadcastReciverRunBroadcast");
		while(running) {
			try {
				OrderHandlerPair pair = pendingOrders.take();
				Order order = refreshOrder(pair.getOrderId());
				if (handlers.size() > 0 && order != null) {
					for (AbstractHandler handler : handlers) {
						// Only KitchenOrdersHandler instances get the order, together with the
						// handler id from the pair, which may be null.
						if (handler instanceof KitchenOrdersHandler) {
							// wait until the handler finishes its current refresh
							while (((KitchenOrdersHandler)handler).isStopped()) {
								PBLUtils.sleep(100L);
							}
							handler.beanChanged(order, pair.getHandlerId());
						}
					}
					// Runs once per dequeued pair, after every kitchen handler has received the
					// order.
					notifyKitchenAlerts(order);
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, e.toString(), e);
			}
		}
	}

	/**
	 * Returns the first handler's activity that exists and is not destroyed, or null if there is
	 * none; the next two lookups work the same way.
	 */
	public ClientDisplayActivity getClientDisplayActivity() {
		for (AbstractHandler handler : handlers) {
			ClientDisplayActivity activity = handler.asClientDisplayActivity();
			if (activity != null && !activity.isDestroyed()) {
				return activity;
			}
		}
		return null;
	}

	public KitchenActivity getKitchenActivity() {
		for (AbstractHandler handler : handlers) {
			KitchenActivity activity = handler.asKitchenActivity();
			if (activity != null && !activity.isDestroyed()) {
				return activity;
			}
		}
		return null;
	}

	public PresentationActivity getPresentationActivity() {
		for (AbstractHandler handler : handlers) {
			PresentationActivity activity = handler.asPresentationActivity();
			if (activity != null && !activity.isDestroyed()) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * Collects the servers of all handlers, leaving out handlers whose server is null.
	 */
	public List<KitchenServer> getServers() {
		List<KitchenServer> result = new ArrayList<>();
		for (AbstractHandler handler : handlers) {
			KitchenServer server = handler.getServer();
			if (server != null) {
				result.add(server);
			}
		}

		return result;
	}

	@Override
	public void orderChanged(UUID orderId, UUID handlerId) {
		if (orderId != null && !executor.isShutdown()) {
			executor.submit(() -> enqueueOrderChange(orderId, handlerId));
		}
	}

	/**
	 * Each alert returned for the order becomes kitchen_notified, is marked unsynced and gets the
	 * current time. Its content is built from a second date read. The alerts are persisted
	 * together, and a sync_on_demand broadcast follows; nothing happens for an empty list.
	 */
	public void notifyKitchenAlerts(Order order) {
		try {
			List<KitchenAlert> alertList = PBLDbGetOrder.getKitchenAlertToNofified(order,application);

			if (!alertList.isEmpty()) {
				Date currentDate = PBLDateUtils.getDate();

				for (KitchenAlert kitchenAlert: alertList) {
					kitchenAlert.setType(KitchenAlert.KitchenAlertType.kitchen_notified);
					kitchenAlert.setSynced(false);
					kitchenAlert.setUpdatedAt(currentDate);
					kitchenAlert.setContent(application.getString(R.string.kitchen_alert_reach_to_kitchen,PBLDateUtils.getDate().toString()));
				}

				KitchenAlertTableWelroRia.persist(alertList);
				Intent intent = new Intent("sync_on_demand");
				application.sendBroadcast(intent);
				Log.i(LOG_TAG, "Kitchen_notified_at updated. Order id: " + order.getId().toString());
			}

		} catch (Exception e) {
			Log.e(LOG_TAG, e.toString(), e);
		}
	}

	/**
	 * The database transaction is ended in finally, so it is also ended on every early null return
	 * and on exceptions. The position in the list comes from indexOf, that is Order.equals. An
	 * order not yet listed is added only if its status and list checks pass. A listed order is
	 * re-inserted at its old index and re-sorted if the checks still pass; otherwise it stays
	 * removed but is still returned.
	 */
	public synchronized Order refreshOrder(UUID orderId) {
		Order order;
		try {
			PBLDbUtils.beginTransaction();

			List<Order> orders = OrderTableWelroRia.getOrderForKitchen("id=\"" + orderId + "\"", null, 1, 0);
			if (orders.isEmpty())
				return null;

			order = orders.get(0);
			int idx = kitchenOrders.indexOf(order);

			if (idx < 0) {
				if (KitchenType.supportsProgressStatus(order.getProgressStatus())) {
					refreshOrderItems(order, application);
					if (KitchenType.supportsKitchenOrdersList(order)) {
						synchronized (kitchenOrders) {
							kitchenOrders.add(order);
							Collections.sort(kitchenOrders, orderComparator);
						}
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				// Removing and re-adding happen in separate locked blocks, with the item reload
				// between them. A reader copying in that gap sees the list without this order.
				synchronized (kitchenOrders) { kitchenOrders.remove(idx); }
				refreshOrderItems(order, application);
				if (KitchenType.supportsProgressStatus(order.getProgressStatus()) && KitchenType.supportsKitchenOrdersList(order)) {
					synchronized (kitchenOrders) {
						kitchenOrders.add(idx, order);
						Collections.sort(kitchenOrders, orderComparator);
					}
				}
			}
		} catch (Exception e) {
			Log.e(KitchenBroadcastReceiver.class.getSimpleName(), e.toString(), e);
			return null;
		} finally {
			PBLDbUtils.endTransaction();
		}
		return order;
	}

	/**
	 * Replaces the list with up to 100 orders that match the filter, sorted by the database on the
	 * same key the comparator uses. It then reloads each order's items and drops orders the list
	 * check rejects. All of this happens while the lock is held, so copyKitchenOrders waits for
	 * the whole reload.
	 */
	public synchronized void reloadKitchenOrders() {
		synchronized (kitchenOrders) {
			kitchenOrders.clear();
			kitchenOrders.addAll(OrderTableWelroRia.getOrderForKitchen(activeOrdersFilter,
				(PBLPreferencesUtils.isKitchenSortByCreatedAt() ? "created_at" : "COALESCE(predicted_at,created_at)") + " ASC", 100, 0));

			for(Iterator<Order> iter = kitchenOrders.iterator(); iter.hasNext();) {
				Order order = iter.next();
				refreshOrderItems(order, application);
				if (!KitchenType.supportsKitchenOrdersList(order)) {
					iter.remove();
				}
			}
		}
	}

	/**
	 * Refreshes kitchen handlers whose service type is neither pickup nor presentation; handlers
	 * with no kitchen type are skipped.
	 */
	public void refreshAllKitchen() {
		for (AbstractHandler handler : handlers) {
			if (handler instanceof KitchenOrdersHandler) {
				KitchenOrdersHandler kitchenHandler = (KitchenOrdersHandler)handler;
				if ((kitchenHandler.getKitchenType() != null) && (kitchenHandler.getKitchenType().getServiceType() != KitchenType.KitchenServiceType.pickup && kitchenHandler.getKitchenType().getServiceType() != KitchenType.KitchenServiceType.presentation)) {
					handler.refreshPage();
				}
			}
		}
	}

	public void refreshAllPickup() {
		for (AbstractHandler handler : handlers) {
			if (handler instanceof KitchenOrdersHandler) {
				KitchenOrdersHandler kitchenHandler = (KitchenOrdersHandler) handler;
				if ((kitchenHandler.getKitchenType() != null) && (kitchenHandler.getKitchenType().getServiceType() == KitchenType.KitchenServiceType.pickup)) {
					handler.refreshPage();
				}
			}
		}
	}

	/**
	 * Queues every listed order again with a null handler id. With a queue of 10, executor threads
	 * block until the backlog drains.
	 */
	public void refreshAllOrders() {
		Log.e(LOG_TAG, "Refreshing all orders in KitchenBroadcast");
		for (Order order : copyKitchenOrders()) {
			orderChanged(order.getId(), null);
		}
	}

	/**
	 * The stopped flag is held while the handler's orders are rebuilt, and processQueue waits on
	 * it. Orders are fed in comparator order and counted when the handler accepts them. With the
	 * limit of 30 from KitchenHTMLConfig, the 30th accepted order ends the loop and leaves
	 * refreshPending true; 12 accepted orders set it false.
	 */
	public void refreshOrders(AbstractHandler<? extends AbstractBean> handlerInterface,boolean isFirstRefreshAfterOpeningHandler) {
		if (handlerInterface instanceof KitchenOrdersHandler) {
			KitchenOrdersHandler kitchenHandlerInterface = (KitchenOrdersHandler)handlerInterface;

			kitchenHandlerInterface.setStopped(true);
			kitchenHandlerInterface.getOrders().clear();
			int count = 0;

			List<Order> copiedOrders = copyKitchenOrders();

			Collections.sort(copiedOrders, orderComparator);
			for (Order bean : copiedOrders) {
				if (kitchenHandlerInterface.orderChanged(bean, isFirstRefreshAfterOpeningHandler)) {
					count++;
					if (count == kitchenHandlerInterface.getConfigInterface().getOrderMaxCount()) {
						kitchenHandlerInterface.setRefreshPending(true);
						break;
					}
				}
			}
			kitchenHandlerInterface.setStopped(false);
			if (count < kitchenHandlerInterface.getConfigInterface().getOrderMaxCount())
				kitchenHandlerInterface.setRefreshPending(false);
		}
	}

	/**
	 * Reloads from the database so the current sort preference applies, then asks every handler,
	 * of any kind, to refresh its page.
	 */
	public void refreshSortOrders() {
		reloadKitchenOrders();
		Log.e(LOG_TAG, "Sort and refreshing all orders in KitchenBroadcast");
		for (AbstractHandler handler : handlers) {
			handler.refreshPage();
		}
	}

	public void register(AbstractHandler<? extends AbstractBean> AbstractHandler) {
		registerAndRefresh(AbstractHandler);
		refreshOrders(AbstractHandler, true);
	}

	/**
	 * The list is reloaded only when the first handler registers; later handlers reuse it. It
	 * shares this object's monitor with refreshOrder and reloadKitchenOrders.
	 */
	public synchronized void registerAndRefresh(AbstractHandler<? extends AbstractBean> AbstractHandler) {
		if (handlers.isEmpty())
			reloadKitchenOrders();

		if (AbstractHandler != null) {
			handlers.add(AbstractHandler);
		}
	}

	public void registerWithoutRefresh(AbstractHandler<? extends AbstractBean> AbstractHandler) {
		if (AbstractHandler != null) {
			handlers.add(AbstractHandler);
		}
	}

	/**
	 * Each call starts another consumer thread on the same queue.
	 */
	public void runBroadcast() {
		new Thread(() -> processQueue()).start();
	}

	/**
	 * shutdownNow interrupts executor threads blocked in put. The consumer thread ends only after
	 * its current or next take returns.
	 */
	public void stop() {
		running = false;
		executor.shutdownNow();
	}

	@Override
	public void stopServers() {
		for(AbstractHandler handler : handlers) {
			if (handler.getServer() != null) {
				handler.getServer().stop();
			}
		}
	}

	public void unregister(AbstractHandler<? extends AbstractBean> AbstractHandler) {
		handlers.remove(AbstractHandler);
	}

	public KitchenBroadcastReceiver(GalmelorApplication application) {
		this.application = application;
	}

	public static class OrderHandlerPair {
		/**
		 * Left holds the order id and right holds the handler id; the handler id is null for pairs
		 * from refreshAllOrders.
		 */
		public final Pair<UUID,UUID> ids;

		public OrderHandlerPair(UUID orderId, UUID handlerId) {
			ids = Pair.of(orderId, handlerId);
		}

		public UUID getOrderId() {
			return ids.getKey();
		}

		public UUID getHandlerId() {
			return ids.getValue();
		}

		// pairs are equal when they refer to the same order, regardless of handler
		@Override
		public boolean equals(Object obj) {
			return (obj instanceof  OrderHandlerPair) && getOrderId().equals(((OrderHandlerPair)obj).getOrderId());
		}
	}
}
