/*
 * Shows the current order beside a paged list of other orders' items, so the cashier can move
 * items between orders, search them and start new bills. onCreate picks a layout, needs a current
 * cashier, starts page loading and makes sure a current order exists before it wires the two
 * adapters, the search watcher and the broadcast receiver. Pages arrive through addResult and
 * isNextPage, and reaching the list bottom asks for the next page. reloadContent and
 * onLoadUsersListener may end the screen early and set takenOver. Otherwise onDestroy calls
 * saveOrders, which sends the current order and then hands the changed orders to
 * SendSplitOrdersTask, whose holdSplitOrder and removeSplitOrder callbacks send each one.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;

import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.calc.ServiceChargeHelper;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.tasks.LoadUsersTask;
import com.galmelor.poslib.tasks.RunnableHolder;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.SplitOrdersPopupViewModel;
import org.velterix.galmelor.adapters.previousorders.CurrentSplitOrdersAdapter;
import org.velterix.galmelor.adapters.previousorders.PreviousSplitOrdersAdapter;
import org.velterix.galmelor.adapters.previousorders.SendSplitOrdersTask;
import org.velterix.galmelor.fragments.dialogs.SplitOrderItemDialogFragment;
import org.velterix.galmelor.fragments.dialogs.SplitPositionDialogFragment;
import org.velterix.galmelor.gestures.OnSwipeGestureListener;
import org.velterix.galmelor.interfaces.OnSendSplitOrderListener;
import org.velterix.galmelor.interfaces.OnSplitOrdersLoaded;
import org.velterix.galmelor.tasks.orders.SplitActivityLoadOrdersTask;
import org.velterix.galmelor.utils.PBActivityUtils;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBUtils;

public class SplitOrdersPopupActivity extends BaseOrderActivity implements Contract.TerminalPermission,
		OnSplitOrdersLoaded, OnSendSplitOrderListener {

	/**
	 * Taken once from the app in onCreate; it stays null only when onCreate finished early, and
	 * onDestroy uses that to skip unregistering and saving.
	 */
	public User cashier;

	public ListView currentItemsView;
	/**
	 * Assigned only for the TM layout, so selectArrow and unselectArrow check it for null.
	 */
	public ImageButton addToMainButton;

	// List of loaded orders
	public final ArrayList<Order> allOrders = new ArrayList<>();
	public CurrentSplitOrdersAdapter currentAdapter;
	public PreviousSplitOrdersAdapter previousAdapter;
	/**
	 * Replaced on every page request; the scroll listener starts a new one only when this is null
	 * or finished, so page loads never overlap.
	 */
	public SplitActivityLoadOrdersTask loadOrdersTask;
	/**
	 * Grows by 30 for each page delivered to addResult, whatever number of orders that page held.
	 */
	public int loadOffset = 0;
	/**
	 * Set by isNextPage; once false, reaching the bottom of the list loads nothing more.
	 */
	public boolean hasNextPage = true;
	/**
	 * Set when another cashier, an inactive order or a user change ends the screen; onDestroy then
	 * skips saveOrders.
	 */
	public boolean takenOver = false;

	public EditText searchEditText;

	public SendSplitOrdersTask sendOrdersTask;

	/**
	 * Rebuilds the right-hand list on each keystroke from allOrders, which holds only the pages
	 * loaded so far.
	 */
	public TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// An order matching on any order-level field contributes all of its items; otherwise
			// only its items whose name, ingredient name or discount name matches are added.
			// Transaction id, note, phone and NIP compare case-sensitively, while names, e-mail,
			// street, room and table names are lower-cased in the default locale.
			ArrayList<OrderItem> filteredItems = new ArrayList<>();
			for (Order order : allOrders) {
				Note orderNote = order.getOrderNote();
				OrderClient orderClient = order.getOrderClient();
				Room room = order.getRoom();
				Table table = order.getTable();

				if (order.getTransactionId(SplitOrdersPopupActivity.this).contains(s)) {
					filteredItems.addAll(order.getOrderItems(true));
				} else if (PBLStringUtils.getMoneyStringWithoutCurrency(order.getGrossPriceTotal()).contains(s.toString().replace(".", ","))) {
					filteredItems.addAll(order.getOrderItems(true));
				} else if (table != null
						&& ((table.getName() != null && table.getName().toLowerCase(Locale.getDefault()).contains(s.toString().toLowerCase(Locale.getDefault()))) || (table.getNumber() > 0 && Integer.toString(table.getNumber()).contains(s)))) {
					filteredItems.addAll(order.getOrderItems(true));
				} else if (orderNote != null && orderNote.getText() != null && orderNote.getText().contains(s)) {
					filteredItems.addAll(order.getOrderItems(true));
				} else if (room != null
						&& ((room.getName() != null && room.getName().toLowerCase(Locale.getDefault()).contains(s.toString().toLowerCase(Locale.getDefault())))
						|| room.getCode() != null && room.getCode().toLowerCase(Locale.getDefault()).contains(s.toString().toLowerCase(Locale.getDefault())))) {
					filteredItems.addAll(order.getOrderItems(true));
				} else if (orderClient != null
						&& ((orderClient.hasName() && orderClient.getName().toLowerCase(Locale.getDefault()).contains(s.toString().toLowerCase(Locale.getDefault()))) ||
						(orderClient.hasEmail() && orderClient.getEmail().toLowerCase(Locale.getDefault()).contains(s.toString().toLowerCase(Locale.getDefault()))) ||
						(orderClient.hasPhone() && orderClient.getPhone().contains(s)) ||
						(orderClient.hasNip() && orderClient.getNip().contains(s)) ||
						(orderClient.hasStreet() && orderClient.getStreet().toLowerCase(Locale.getDefault()).contains(s.toString().toLowerCase(Locale.getDefault()))))) {
					filteredItems.addAll(order.getOrderItems(true));
				} else {
					// Item-level fallback: isAlreadyAdded keeps an item from being added twice
					// when its name, an ingredient and a discount all match.
					for (OrderItem item : order.getOrderItems(true)) {
						boolean isAlreadyAdded = false;
						if (item.getItemName().toLowerCase(Locale.getDefault()).contains(s.toString().toLowerCase(Locale.getDefault()))) {
							filteredItems.add(item);
							isAlreadyAdded = true;
						}
						if (!isAlreadyAdded)
							for (OrderItemIngredient ingredient : item.getOrderItemIngredients()) {
								if (ingredient.getIngredientName().toLowerCase(Locale.getDefault()).contains(s.toString().toLowerCase(Locale.getDefault()))) {
									filteredItems.add(item);
									isAlreadyAdded = true;
									break;
								}
							}
						if (!isAlreadyAdded) {
							for (AppliedDiscount discount : item.getAppliedDiscounts()) {
								if (discount.getName().toLowerCase(Locale.getDefault()).contains(s.toString().toLowerCase(Locale.getDefault()))) {
									filteredItems.add(item);
									isAlreadyAdded = true;
									break;
								}
							}
						}
					}
				}
				// set view
				previousAdapter.setFilteredOrder(filteredItems, allOrders, getCurrentOrder());
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	public final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// True at the list end; for example 20 first visible plus 10 visible equals 30 total.
			// A total of 0 is ignored, and onCreate has already requested the first page.
			if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
				if (totalItemCount != 0) {
					if (loadOrdersTask == null || loadOrdersTask.isFinished()) {
						if (hasNextPage) {
							startLoadingOrders();
						}
					}
				}

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The TM layout is fixed to sensor portrait. Other devices lock orientation and pick a
		// layout from the width in dp, which is pixels times 160 divided by densityDpi.
		if (isTm()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			setTheme(R.style.AppActivityTMTheme);
			setContentView(R.layout.fragment_tm_split_orders);
			addToMainButton = findViewById(R.id.split_orders_add_to_main);
		} else {
			Display display = getWindowManager().getDefaultDisplay();
			PBDisplayUtils.lockOrientation(this);

			Point size = getDisplaySize(display);
			// For example 1080 px at 480 dpi gives 360 dp, below 750, so a portrait screen gets
			// the narrow layout.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
					&& (size.x * DisplayMetrics.DENSITY_DEFAULT / getResources().getDisplayMetrics().densityDpi) < 750)
				setContentView(R.layout.fragment_split_orders_port);
			else
				setContentView(R.layout.fragment_split_orders_main);
		}

		// Finishing here comes before any receiver or listener is set up, and cashier stays null,
		// so onDestroy neither unregisters nor saves.
		if (getApp().getCurrentCashier() == null) {
			finish();
			return;
		}
		cashier = getApp().getCurrentCashier();

		startLoadingOrders();

		// With no current order, a new one gets its service charge and then its totals, so that
		// setOrderInfo can show a price.
		if (getCurrentOrder() == null) {
			startNewOrder();
			ServiceChargeHelper.processOrder(getCurrentOrder(), getApp());
			Calc.calculateOrder(getCurrentOrder());
		}
		getCurrentOrder().setUser(cashier);

		setOrderInfo();

		currentItemsView = findViewById(R.id.current_order_items);

		currentAdapter = new CurrentSplitOrdersAdapter(this);
		currentItemsView.setAdapter(currentAdapter);
		findViewById(R.id.close_button).setOnClickListener(this::onCloseClicked);
		ListView previousItemsView = findViewById(R.id.other_order_items);

		// The adapter gets the same allOrders list that addResult, the search and the new-bill
		// button later change.
		previousAdapter = new PreviousSplitOrdersAdapter(this, allOrders, getCurrentOrder(), cashier);
		previousItemsView.setAdapter(previousAdapter);
		previousItemsView.setOnScrollListener(scrollListener);

		View.OnClickListener clickListener = new ClickListener();

		findViewById(R.id.split_order_new_bill).setOnClickListener(clickListener);
		findViewById(R.id.split_order_search_clean).setOnClickListener(clickListener);

		searchEditText = findViewById(R.id.split_order_edit_text);
		searchEditText.addTextChangedListener(searchWatcher);

		((ImageButton) findViewById(R.id.button_split_order_main)).setOnClickListener(new SplitListener());
		// Only some layouts have this button: a click moves the selected items at a full 1.0
		// share, and a long click opens the split dialog.
		if (findViewById(R.id.split_orders_add_to_main) != null) {
			findViewById(R.id.split_orders_add_to_main).setOnClickListener(this::moveSelectedLeft);
			findViewById(R.id.split_orders_add_to_main).setOnLongClickListener(this::showSplitItemDialog);
		}
		// Only layouts with the arrow get the collapsible panel; tapping the arrow and swiping
		// both toggle the same views and weights as toggleItemsPanel.
		if (findViewById(R.id.arrow) != null) {
			findViewById(R.id.arrow).setOnClickListener(this::toggleItemsPanel);
			findViewById(R.id.container_buttons).setOnTouchListener(new OnSwipeGestureListener(this) {
				@Override
				public void onSwipeBottom() {
					if (currentItemsView.getVisibility() == View.VISIBLE) {
						currentItemsView.setVisibility(View.GONE);
						findViewById(R.id.note_container).setVisibility(View.GONE);
						((ImageView) findViewById(R.id.arrow_image)).setImageResource(R.drawable.tm_up);
						// A weight of 0.7 shrinks the button area while the items list is hidden;
						// 3 restores it when the list is shown.
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.7f);
						findViewById(R.id.container_buttons).setLayoutParams(layoutParams);
					}
				}

				@Override
				public void onSwipeTop() {
					if (currentItemsView.getVisibility() == View.GONE) {
						currentItemsView.setVisibility(View.VISIBLE);
						findViewById(R.id.note_container).setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 3f);
						findViewById(R.id.container_buttons).setLayoutParams(layoutParams);
						((ImageView) findViewById(R.id.arrow_image)).setImageResource(R.drawable.tm_down);
					}
				}

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}

			});
		}

		final IntentFilter filter = new IntentFilter();
		filter.addAction("action_sync_service_users");
		filter.addAction("action_sync_service_new_held_order");
		filter.addAction("action_sync_service_remove_order");

		// Registered only after the cashier check passes, and onDestroy unregisters it under the
		// same condition. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
		ContextCompat.registerReceiver(this, orderReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		showToast(R.string.split_order_item_info, Toast.LENGTH_SHORT);

	}

	/**
	 * Returns the display size in pixels, which onCreate converts to dp.
	 */
	public static Point getDisplaySize(Display display) {
		Point point;
		point = new Point();

		display.getSize(point);
		return point;
	}

	private void onCloseClicked(View view) {
		onBackPressed();
	}

	/**
	 * Selected items are grouped by their own order, and moveLeft is called once per order with a
	 * 1.0 percent split. orderItems is started afresh for each order, so each call receives only
	 * the items of that order.
	 */
	private void moveSelectedLeft(View view) {
		if (!getPreviousAdapter().getSelectedItems().isEmpty()) {
			ArrayList<OrderItem> orderItems = new ArrayList<>();
			// Grouping relies on Order.equals and hashCode, so items count as one order's items
			// when their orders are equal.
			Set<Order> orders = new HashSet<>();
			for (OrderItem item : getPreviousAdapter().getSelectedItems()) {
				orders.add(item.getOrder());
			}
			for (Order order : orders) {
				orderItems = new ArrayList<>();
				for (OrderItem item : getPreviousAdapter().getSelectedItems()) {
					if (item.getOrder().equals(order)) {
						orderItems.add(item);
					}
				}
				if (orderItems.size() > 0) {
					getPreviousAdapter().moveLeft(orderItems, order, 1.0, PreviousSplitOrdersAdapter.SplitType.percent);
				}
			}
		}
	}

	/**
	 * Opens the split dialog for every selected item and their orders, with singleItem true only
	 * when exactly one item is selected. Returning true consumes the long click, so the plain
	 * click handler does not also move the items.
	 */
	private boolean showSplitItemDialog(View view) {
		if (!getPreviousAdapter().getSelectedItems().isEmpty()) {
			Set<Order> orders = new HashSet<>();
			for (OrderItem item : getPreviousAdapter().getSelectedItems()) {
				orders.add(item.getOrder());
			}
			boolean singleItem = false;
			if (getPreviousAdapter().getSelectedItems().size() == 1) {
				singleItem = true;
			}
			showDialogFragment(SplitOrderItemDialogFragment.newInstance(
					getPreviousAdapter(),
					orders,
					getPreviousAdapter().getSelectedItems(),
					singleItem,
					false), null);
		}
		return true;
	}

	private void toggleItemsPanel(View view) {
		if (currentItemsView.getVisibility() == View.GONE) {
			currentItemsView.setVisibility(View.VISIBLE);
			findViewById(R.id.note_container).setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 3f);
			findViewById(R.id.container_buttons).setLayoutParams(layoutParams);
			((ImageView) findViewById(R.id.arrow_image)).setImageResource(R.drawable.tm_down);
		} else {
			currentItemsView.setVisibility(View.GONE);
			findViewById(R.id.note_container).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.arrow_image)).setImageResource(R.drawable.tm_up);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.7f);
			findViewById(R.id.container_buttons).setLayoutParams(layoutParams);
		}
	}

	/**
	 * Handles the sync actions registered in onCreate. A users update only reloads users, and
	 * onLoadUsersListener checks the result. An order update ends the screen when it concerns the
	 * current order or a loaded order whose cashier changed or which is no longer active.
	 */
	@Override
	public void reloadContent(String action, Order order) {
		if ("action_sync_service_users".equals(action)) {
			new LoadUsersTask(this, getApp().getTerminalShortId()).start();
			return;
		}
		if (getCurrentOrder() != null && getCurrentOrder().equals(order) && (!getCurrentOrder().getCashier().equals(order.getCashier()) || !order.isActive())) {
			showToast(R.string.takeover_order_info, 2);
			takenOver = true;
			Bundle data = new Bundle();
			prepareCurrentOrderToPass(data);
			data.putBoolean("action_update_order", true);
			finishWithResult(Activity.RESULT_OK, "split_order", data);
		} else if (order != null && allOrders.contains(order)) {
			// indexOf matches by equals, so the broadcast order is compared with the loaded copy
			// of the same order, not with itself.
			Order orderFromAll = allOrders.get(allOrders.indexOf(order));
			if (!order.getCashier().equals(orderFromAll.getCashier()) || !order.isActive()) {
				showToast(R.string.takeover_order_info, 2);
				takenOver = true;
				Bundle data = new Bundle();
				prepareCurrentOrderToPass(data);
				data.putBoolean("action_update_order", true);
				finishWithResult(Activity.RESULT_OK, "split_order", data);
			}
		}
	}

	private void startLoadingOrders() {
		// Each page is a new task that starts at the current offset, with this activity subscribed
		// for its results.
		loadOrdersTask = new SplitActivityLoadOrdersTask(getApp(), cashier, loadOffset);
		loadOrdersTask.subscribe(this);
	}

	@Override
	public void onDeviceResult(String tag, Intent data) {

	}

	/**
	 * Reads the next order number and one timestamp for the whole save. A stored order is sent as
	 * REMOVE when it has no items and as HELD otherwise. An unstored order is sent only if it has
	 * items, so an empty new bill is dropped. The current order is then left out of the changed
	 * orders so it is not sent twice.
	 */
	public final void saveOrders() {
		// Local counter: it goes up only when the current order takes a number, and the next free
		// number is handed to SendSplitOrdersTask for the changed orders.
		int currentOrderNo = PBLDbUtils.getOrderNo();
		Date time = PBLDateUtils.getDate();
		updateOrder(false);
		if (getCurrentOrder() != null && PBLDbUtils.isBeanPersisted("orders", getCurrentOrder())) {
			if (getCurrentOrder().getOrderItems(true).isEmpty()) {
				if (getCurrentOrder().getOrderNo() == -1) {
					getCurrentOrder().setOrderNo(currentOrderNo);
					getCurrentOrder().setCreatedAt(time);
					currentOrderNo++;
				}
				if (getCurrentOrder().getBarcode() == null)
					getCurrentOrder().generateOrderBarcode(getApp());
				if (getCurrentOrder().getSecondaryOrderNo() == -1) {
					getCurrentOrder().setSecondaryOrderNo(this);
				}
				sendOrderThread(getCurrentOrder(), SendOrderType.REMOVE, time,
						new RunnableHolder().addPreRunnables(getNotifyKitchenRunnable(getCurrentOrder(), false)), true, false);
			} else {
				// A failure in the loyalty check or the totals is only logged, and the order is
				// still sent as HELD.
				try {
					CalcHelper.checkAutomaticLoyaltyDiscounts(getCurrentOrder(), getApp(), cashier);
					Calc.calculateOrder(getCurrentOrder());
				} catch (Exception e) {
					Log.e("GalmeLor", e.toString());
				}
				Order.updateOrderUpdatedAtDate(getCurrentOrder(), time);
				sendOrderThread(getCurrentOrder(), SendOrderType.HELD, time, null, true, false);
			}
		} else {
			if (getCurrentOrder() != null && !getCurrentOrder().getOrderItems(true).isEmpty()) {
				if (getCurrentOrder().getOrderNo() == -1) {
					getCurrentOrder().setOrderNo(currentOrderNo);
					getCurrentOrder().setCreatedAt(time);
					currentOrderNo++;
				}
				if (getCurrentOrder().getBarcode() == null)
					getCurrentOrder().generateOrderBarcode(getApp());
				if (getCurrentOrder().getSecondaryOrderNo() == -1) {
					getCurrentOrder().setSecondaryOrderNo(this);
				}
				CalcHelper.checkAutomaticLoyaltyDiscounts(getCurrentOrder(), getApp(), cashier);
				Calc.calculateOrder(getCurrentOrder());
				RunnableHolder runnableHolder = new RunnableHolder().addPreRunnables(getNotifyKitchenRunnable(getCurrentOrder(), false));
				if (getCurrentOrder().getProgressStatus() == ProgressStatus.created) {
					getCurrentOrder().setNewProgressStatus(ProgressStatus.created);
				}
				sendOrderThread(getCurrentOrder(), SendOrderType.HELD, time, runnableHolder, true, false);
			}
		}
		previousAdapter.getChangedOrder().remove(getCurrentOrder());
		sendOrdersTask = new SendSplitOrdersTask(previousAdapter.getChangedOrder(), currentOrderNo, time, getApp(), cashier);
		sendOrdersTask.subscribe(this);
	}

	@Override
	public void addResult(List<Order> orders) {
		// For example, after two pages the next request starts at offset 60.
		loadOffset = loadOffset + 30;
		allOrders.addAll(orders);
		previousAdapter.addOrders(orders, getCurrentOrder());

	}

	@Override
	public SplitOrdersPopupViewModel getViewModel(){
		return new ViewModelProvider(this).get(SplitOrdersPopupViewModel.class);
	}

	/**
	 * Does not call super; it finishes with the current order packed into the result, and saving
	 * then happens in onDestroy.
	 */
	@Override
	public void onBackPressed() {
		Bundle result = new Bundle();
		prepareCurrentOrderToPass(result);
		finishWithResult(Activity.RESULT_OK, "split_order", result);
	}

	/**
	 * Saving runs before the tasks are unsubscribed and the orientation is unlocked; with a null
	 * cashier onCreate never registered the receiver, so it is not unregistered.
	 */
	@Override
	public void onDestroy() {
		if (cashier != null) {
			unregisterReceiver(orderReceiver);
			if (!takenOver) {
				saveOrders();
			}
		}
		if (loadOrdersTask != null) {
			loadOrdersTask.unsubscribe();
		}
		if (sendOrdersTask != null) {
			sendOrdersTask.unsubscribe();
		}
		PBLDisplayUtils.unlockOrientation(this);
		super.onDestroy();
	}

	/**
	 * After the base handling, compares this screen's cashier with the user the load reports; a
	 * mismatch ends the screen the same way a takeover does.
	 */
	@Override
	public void onLoadUsersListener(User currentUser, List<User> users) {
		super.onLoadUsersListener(currentUser, users);

		if (getCurrentCashier() == null || (getCurrentCashier() != null && !getCurrentCashier().equals(currentUser))) {
			showToast(R.string.warn_cashier_logout, 2);
			takenOver = true;
			Bundle data = new Bundle();
			prepareCurrentOrderToPass(data);
			data.putBoolean("action_update_order", true);
			finishWithResult(Activity.RESULT_OK, "split_order", data);
		}

	}

	public CurrentSplitOrdersAdapter getCurrentAdapter() {
		return currentAdapter;
	}

	public PreviousSplitOrdersAdapter getPreviousAdapter() {
		return previousAdapter;
	}

	/**
	 * Returns the cashier captured in onCreate, not the app's current one, which is what lets
	 * onLoadUsersListener notice a change of user.
	 */
	@Override
	public User getCurrentCashier() {
		return cashier;
	}

	@SuppressWarnings("unused")
	public ArrayList<Order> getAllOrders() {
		return allOrders;
	}

	@Override
	public void holdSplitOrder(Order currentOrder, Date time) {
		sendOrderThread(currentOrder, SendOrderType.HELD, time,
				new RunnableHolder().addPreRunnables(getNotifyKitchenRunnable(currentOrder, false)), true, false);
	}

	@Override
	public void removeSplitOrder(Order currentOrder, Date time) {
		sendOrderThread(currentOrder, SendOrderType.REMOVE, time,
				new RunnableHolder().addPreRunnables(getNotifyKitchenRunnable(currentOrder, false)), true, false);
	}

	@Override
	public void isNextPage(boolean isNext) {
		hasNextPage = isNext;
	}

	/**
	 * When the current order has no items, it is dropped from allOrders and replaced by
	 * newlyAddedOrder, which is then also removed from allOrders because it now sits on the left,
	 * and false is returned. A non-empty current order stays and true is returned.
	 */
	public boolean canNotMoveLeftToCurrentOrder(Order newlyAddedOrder) {
		if (getCurrentOrder() != null && getCurrentOrder().isOrderEmpty()) {
			allOrders.remove(getCurrentOrder());
			setCurrentOrder(newlyAddedOrder);
			setOrderInfo();
			currentAdapter.setOrderList(getCurrentOrder());
			allOrders.remove(getCurrentOrder());
			previousAdapter.setCurrentOrders(allOrders, getCurrentOrder());
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Totals are recalculated first, so both lists and the header show the new amounts.
	 */
	public void refresh() {
		Calc.calculateOrder(getCurrentOrder());
		currentAdapter.setOrderList(getCurrentOrder());
		previousAdapter.notifyDataSetChanged();
		setOrderInfo();
	}

	/**
	 * Shows the right arrow in the list only when isLeft is false.
	 */
	public void refreshArrow(boolean isLeft) {
		previousAdapter.setRightArrow(!isLeft);
	}

	public List<OrderItem> getCurrentItems() {
		return currentAdapter.getSelectedItems();
	}

	public void selectArrow() {
		if (addToMainButton != null) addToMainButton.setSelected(true);
	}

	public void unselectArrow() {
		if (addToMainButton != null) addToMainButton.setSelected(false);
	}

	/**
	 * Fills the header from the current order, which must not be null and must have a creation
	 * date.
	 */
	public void setOrderInfo() {
		((TextView) findViewById(R.id.split_order_id)).setText(getCurrentOrder().getTransactionId(this));
		((TextView) findViewById(R.id.split_order_price)).setText(PBLStringUtils.getMoneyString(getCurrentOrder().getGrossPriceTotal(), getApp(), false));
		Drawable image = ResourcesCompat.getDrawable(getResources(), PBUtils.getTargetIcon(getCurrentOrder().getTarget(), isTm()), null);
		if (image != null) {
			// Converts 15 dp to pixels; at 480 dpi this gives 45 px square.
			int size = 15 * getResources().getDisplayMetrics().densityDpi / 160;
			image.setBounds(0, 0, size, size);
		}
		((TextView) findViewById(R.id.split_order_table)).setCompoundDrawables(image, null, null, null);
		((TextView) findViewById(R.id.split_order_table)).setText(PBLStringUtils.getTargetStringForPrinters(Locale.getDefault(), getCurrentOrder(), this));
		Note orderNote = getCurrentOrder().getOrderNote();
		OrderClient orderClient = getCurrentOrder().getOrderClient();
		// Client and note lines are shown or hidden separately; the client line uses the first
		// available field that getNameOrEmailOrStreetOrNoteOrPhoneOrCity picks.
		if (orderClient != null && orderNote != null) {
			((TextView) findViewById(R.id.split_orders_textview_client)).setText(orderClient.getNameOrEmailOrStreetOrNoteOrPhoneOrCity(this));
			((TextView) findViewById(R.id.split_orders_textview_note)).setText(orderNote.getText());
			findViewById(R.id.split_orders_textview_client).setVisibility(View.VISIBLE);
			findViewById(R.id.split_orders_textview_note).setVisibility(View.VISIBLE);
		} else if (orderClient != null) {
			((TextView) findViewById(R.id.split_orders_textview_client)).setText(orderClient.getNameOrEmailOrStreetOrNoteOrPhoneOrCity(this));
			findViewById(R.id.split_orders_textview_client).setVisibility(View.VISIBLE);
			findViewById(R.id.split_orders_textview_note).setVisibility(View.GONE);
		} else if (orderNote != null) {
			findViewById(R.id.split_orders_textview_client).setVisibility(View.GONE);
			((TextView) findViewById(R.id.split_orders_textview_note)).setText(orderNote.getText());
			findViewById(R.id.split_orders_textview_note).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.split_orders_textview_client).setVisibility(View.GONE);
			findViewById(R.id.split_orders_textview_note).setVisibility(View.GONE);
		}
		// Orders created today show only the time with seconds; older ones show day, month and
		// minutes, for example "05/03 14:20".
		boolean dateIsToday = DateUtils.isToday(getCurrentOrder().getCreatedAt().getTime());
		SimpleDateFormat dateFormat = dateIsToday ? new SimpleDateFormat("HH:mm:ss", Locale.getDefault()) : new SimpleDateFormat("dd/MM HH:mm", Locale.getDefault());
		((TextView) findViewById(R.id.split_order_time)).setText(dateFormat.format(getCurrentOrder().getCreatedAt()));
		// The short number appears only where the layout has the view and the number is above
		// zero.
		if (findViewById(R.id.split_order_short_no) != null) {
			if (getCurrentOrder().getSecondaryOrderNo() > 0) {
				((TextView) findViewById(R.id.split_order_short_no)).setText(String.valueOf(getCurrentOrder().getSecondaryOrderNo()));
				findViewById(R.id.split_order_short_no).setVisibility(View.VISIBLE);
			} else findViewById(R.id.split_order_short_no).setVisibility(View.GONE);
		}

	}

	public class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clearing the search resets the list before emptying the text; the watcher then runs
			// with an empty query, which every transaction id contains, so all loaded items come
			// back.
			switch (v.getId()) {
				case R.id.split_order_search_clean:
					previousAdapter.setCurrentOrders(allOrders, getCurrentOrder());
					searchEditText.setText("");
					break;
				case R.id.split_order_new_bill:
					// The new bill goes to the front of allOrders and the right-hand list is
					// rebuilt from it.
					Order o = Order.startNewOrder(SplitOrdersPopupActivity.this, getCurrentOrder(),
							cashier, PBActivityUtils.getInstance());
					allOrders.add(0, o);
					previousAdapter.setCurrentOrders(allOrders, getCurrentOrder());
					break;
			}
		}
	}

	public class SplitListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The split dialog opens only when consistPayments is false; otherwise an error toast
			// is shown.
			if (!getCurrentOrder().consistPayments()) {
				showDialogFragment(SplitPositionDialogFragment.newInstance(SplitOrdersPopupActivity.this, getCurrentOrder(), cashier), null);
			} else {
				showToast(R.string.bistro_error_order_split_payment, 2);
			}
		}
	}
}
