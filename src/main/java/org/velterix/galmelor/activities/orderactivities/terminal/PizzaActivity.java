/*
 * Runs the pizza ordering screen of a point-of-sale app: it creates or restores a pizza order
 * item, lets the user pick a size, add or remove ingredients, and split the pizza into halves held
 * as set members under a shared root item. The orderItems array holds one order item per split
 * tab, and rootItem, when set, is the parent of those halves; getRootOrderItem falls back to tab 0
 * when there is no split. Every size, split or ingredient change recalculates the whole order with
 * Calc.calculateOrder and then refreshes the price label. Background tasks load either the pizza
 * list for an empty tab or the ingredient groups for a filled one. Confirming checks that every
 * tab is filled and has enough ingredients, then hands the root item back to the caller in a
 * result bundle.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.net.londatiga.android.QuickAction;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsIngredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.MealSizeType;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.PizzaViewModel;
import org.velterix.galmelor.adapters.pizza.PizzaIngredientsGroupAdapter;
import org.velterix.galmelor.adapters.pizza.PizzaSelectionListAdapter;
import org.velterix.galmelor.enums.RecommendationSource;
import org.velterix.galmelor.fragments.dialogs.BistroErrorDialog;
import org.velterix.galmelor.fragments.dialogs.NotEnoughIngredientsDialogFragment;
import org.velterix.galmelor.fragments.terminal.pizza.PizzaSummaryFragment;
import org.velterix.galmelor.interfaces.OnIngredientsGroupsMapTaskListener;
import org.velterix.galmelor.interfaces.OnLoadPizzasAsyncTaskListener;
import org.velterix.galmelor.interfaces.OnPizzaIngredientsGroupFragmentListener;
import org.velterix.galmelor.interfaces.OnPizzaSummaryFragmentListener;
import org.velterix.galmelor.tasks.IngredientsGroupsMapTask;
import org.velterix.galmelor.tasks.LoadPizzasAsyncTask;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBOrderUtils;
import org.velterix.galmelor.views.AmountNavigationView;
import org.velterix.galmelor.views.BistroTabBar;
import org.velterix.galmelor.views.PizzaSizeSelectionBar;
import org.velterix.galmelor.views.PizzaSlicesAmmountNavigationView;
import org.velterix.galmelor.views.PizzaSplitNavigationView;
import org.velterix.galmelor.views.PlatesAmmountNavigationView;
import org.velterix.galmelor.views.SelectionButtonBar;
import org.welroria.generated.UserRolesTableWelroRia;

/**
 * The activity implements every listener that its child views, adapters, tasks and dialogs call
 * back on, so all of those notifications arrive in the methods below and share the fields of this
 * one instance.
 */
public class PizzaActivity extends BaseOrderActivity implements AmountNavigationView.OnAmmountNavigationViewListener, PizzaSizeSelectionBar.OnPizzaSizeSelectionBarListener, OnPizzaIngredientsGroupFragmentListener, OnPizzaSummaryFragmentListener, PizzaSelectionListAdapter.OnPizzaSelectionFragmentListener, OnIngredientsGroupsMapTaskListener, BistroTabBar.OnBistroTabBarListener, NotEnoughIngredientsDialogFragment.OnNotEnoughIngredientsDialogFragmentListener, OnLoadPizzasAsyncTaskListener {

	/**
	 * This one list takes two adapters in turn: the ingredient group adapter when the current tab
	 * has a pizza, and the pizza selection adapter when the tab is still empty.
	 */
	@BindView(R.id.ingriedents_list) ExpandableListView ingredientsList;
	@BindView(R.id.plates_navigation) PlatesAmmountNavigationView platesNavigation;
	@BindView(R.id.slices_navigation) PizzaSlicesAmmountNavigationView slicesNavigation;
	@BindView(R.id.split_navigation) PizzaSplitNavigationView splitNavigationBar;
	@BindView(R.id.size_selection_bar) PizzaSizeSelectionBar pizzaSizeSelectionBar;
	@BindView(R.id.split_tab_bar) BistroTabBar splitTabBar;
	@BindView(R.id.total_label) TextView totalPriceLabel;
	@BindView(R.id.delivery_button) Button deliveryButton;

	/**
	 * Created anew each time the split popup opens; onAmountChanged tells its events apart by
	 * comparing the reporting view with this reference, so it stays null until the first popup.
	 */
	public PizzaSplitNavigationView splitPopupNavigation;

	/**
	 * Read once in onCreate from the location's module settings and passed to every ingredient
	 * groups task.
	 */
	public boolean ingredientsEnabled;

	/**
	 * Cashier captured in onCreate; it is used when cloning items and when marking a split root as
	 * printed for the kitchen.
	 */
	public User cashier;
	public boolean deliveryMode;

	/**
	 * Maps a split tab index to the OrderItem shown in that tab. Many loops read get(i) for i
	 * below size(), so the keys must run from 0 without gaps; an empty tab has no entry and get
	 * returns null for it.
	 */
	public SparseArray orderItems;
	/**
	 * Index of the tab whose pizza the summary fragment and ingredient list show; saved and
	 * restored with the instance state.
	 */
	public int selectedTab;
	/**
	 * Keeps whichever adapter was last set on ingredientsList so that
	 * onIngredientRemovedFromSummary can notify it.
	 */
	public BaseExpandableListAdapter adapter;
	/**
	 * True when the screen opened on an existing order item; at the end of onCreate it hides the
	 * size bar.
	 */
	public boolean editMode;

	/**
	 * Bundle key for selectedTab; the other saved values use literal keys.
	 */
	public final String BUNDLE_CURRENT_PIZZA_TAB = "current_pizza_tab";

	public LoadPizzasAsyncTask loadPizzasTask;
	public IngredientsGroupsMapTask ingredientsGroupsTask;
	/**
	 * True while the ingredient choice layout replaces the summary; in that state back returns to
	 * the summary instead of confirming.
	 */
	public boolean ingredientsShown = false;

	/**
	 * Parent of a mixed pizza; null while the screen holds a single unsplit item.
	 */
	public OrderItem rootItem;

	/**
	 * Filled by a size change: it maps each tab's order item to the paid extras that were switched
	 * off before the new size's defaults were added, so onIngredientsGroupLoaded can reactivate
	 * and reprice them.
	 */
	public HashMap pendingIngredientsMap;
	
	/**
	 * Set from the start of an ingredient groups load until its result arrives; while it is true,
	 * OK and delivery do nothing.
	 */
	public boolean loading = false;

	/**
	 * Taken from the intent or the saved state; in this mode the split bar is hidden so the item
	 * cannot be split.
	 */
	public boolean setMemberMode = false;

	/**
	 * Refreshed from the location in onResume; when true, the root price is the rounded mean of
	 * the halves' prices instead of the price of the dearest size.
	 */
	public boolean averagePizzaPrice = false;
	
	
	/**
	 * The steps run in a fixed order: layout and module checks first, then ButterKnife binding,
	 * then the order item from either the intent or the saved state. The navigation views, summary
	 * fragment and size bar come after that branch because they read getRootOrderItem and need an
	 * item in tab 0 or a rootItem.
	 */
	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		
			// In isTm mode the screen is forced to portrait and gets its own theme and layout;
			// setTheme comes before setContentView so the layout inflates with that theme.
			if (isTm()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				setTheme(R.style.AppActivityTMTheme);
				setContentView(R.layout.activity_tm_pizza);
				
	
			}
			else {
				setContentView(R.layout.activity_pizza);
			}
			
			ingredientsEnabled = PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients, getApp().getCurrentLocation());
			
			// The delivery button is hidden through findViewById because ButterKnife has not bound
			// the fields yet at this point.
			if (!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, getApp().getCurrentLocation())) {
				findViewById(R.id.delivery_button).setVisibility(View.GONE);
			}
			
			initializeProgressLayout();
			ButterKnife.bind(this);

			// orderReceiver listens for the sync remove-order broadcast; onDestroy unregisters it.
			if (orderReceiver != null) {
				IntentFilter filter = new IntentFilter();
				filter.addAction("action_sync_remove_order");
				ContextCompat.registerReceiver(this,orderReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
			}

			// Created before the branch below, since both the creation path and the restore path
			// write into it.
			orderItems = new SparseArray();
			// Split tabs start hidden and appear only once setupSplitTabs runs for a split pizza.
			splitTabBar.setVisibility(View.GONE);
			
			cashier = getCurrentCashier();
			
			// Hide delivery button if setmember mode
			if (getIntent().getAction() != null && getIntent().getAction().equals("pizza_set_member_customization")) deliveryButton.setVisibility(View.GONE);
			
			// A null state means a fresh launch: the intent either carries a new pizza Item to add
			// or the id of an existing order item to edit. Otherwise the item comes from the bean
			// this activity stored in onSaveInstanceState.
			if (savedInstanceState == null) {
				
				setMemberMode = getIntent().getBooleanExtra("bundle_is_set_memeber", false);
				
				// The new order item is created against getCurrentOrder, so an order is started
				// first if none is current.
				if (getCurrentOrder() == null) {
					startNewOrder();
				}

				Item pizza = (Item) getIntent().getSerializableExtra("pizza_item");
				String orderItemId = getIntent().getStringExtra("bundle_order_item_id");

				if (pizza != null) {
					// When the caller supplies nothing, the defaults are serving order 1, quantity
					// 1.0 and guest 1.
					int servingOrder = getIntent().getIntExtra("pizza_serving_order", 1);
					double quantity = getIntent().getDoubleExtra("bundle_quantity_order_item", 1.0);
					int guestNo = getIntent().getIntExtra("bundle_guest_no_order_item", 1);

					List<MealSize> sizes = pizza.getSortedSizes(true);
					// With no size the screen cannot be built, so it closes and stops here.
					if (sizes.isEmpty()) {
						finish();
						return;
					}
					// A size given by the caller wins; otherwise the first of the sorted sizes is
					// used.
					MealSize size = getIntent().hasExtra("pizza_size") ? (MealSize)getIntent().getSerializableExtra("pizza_size") : PBLUtils.getObjectFromCollection(sizes, 0);

					PBLDbUtils.refreshItem(pizza);
					
					// When the caller fixed a size, the item's sizes are narrowed to that single
					// size, so the size bar later offers only that one choice.
					if (getIntent().hasExtra("pizza_size")) {
						
						for (MealSize mealSize : pizza.getSizes()) {
							if (size != null && size.equals(mealSize)) {
								pizza.setSizes(Collections.singleton(mealSize));
								break;
							}
						}
					}
					
					// The new item goes into the current tab, which is 0 on a fresh launch. The
					// whole order is recalculated before the label reads its prices.
					OrderItem orderItem = createPizzaOrderItem(servingOrder, guestNo, quantity, pizza, size);
					orderItems.put(selectedTab, orderItem);
					
					Calc.calculateOrder(getCurrentOrder());
					updateTotalPriceLabel();
					
					editMode = false;
				}
				else if (orderItemId != null) {
					// Editing an existing item fills tab 0, or every tab plus rootItem for a mixed
					// pizza.
					restoreOrderItem(orderItemId);
					editMode = true;
				}
			}
			else {
				setMemberMode = savedInstanceState.getBoolean("bundle_is_set_memeber", false);
				
				selectedTab = savedInstanceState.getInt(BUNDLE_CURRENT_PIZZA_TAB, 0);
				// Recovers the item saved under "bundle_order_item_id"; for a mixed pizza this
				// also refills rootItem and all the tabs.
				restoreOrderItem(savedInstanceState.getString("bundle_order_item_id"));
				editMode = savedInstanceState.getBoolean("bundle_is_edit_mode", false);
				
				// The single-size narrowing from the intent is applied again, because
				// restoreOrderItem replaced the item with the result of PBLDbUtils.refreshItem.
				if (getIntent() != null && getIntent().hasExtra("pizza_size") && getRootOrderItem() != null) {
					MealSize size = (MealSize)getIntent().getSerializableExtra("pizza_size");
					
					for (MealSize mealSize : getRootOrderItem().getItem().getSizes()) {
						if (size != null && size.equals(mealSize)) {
							getRootOrderItem().getItem().setSizes(Collections.singleton(mealSize));
							break;
						}
					}
				}
			}
			
			slicesNavigation.initialize(this);
			platesNavigation.initialize(this);
			
			splitNavigationBar.initialize(this);
			
			if (setMemberMode) splitNavigationBar.setVisibility(View.INVISIBLE);
			
			// For a restored mixed pizza, the split bar is set to the number of active set members
			// and the tabs are built to match.
			if (rootItem != null) {
				splitNavigationBar.setAmount(rootItem.getActiveSetMembers().size(), false);
				setupSplitTabs();
			}
			
			// Showing the tab also starts loading either the pizza list or the ingredient groups
			// for it.
			showSummaryFragment(selectedTab);
	
			initializePizzaSizeSelectionBar();
			
			// Only positive counts are pushed into the plate and slice views; otherwise they keep
			// their own values.
			if (getRootOrderItem().getPlatesCount() > 0) platesNavigation.setAmount(getRootOrderItem().getPlatesCount(), true);
			if (getRootOrderItem().getPizzaSlices() > 0) slicesNavigation.setAmount(getRootOrderItem().getPizzaSlices(), true);
			
			// In the isTm layout these controls are wired by hand. Setting a listener on ok here
			// replaces the one ButterKnife bound to onOkClicked, so in this layout ok only hides
			// the options panel.
			if (isTm()) {
				findViewById(R.id.split_navigation).setOnClickListener(v -> PizzaActivity.this.showSplitPopup(v));
	            findViewById(R.id.back).setOnClickListener(v -> PizzaActivity.this.onBackClicked(v));
	            findViewById(R.id.more).setOnClickListener(v -> PizzaActivity.this.showDialogOptions(v));
	            View.OnClickListener hideOptionsListener = v -> PizzaActivity.this.hideDialogOptions(v);
				findViewById(R.id.ok).setOnClickListener(hideOptionsListener);
				findViewById(R.id.dialog_options).setOnClickListener(hideOptionsListener);
			}

			// In edit mode the size cannot be changed from this screen.
			if (editMode) pizzaSizeSelectionBar.setVisibility(View.GONE);
			
		}
	
		/**
		 * Builds a new split counter inside a QuickAction popup each time, seeded with the inline
		 * split bar's amount; its changes come back through onAmountChanged, matched by the
		 * splitPopupNavigation reference.
		 */
		private void showSplitPopup(View anchor) {
			QuickAction quickAction = new QuickAction(this, 0);
			splitPopupNavigation = new PizzaSplitNavigationView(this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            splitPopupNavigation.addView(inflater.inflate(R.layout.view_pizza_tm_split_popup, null));
            splitPopupNavigation.initialize(this);
            splitPopupNavigation.setAmount(splitNavigationBar.getAmount(), false);
            quickAction.addView(splitPopupNavigation);
			quickAction.show(anchor);
		}
		
		/**
		 * The isTm back control follows the same path as the hardware back key.
		 */
		private void onBackClicked(View anchor) {			
			onBackPressed();
		}
		
		/**
		 * Shows the options panel; hideDialogOptions hides it again.
		 */
		private void showDialogOptions(View anchor) {
			findViewById(R.id.dialog_options).setVisibility(View.VISIBLE);					
		}
		
		private void hideDialogOptions(View anchor) {		
			findViewById(R.id.dialog_options).setVisibility(View.GONE);
		}
		
		
		/**
		 * If no cashier is logged in, a lock pattern login runs first and its result is handed to
		 * handleLogCashierDirectly; otherwise delivery opens at once.
		 */
		@OnClick(R.id.delivery_button)
		public void onDeliveryPressed() {
			if (getCurrentCashier() == null) {
				openActivityForResult(LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_log_cashier), null, null, null), LockPatternActivity.class, intent -> handleLogCashierDirectly(intent));
			}
			else {
				openDelivery();
			}
		}

		/**
		 * Runs the same checks as onOkClicked, but sets deliveryMode first so finishWithOkResult
		 * finishes with the delivery action.
		 */
		private void openDelivery() {
			deliveryMode = true;
			
			if (isAmountMatchingItems()) {
				if (!loading) {
				
					// findFirstInvalidTab gives -1 when every tab passes its ingredient count
					// check. When ingredients are enabled and a tab fails, that tab is selected
					// and the user is asked to confirm; onNotEnoughIngredientsConfirmed then
					// finishes anyway.
					Integer invalidTab = findFirstInvalidTab();
					
					if (invalidTab > -1 && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients, getApp().getCurrentLocation())) {
						splitTabBar.setSelection(invalidTab);
						showDialogFragment(new NotEnoughIngredientsDialogFragment(), null);
					}
					else {
						finishWithOkResult();
					}
				}
			}
			
		}

		/**
		 * Builds one tab per split part, labelled from 1: an amount of 3 gives "1", "2" and "3".
		 * The width passed is the screen width in dp in portrait and 400 otherwise.
		 */
		public final void setupSplitTabs() {
			splitTabBar.setVisibility(View.VISIBLE);
			String[] tabs = new String[splitNavigationBar.getAmount()];
			
			for (int i = 0; i < splitNavigationBar.getAmount(); i++) {
				tabs[i] = Integer.toString(i + 1);
			}
			
			if (isTm()) {
				splitTabBar.initializeTm(this, tabs, 80, PBLDisplayUtils.isPortrait(this) ? PBDisplayUtils.getScreenWidthInDp(this) : 400);
			}
			else {
				splitTabBar.initialize(this, tabs, 80, PBLDisplayUtils.isPortrait(this) ? PBDisplayUtils.getScreenWidthInDp(this) : 400);
			}
			
		}

		/**
		 * Back first leaves the ingredient chooser; otherwise it acts as OK, so leaving this
		 * screen goes through validation and the result path rather than a cancel.
		 */
		@Override
		public void onBackPressed() {
			if (ingredientsShown) {
				showMainFragment();
			}
			else {
				onOkClicked();
			}
		}
		
		/**
		 * Clears deliveryMode so the result carries no delivery action. Nothing happens while a
		 * load is running, or when a tab is still empty, in which case isAmountMatchingItems shows
		 * a toast.
		 */
		@OnClick(R.id.ok)
		public void onOkClicked() {
			deliveryMode = false;
			
			if (isAmountMatchingItems()) {
				if (!loading) {
					Integer invalidTab = findFirstInvalidTab();
					
					if (invalidTab > -1 && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients, getApp().getCurrentLocation())) {
						// The tab is selected only when it differs from the current one.
						if (splitTabBar.getSelectedTab() != invalidTab) splitTabBar.setSelection(invalidTab);
						showDialogFragment(new NotEnoughIngredientsDialogFragment(), null);
					}
					else {
						finishWithOkResult();
					}
				}
			}
		}		
		
		/**
		 * The user accepted the missing-ingredients warning, so the item is returned as it is.
		 */
		@Override
		public void onNotEnoughIngredientsConfirmed() {
			finishWithOkResult();
		}

		/**
		 * Checks the tabs in order, validating each item's ingredient count against the groups the
		 * view model holds for it. It returns the first failing index, for example 1 when tab 0
		 * passes and tab 1 fails, or -1 when all tabs pass.
		 */
		public final Integer findFirstInvalidTab() {
			for (int i = 0; i < orderItems.size(); i++) {
				OrderItem orderItem = (OrderItem)orderItems.get(i);
				
				if (!PBLUtils.validateIngredientsNumber(this, getViewModel().getIngredientsToMap(orderItem), orderItem)) {
					return i;
				}
			}
			
			return -1;
		}

		/**
		 * Looks the bean up in the app's pass store by id and does nothing when it is missing. It
		 * refreshes the size and item, resets previousValue to the size's price and copies the
		 * GTU. A mixed pizza becomes rootItem, and its active set members fill tabs 0..n-1 in
		 * member order; a plain pizza goes to tab 0.
		 */
		public final void restoreOrderItem(String orderItemId) {
			OrderItem orderItem = (OrderItem)getApp().getPassableBean(orderItemId);
			
			if (orderItem != null) {
				orderItem.getMealSize().refresh();
				
				orderItem.setItem(PBLDbUtils.refreshItem(orderItem.getItem()));
				
				orderItem.setPreviousValue(orderItem.getMealSize().getPrice());
				orderItem.setGTU(orderItem.getItem().getGTU());
				
				if (orderItem.isMixedPizza()) {
					rootItem = orderItem;
					
					List<OrderItem> setMembers = orderItem.getActiveSetMembers();
					
					for (int i = 0; i < setMembers.size(); i++) {
						OrderItem setMember = setMembers.get(i);
						setMember.getMealSize().refresh();
						setMember.setItem(PBLDbUtils.refreshItem(setMember.getItem()));
						
						setMember.setGTU(setMember.getItem().getGTU());
						
						setMember.setPreviousValue(setMember.getMealSize().getPrice());
						orderItems.put(i, setMember);
						
						// Each restored half is registered in the view model with an empty group
						// list until the groups for its tab are loaded.
						getViewModel().addIngredients(setMember, new ArrayList<IngredientGroupsItem>());
					}
				}
				else {
					orderItems.put(0, orderItem);
				}
			}
		}

		/**
		 * Runs only for a split pizza. Any earlier load is unsubscribed so that only the latest
		 * result reaches onPizzasLoaded, and pizzas are loaded for the root's meal size so the
		 * choice matches the current size.
		 */
		public final void loadPizzas() {
			if (rootItem != null) {
				showProgressLayout(null);
				
				if (loadPizzasTask != null) {
					loadPizzasTask.unsubscribe();
				}
				
				loadPizzasTask = new LoadPizzasAsyncTask(rootItem.getMealSize());
				
				loadPizzasTask.subscribe(this);
			}
		}

		/**
		 * Both tasks are unsubscribed before teardown so that no late callback touches views of
		 * the destroyed activity.
		 */
		@Override
		public void onDestroy() {
			if (loadPizzasTask != null) loadPizzasTask.unsubscribe();
			if (ingredientsGroupsTask != null) ingredientsGroupsTask.unsubscribe();
			super.onDestroy();
			
			unregisterReceiver(orderReceiver);
		}

		@Override
		public void onDeviceResult(String resultBundleId, Intent data) {
		}

		/**
		 * Looks up the user's active role and its start_cashier_worktime permission. If the
		 * permission is missing, always needs confirmation, or is inactive, a second lock pattern
		 * step starts the work time and passes the user under bundle_user_popup_tab to
		 * onCashierAuthorized. Otherwise the user becomes cashier at once. In both cases delivery
		 * opens only outside isTm mode.
		 */
		@Override
		public void logCashierDirectly(Intent result) {
			if (result != null) {
				User user = (User)result.getSerializableExtra("user");
				
				TerminalPermission cashierSession = PBLDbUtils.getPermission("start_cashier_worktime", "User", UserRolesTableWelroRia.getFirst("active=1 AND user_id =\"" + user.getId().toString() + "\"", null));
				
				if (cashierSession == null || cashierSession.isAlwaysConfirm() || !cashierSession.isActive()) {
					Intent intent = LockPatternActivity.getOpeningIntent(PizzaActivity.this, getString(R.string.pattern_operation_start_work_cashier), null, "start_cashier_worktime", "User");
					intent.putExtra("work_type", WorkTime.WorkType.other);
					intent.putExtra("bundle_user_popup_tab", user);
					
					openActivityForResult(intent, LockPatternActivity.class, data -> PizzaActivity.this.onCashierAuthorized(data));
				}
				else {
				
					updateCashier(user);
					
					if (!isTm()) openDelivery();
				}
			}
		}

		/**
		 * Reads back the user that logCashierDirectly put into the intent under
		 * bundle_user_popup_tab.
		 */
		public final void onCashierAuthorized(Intent result) {
			User user = (User)result.getSerializableExtra("bundle_user_popup_tab");
			
			updateCashier(user);
			
			if (!isTm()) openDelivery();
		}

		/**
		 * Dispatches on which counter changed. Slices and plates only store the new count, and
		 * mark the kitchen status when the value really changed. The inline split bar and the
		 * popup share the same split logic: going above one part creates the root if needed, trims
		 * extra tabs, shares out the quantity and recalculates the order.
		 */
		@Override
		public void onAmountChanged(AmountNavigationView view, int ammount) {
			
			if (view.equals(slicesNavigation)) {
				if (getRootOrderItem().getPizzaSlices() != ammount) {
					getRootOrderItem().setPizzaSlices(ammount);
					getRootOrderItem().setKitchenStatus(KitchenStatus.portions, getApp(), PBLDateUtils.getDate());
				}
			} else if (view.equals(platesNavigation)) {
				if (getRootOrderItem().getPlatesCount() != ammount) {
					getRootOrderItem().setPlatesCount(ammount);
					getRootOrderItem().setKitchenStatus(KitchenStatus.plates, getApp(), PBLDateUtils.getDate());
				}
			} else if (view.equals(splitNavigationBar)) {
				if (splitNavigationBar.getAmount() > 1) {
					if (rootItem == null) createSplitRoot();
					
					removeExtraSplitItems();
					distributeQuantity();
					Calc.calculateOrder(getCurrentOrder());
									
					// The split count may exceed the filled tabs by at most one, so tabs are
					// filled one at a time. With 2 filled tabs, going to 3 opens empty tab index
					// 2, while going to 4 is refused and the counter steps back to 3.
					if (splitNavigationBar.getAmount() > orderItems.size() + 1) {
						showToast(R.string.error_pizza_not_chosen, 2);
						splitNavigationBar.setAmount(splitNavigationBar.getAmount() - 1, false);
						
					}
					else {
						setupSplitTabs();
						// The newest tab is selected so the user picks its pizza next.
						splitTabBar.setSelection(splitNavigationBar.getAmount() - 1);
					}
				}
				else {
					// Going back to one part drops the extra tabs and turns the remaining half
					// back into a plain item.
					removeExtraSplitItems();
					
					splitTabBar.setVisibility(View.GONE);
					collapseToSingleItem();
					
					selectedTab = 0;

					showSummaryFragment(0);
				}
			} else if (view.equals(splitPopupNavigation)) {
				
				if (splitPopupNavigation.getAmount() > 1) {
					// The inline bar is synced first because removeExtraSplitItems reads the
					// inline bar's amount, not the popup's.
					splitNavigationBar.setAmount(splitPopupNavigation.getAmount(), false);
					
					if (rootItem == null) createSplitRoot();
					
					removeExtraSplitItems();
					distributeQuantity();
					Calc.calculateOrder(getCurrentOrder());
									
					if (splitPopupNavigation.getAmount() > orderItems.size() + 1) {
						showToast(R.string.error_pizza_not_chosen, 2);
						splitPopupNavigation.setAmount(splitPopupNavigation.getAmount() - 1, false);
						
					}
					else {
						setupSplitTabs();
						splitTabBar.setSelection(splitPopupNavigation.getAmount() - 1);
					}
					
					// Synced again, since the popup's amount may have stepped back above.
					splitNavigationBar.setAmount(splitPopupNavigation.getAmount(), false);
				}
				else {
					splitNavigationBar.setAmount(splitPopupNavigation.getAmount(), false);
					
					removeExtraSplitItems();
					
					splitTabBar.setVisibility(View.GONE);
					collapseToSingleItem();
					
					selectedTab = 0;

					showSummaryFragment(0);
					
					
					
				}
			}
			
			// The size buttons are rebuilt after any counter change, because the root item may
			// have changed.
			pizzaSizeSelectionBar.loadButtons();
			
		}

		/**
		 * Each tab at or beyond the split amount is made inactive and marked transformed, then
		 * removed from the array and from the view model's ingredients. After each removal the
		 * root is rebuilt from the dearest remaining half.
		 */
		public final void removeExtraSplitItems() {
			for (int i = splitNavigationBar.getAmount(); i < orderItems.size(); i++) {
				OrderItem orderItem = (OrderItem) orderItems.get(i);
				
				orderItem.setActive(false);
				orderItem.setTransformed(true);
				orderItem.setUpdatedAt(PBLDateUtils.getDate());
				orderItems.remove(i);
				
				getViewModel().removeIngredients(orderItem);
				
				rebuildRootFromLargest();
			}
		}

		/**
		 * Turns the single item in tab 0 into the first half of a new mixed pizza. The item is
		 * cloned as myPart and the original is retired. A new root is created with the same order,
		 * item, size, serving order and guest, and it copies the name, type, price limits, place
		 * and tax.
		 */
		public final void createSplitRoot() {
			OrderItem existingItem = (OrderItem) orderItems.get(0);
			OrderItem myPart = existingItem.cloneOrderItem(getApp(), getCurrentOrder(), cashier);
			existingItem.setActive(false);
			existingItem.setTransformed(true);
			existingItem.setUpdatedAt(PBLDateUtils.getDate());
			rootItem = OrderItem.newInstance(existingItem.getOrder(), existingItem.getItem(), existingItem.getMealSize(), existingItem.getServingOrder(), existingItem.getGuestNo());
			rootItem.setItemName(existingItem.getItemName());
			
			rootItem.setItemTypeName(existingItem.getItemTypeName());
			rootItem.setItemTypeId(existingItem.getItemTypeId());
			
			rootItem.setMaxPrice(existingItem.getMaxPrice());
			rootItem.setMinPrice(existingItem.getMinPrice());
			rootItem.setPlace(existingItem.getPlace());
			// The tax is refreshed before its name, code and rate are copied onto the root.
			existingItem.getTax().refresh();
			rootItem.setTax(existingItem.getTax());
			rootItem.setTaxName(existingItem.getTax().getName());
			rootItem.setTaxCode(existingItem.getTax().getCode());
			rootItem.setTaxRate(existingItem.getTax().getRate());
			
			myPart.setPreviousValue(myPart.getGrossPriceSingle());
			
			rootItem.setMainType(existingItem.getMainType());
			rootItem.setSubType(existingItem.getSubType());
			
			// myPart becomes a child of the root and takes over the original's ingredient groups
			// in the view model before the original's groups are removed.
			myPart.setOrderItemParent(rootItem);
			
			if (rootItem.getItemSet() != null) myPart.setCategory(rootItem.getItemSet().getCategory());
			
			orderItems.put(0, myPart);
			
			List<IngredientGroupsItem> ingredientGroupsItems = getViewModel().getIngredientsToMap(existingItem);
			
			getViewModel().addIngredients(myPart, ingredientGroupsItems);
			getViewModel().removeIngredients(existingItem);
			
			rootItem.addSetMember(myPart);
			
			// The root keeps the original's full quantity, and all members get the pizza set type.
			rootItem.setQuantity(existingItem.getQuantity());
			rootItem.propagateItemSetType(ItemSet.Type.pizza);
			
			// If the original had already been sent to the kitchen, the root is marked printed
			// when a cashier is known and is given the split status.
			if (existingItem.isKitchenNotified(getCurrentOrder(), null)) {
				if (cashier != null) rootItem.setKitchenNotified(ReceiptStatus.printed, getApp(), cashier, PBLDateUtils.getDate());
				rootItem.setKitchenStatus(KitchenStatus.split, getApp(), PBLDateUtils.getDate());
			}
		}

		/**
		 * Reverses createSplitRoot: the remaining half is cloned into a standalone item with no
		 * parent and no set type, the root's full quantity, and the price of its own size. The
		 * root and every set member are then retired and rootItem is cleared. The clone is made
		 * while rootItem is still set, because it takes the root's quantity.
		 */
		public final void collapseToSingleItem() {
			
			
			
			OrderItem myPart = (OrderItem) orderItems.get(0);
			myPart.getMealSize().refresh();
			
			OrderItem orderItem = myPart.cloneOrderItem(getApp(), getCurrentOrder(), cashier);
			orderItem.setOrderItemParent(null);
			
			orderItem.propagateQuantity(rootItem.getQuantity());
			orderItem.setGrossPriceSingle(orderItem.getMealSize().getPrice());
			orderItem.setGrossPrice(orderItem.getMealSize().getPrice());
			orderItem.setItemSetType(null);
			
			orderItem.setTransformed(false);
			
			orderItem.setMaxPrice(orderItem.getMaxPrice());
			orderItem.setMinPrice(orderItem.getMinPrice());
			
			orderItem.setPreviousValue(orderItem.getGrossPriceSingle());
			
			orderItems.put(0, orderItem);
			rootItem.setActive(false);
			rootItem.propagateActiveStatus(false);
			
			rootItem.setTransformed(true);
			rootItem.setUpdatedAt(PBLDateUtils.getDate());
			for (OrderItem setMember : rootItem.getSetMembers()) {
				setMember.setTransformed(true);
				setMember.setActive(false);
				setMember.setUpdatedAt(PBLDateUtils.getDate());
			}
			
			rootItem = null;
			
			// The order is recalculated only after the root and its members are inactive, so the
			// total counts just the new plain item.
			Calc.calculateOrder(getCurrentOrder());
			
			orderItem.setKitchenStatus(KitchenStatus.split, getApp(), PBLDateUtils.getDate());
			
			updateTotalPriceLabel();
		}

		/**
		 * When the split bar restores an amount, the tabs are rebuilt and the tab that was already
		 * selected is selected again.
		 */
		@Override
		public void onAmountRestored(AmountNavigationView view, int ammount) {
			if (view.equals(splitNavigationBar)) {
				setupSplitTabs();
				splitTabBar.setSelection(selectedTab);
			}
		}

		/**
		 * Replaces any fragment in the summary container with a new one bound to the tab's item,
		 * which is null for an empty tab. An empty tab then loads the pizza list, and a filled tab
		 * loads its ingredient groups.
		 */
		public final void showSummaryFragment(int tab) {
			OrderItem orderItem = (OrderItem) orderItems.get(tab);
			
			
			Fragment summary = getSupportFragmentManager().findFragmentById(R.id.summary_container);
			
			if (summary != null) {
				removeFragment(summary, -1, -1);
			}
			
			PizzaSummaryFragment fragment = new PizzaSummaryFragment();
			fragment.setPizzaOrderItem(orderItem);
			fragment.setTab(tab);
			
			injectFragment(fragment, R.id.summary_container, -1, -1, false, false);
			fragment.hideProgressLayout();
			
			
			if (orderItem == null) {
				loadPizzas();
			}
			else {
				loadIngredientsGroups();
			}
		}

		/**
		 * loading is set before the task subscribes, so OK and delivery wait until
		 * onIngredientsGroupLoaded clears it; any earlier task is unsubscribed. In isTm mode the
		 * summary is brought to the front.
		 */
		public final void loadIngredientsGroups() {
			if (ingredientsGroupsTask != null) ingredientsGroupsTask.unsubscribe();
			
			showProgressLayout(null);
			
			loading = true;
			
			ingredientsGroupsTask = new IngredientsGroupsMapTask(getApp(), getCurrentPizzaOrderItem(), ingredientsEnabled);
			ingredientsGroupsTask.subscribe(this);
			
			if (isTm()) showMainFragment();
		}

		/**
		 * Creates the item in the current order with that order's status and fills in the default
		 * ingredients of the chosen size; previousValue starts at the single gross price.
		 */
		public final OrderItem createPizzaOrderItem(int servingOrder, int guestNo, double quantity, Item pizza, MealSize size) {
			OrderItem orderItem = OrderItem.newInstance(getCurrentOrder(), pizza, size, servingOrder, guestNo, quantity, getCurrentOrder().getStatus());
			orderItem.addPredefinedIngredients(getGroupedIngredients(orderItem));
			orderItem.setOrder(getCurrentOrder());
			orderItem.setPizza(true);
			orderItem.setPreviousValue(orderItem.getGrossPriceSingle());
			return orderItem;
		}

		/**
		 * For a mixed pizza, each active half gets the root's single price and has its ingredient
		 * and pure prices computed; the halves' ingredient prices are summed onto the root. Halves
		 * with extras of 1.50 and 2.00 give the root 3.50, so a pure price of 20.00 shows 23.50. A
		 * plain item uses its own figures.
		 */
		public void updateTotalPriceLabel() {
			OrderItem orderItem = getRootOrderItem();

			if (orderItem.isMixedPizza()) {
				
				double diffSum = 0;
				
				for (OrderItem setMember : orderItem.getActiveSetMembers()) {
					setMember.setGrossPriceSingle(orderItem.getGrossPriceSingle());
					CalcHelper.calcEffectiveIngredientsPrice(setMember);
					CalcHelper.calcGrossPricePure(setMember);
					diffSum += setMember.getGrossPriceIngredients();
				}
				
				orderItem.setGrossPriceIngredients(PBLUtils.round(diffSum));
				
				CalcHelper.calcGrossPricePure(orderItem);

				orderItem.setGrossPriceTotal(orderItem.getGrossPricePure() + orderItem.getGrossPriceIngredients());
			}
			else {
				CalcHelper.calcEffectiveIngredientsPrice(orderItem);
				CalcHelper.calcGrossPricePure(orderItem);
				orderItem.setGrossPriceTotal(orderItem.getGrossPricePure() + orderItem.getGrossPriceIngredients());
			}

			totalPriceLabel.setText(PBLStringUtils.getMoneyString(orderItem.getGrossPriceTotal(), getApp()));
		}

		/**
		 * Returns the default ingredients of the item's current size, grouped by PBLDbUtils.
		 */
		public final ArrayList getGroupedIngredients(OrderItem orderItem) {

			return PBLDbUtils.getGroupedIngredients(orderItem.getMealSize(), true, null, null);
		}

		/**
		 * Builds size bar labels in the same sorted order that onSelectionChanged indexes into.
		 * The size type's name is used, falling back to the raw size text when the type has no
		 * name.
		 */
		@Override
		public String[] getPizzaSizes() {
			getRootOrderItem().getItem().fixMealSize();
			List<MealSize> sizes = getRootOrderItem().getItem().getSortedSizes(true);
			
			String[] sizesString = new String[sizes.size()];
			
			for (int i = 0; i < sizes.size(); i++) {
				MealSize size = sizes.get(i);
				size.getMealSizeType().refresh();
				
				sizesString[i] = size.getMealSizeType().getName() == null ? size.getSize() : size.getMealSizeType().getName();
			}
			
			return sizesString;
		}

		/**
		 * Null for a tab that has no pizza chosen yet.
		 */
		@Override
		public OrderItem getCurrentPizzaOrderItem() {
			return (OrderItem) orderItems.get(selectedTab);
		}

		/**
		 * The selection indexes the root item's sorted sizes. If every tab's item offers that size
		 * type, each tab moves to its own size of the same type; otherwise the bar is reset to the
		 * previous selection and an error dialog is shown.
		 */
		@Override
		public void onSelectionChanged(SelectionButtonBar bar, int selection, int previousSelection) {
			
			List<MealSize> sizes = getRootOrderItem().getItem().getSortedSizes(true);
			MealSize size = sizes.get(selection);
			
			if (allItemsSupportSize(size)) {

				OrderItem orderItem = getCurrentPizzaOrderItem();

				List<MealSize> mealSizes = getRootOrderItem().getItem().getSortedSizes(true);
				
				if (selection > mealSizes.size()-1){
					return;
				}
				
				MealSize mealSize = mealSizes.get(selection);

				// Only a real change rebuilds the items; picking the current size just
				// recalculates.
				if (!mealSize.equals(getRootOrderItem().getMealSize())) {
					getRootOrderItem().setMealSize(mealSize);
					getRootOrderItem().unapplyDiscounts();
					MealSizeType sizeType = mealSize.getMealSizeType();
					
					pendingIngredientsMap = new HashMap();

					for (int i = 0; i < orderItems.size(); i++) {
						OrderItem rootOrderItem = (OrderItem) orderItems.get(i);
						MealSize newMealSize = rootOrderItem.getMealSize(sizeType);
						rootOrderItem.setMealSize(newMealSize);
						rootOrderItem.setItemSizeName(newMealSize.getSize());

						rootOrderItem.setGrossPriceSingle(newMealSize.getPrice());
						rootOrderItem.setMaxPrice(newMealSize.getMaxPrice());
						rootOrderItem.setMinPrice(newMealSize.getMinPrice());
						
						rootOrderItem.setPreviousValue(rootOrderItem.getMealSize().getPrice());
						
						// When a half's new size costs more than the root's current size, the root
						// takes over that half's item, name, size, limits, tax and place. For
						// example, a root at 20.00 and a half now at 24.00 make that half the
						// root's identity.
						if (newMealSize.getPrice() > getRootOrderItem().getMealSize().getPrice()) {
							getRootOrderItem().setItemName(rootOrderItem.getItemName());
							getRootOrderItem().setItem(rootOrderItem.getItem());
							getRootOrderItem().setGTU(rootOrderItem.getItem().getGTU());
							getRootOrderItem().setMealSize(rootOrderItem.getMealSize());
							getRootOrderItem().setMaxPrice(rootOrderItem.getMaxPrice());
							getRootOrderItem().setMinPrice(rootOrderItem.getMinPrice());
							
							rootOrderItem.getTax().refresh();
							
							getRootOrderItem().setTax(rootOrderItem.getTax());
							getRootOrderItem().setTaxName(rootOrderItem.getTax().getName());
							getRootOrderItem().setTaxCode(rootOrderItem.getTax().getCode());
							getRootOrderItem().setTaxRate(rootOrderItem.getTax().getRate());
							
							getRootOrderItem().setPlace(rootOrderItem.getPlace());
							
							getRootOrderItem().setPreviousValue(getRootOrderItem().getMealSize().getPrice());
							getRootOrderItem().unapplyDiscounts();
							initializePizzaSizeSelectionBar();
						}

						List<OrderItemIngredient> ingredientsList = new ArrayList<>();
						List<OrderItemIngredient> deletedIngredientsList = new ArrayList<>();
						
						// Every current ingredient is switched off. Paid extras, which are active
						// but not included, are kept for repricing in pendingIngredientsMap;
						// removed defaults, which are included and returned, go into
						// deletedIngredientsList.
						for (OrderItemIngredient orderItemIngredient : rootOrderItem.getOrderItemIngredients()) {
							if (orderItemIngredient.isActive() && !orderItemIngredient.isIncluded()) {
								ingredientsList.add(orderItemIngredient);
							}
							else if (orderItemIngredient.isActive() && orderItemIngredient.isIncluded() && orderItemIngredient.isReturned()) {
								deletedIngredientsList.add(orderItemIngredient);
							}

							orderItemIngredient.setFree(false);
							orderItemIngredient.setActive(false);
						}
						
						pendingIngredientsMap.put(rootOrderItem, ingredientsList);

						// Adds the default ingredients of the new size.
						rootOrderItem.addPredefinedIngredients(getGroupedIngredients(rootOrderItem));
						
						// Each new default that matches an earlier removed ingredient is marked
						// returned again, so the removal survives the size change; each removed
						// entry is used up once.
						for (OrderItemIngredient orderItemIngredient : rootOrderItem.getOrderItemIngredients()) {
							if (orderItemIngredient.isIncluded() && orderItemIngredient.isActive()) {
								Iterator<OrderItemIngredient> iterator = deletedIngredientsList.iterator();
								
								while (iterator.hasNext()) {
									OrderItemIngredient deletedIngredient = iterator.next();	
									
									if (deletedIngredient.getIngredient() != null && deletedIngredient.getIngredient().equals(orderItemIngredient.getIngredient())) {
										orderItemIngredient.setReturned(true);
										iterator.remove();
									}
								}
							}
						}

						rootOrderItem.unapplyDiscounts();
						

					}

					// The root takes either the price of its own size or the rounded mean of all
					// tabs' size prices; prices of 20.00 and 24.00 give 22.00.
					if (!averagePizzaPrice) {
						getRootOrderItem().setGrossPriceSingle(getRootOrderItem().getMealSize().getPrice());
					}
					else {
						double sum = 0;
						
						for (int i = 0; i < orderItems.size(); i++) {
							OrderItem orderItemFromArray = (OrderItem) orderItems.get(i);
							sum += orderItemFromArray.getMealSize().getPrice();
						}
						
						getRootOrderItem().setGrossPriceSingle(PBLUtils.round(sum / orderItems.size()));
					}

					// Every half carries the root's single price.
					for (int i = 0; i < orderItems.size(); i++) {
						OrderItem orderItemFromArray = (OrderItem) orderItems.get(i);
						orderItemFromArray.setGrossPriceSingle(getRootOrderItem().getGrossPriceSingle());
					}

					PizzaSummaryFragment fragment = getCurrentSummaryFragment();

					if (fragment != null) {
						fragment.updateLabels();
					}

					// The current tab's ingredient groups are reloaded, and their arrival in
					// onIngredientsGroupLoaded uses up pendingIngredientsMap. An empty current tab
					// loads the pizza list for the new size instead.
					if (orderItem != null) {
						MealSize newMealSize = orderItem.getMealSize(sizeType);
						orderItem.setMealSize(newMealSize);
						orderItem.setGrossPriceSingle(getRootOrderItem().getGrossPriceSingle());
						orderItem.setMaxPrice(newMealSize.getMaxPrice());
						orderItem.setMinPrice(newMealSize.getMinPrice());

						loadIngredientsGroups();

						if (fragment != null) {
							fragment.reload();
						}

						orderItem.unapplyDiscounts();
					}
					else {
						loadPizzas();
					}
					
					distributeQuantity();
				}

				Calc.calculateOrder(getCurrentOrder());
				updateTotalPriceLabel();
			}
			else {
				bar.setSelection(previousSelection, false);
				
				BistroErrorDialog dialog = new BistroErrorDialog();
	
		        Bundle bundle = new Bundle();
		        bundle.putString("dialog_title", getString(R.string.error_cant_change_size_title));
		        bundle.putString("dialog_message", getString(R.string.error_cant_change_size_message));
		        bundle.putBoolean("dialog_disable_cancel", true);
		        showDialogFragment(dialog, bundle);
			}
			
		}

		/**
		 * True when each tab's item lists the size's type, and also true when there are no tabs.
		 */
		public final boolean allItemsSupportSize(MealSize mealSize) {
			for (int i = 0; i < orderItems.size(); i++) {
				OrderItem orderItemFromArray = (OrderItem) orderItems.get(i);
				
				if (!orderItemFromArray.getItem().getMealSizeTypes().contains(mealSize.getMealSizeType())) return false;
			}
			
			return true;
		}

		/**
		 * Casts whatever fragment is in the summary container, which is null when there is none.
		 */
		public PizzaSummaryFragment getCurrentSummaryFragment() {
			Fragment summary = getSupportFragmentManager().findFragmentById(R.id.summary_container);
			return (PizzaSummaryFragment)summary;
		}

		@Override
		public void onIngredientsGroupExpanded(String id) {
		}

		@Override
		public void onIngredientsGroupColapsed(String id) {
		}

		/**
		 * If a size change left pending extras, each is matched against the new groups. An extra
		 * with no group that is found in an ungrouped-unpushable group is reactivated at that
		 * ingredient's price. A grouped extra found in another group gets that group's price and
		 * group, is reactivated and dropped from the list. Then free ingredients are refreshed,
		 * the order recalculated and the map cleared.
		 */
		@Override
		public void onIngredientsGroupLoaded(HashMap<IngredientGroupsItem, List<Ingredient>> map) {

			if (pendingIngredientsMap != null) {

				for (Map.Entry entry : (Set<Map.Entry>) pendingIngredientsMap.entrySet()) {
					for (Map.Entry<IngredientGroupsItem, List<Ingredient>> groupEntry : map.entrySet()) {
						Iterator iterator = ((List<OrderItemIngredient>)entry.getValue()).iterator();

						while (iterator.hasNext()) {
							OrderItemIngredient orderItemIngredient = (OrderItemIngredient)iterator.next();


							if (orderItemIngredient.getIngredientsGroup() == null && groupEntry.getKey().isIngroupedUnpushableGroup() && groupEntry.getValue().contains(orderItemIngredient.getIngredient())) {
								orderItemIngredient.setActive(true);
								orderItemIngredient.setGrossPriceSingle(groupEntry.getValue().get(groupEntry.getValue().indexOf(orderItemIngredient.getIngredient())).getPrice());
							}
							else if (orderItemIngredient.getIngredientsGroup() != null && !groupEntry.getKey().isIngroupedUnpushableGroup() && groupEntry.getValue().contains(orderItemIngredient.getIngredient())) {
								IngredientGroupsIngredient igi = PBLDbUtils.getIngredientGroupIngredient(groupEntry.getKey(), orderItemIngredient.getIngredient());

								if (igi != null) {
									orderItemIngredient.setGrossPriceSingle(igi.getPrice());
									orderItemIngredient.setIngredientsGroup(groupEntry.getKey());
									orderItemIngredient.setActive(true);
									iterator.remove();
								}
							}



						}

						((OrderItem)entry.getKey()).refreshFreeIngredients();
					}
				}

				Calc.calculateOrder(getCurrentOrder());
				updateTotalPriceLabel();
				pendingIngredientsMap.clear();

				if (getCurrentSummaryFragment() != null) {
					getCurrentSummaryFragment().reload();
				}

			}

			// The loaded groups are registered for the current tab in the view model and shown,
			// with groups flagged as expanded opened.
			List<IngredientGroupsItem> groups = new ArrayList<>(map.keySet());
			getViewModel().addIngredients(getCurrentPizzaOrderItem(), groups);

			adapter = new PizzaIngredientsGroupAdapter(this, groups, map, ingredientsList);
			ingredientsList.setAdapter((PizzaIngredientsGroupAdapter) adapter);

			for (int i = 0; i < adapter.getGroupCount(); i++) {
				if (groups.get(i).isExpanded()) {
					ingredientsList.expandGroup(i);
				}
			}
			
			// In isTm mode the add-ingredients control is hidden when no group was loaded.
			if (isTm()  && getCurrentSummaryFragment() != null && getCurrentSummaryFragment().getView() != null) {
					getCurrentSummaryFragment().getView().findViewById(R.id.add_ingredients).setVisibility(map.isEmpty() ? View.GONE : View.VISIBLE);
			}

			// Clearing loading here lets OK and delivery proceed again.
			loading = false;
			hideProgressLayout();
		}

		/**
		 * If the current tab already has an active extra of the same ingredient in the same group,
		 * or one with no group when the group is ungrouped-unpushable, its quantity goes up by
		 * one. Otherwise a new ingredient is built by PBOrderUtils and appended. Either way free
		 * ingredients are refreshed, the order is recalculated, the summary scrolls to the
		 * ingredient and the kitchen status is marked.
		 */
		@Override
		public void onIngredientAdded(Ingredient ingredient, IngredientGroupsItem ingredientsItem) {
			
			// With no pizza in the current tab there is nothing to add to, so the screen closes.
			if (getCurrentPizzaOrderItem() == null) {
				finish();
				return;
			}
			
			for (OrderItemIngredient orderItemIngredient : getCurrentPizzaOrderItem().getActiveOrderItemIngredients()) {
				if (orderItemIngredient.isActive() && !orderItemIngredient.isIncluded() && ingredient.equals(orderItemIngredient.getIngredient()) && (ingredientsItem.isIngroupedUnpushableGroup() && orderItemIngredient.getIngredientsGroup() == null || ingredientsItem.equals(orderItemIngredient.getIngredientsGroup()))) {
					orderItemIngredient.setIngredientQuantity(orderItemIngredient.getIngredientQuantity() + 1);
					getCurrentPizzaOrderItem().refreshFreeIngredients();
					
					Calc.calculateOrder(getCurrentOrder());
					updateTotalPriceLabel();
					
					if (getCurrentSummaryFragment() != null) {
						getCurrentSummaryFragment().reloadToIngredient(orderItemIngredient);
					}
					
					getCurrentPizzaOrderItem().setKitchenStatus(KitchenStatus.ingriedents, getApp(), PBLDateUtils.getDate());

					return;
				}
			}
			
			OrderItemIngredient orderItemIngredient = PBOrderUtils.addIngredientToOrderItem(this, getCurrentOrder(), getCurrentPizzaOrderItem(), ingredient, ingredientsItem);

			getCurrentPizzaOrderItem().getOrderItemIngredients().add(orderItemIngredient);
			getCurrentPizzaOrderItem().refreshFreeIngredients();
			
			Calc.calculateOrder(getCurrentOrder());
			updateTotalPriceLabel();
			
			if (getCurrentSummaryFragment() != null) {
				getCurrentSummaryFragment().reloadToIngredient(orderItemIngredient);
			}
			
			getCurrentPizzaOrderItem().setKitchenStatus(KitchenStatus.ingriedents, getApp(), PBLDateUtils.getDate());
		}

		/**
		 * The summary has already changed the ingredient; this only recalculates, refreshes the
		 * list and the labels, and marks the kitchen status.
		 */
		@Override
		public void onIngredientRemovedFromSummary(OrderItemIngredient orderItemIngredient) {
			Calc.calculateOrder(getCurrentOrder());
			updateTotalPriceLabel();

			if (adapter != null) adapter.notifyDataSetChanged();

			getCurrentSummaryFragment().updateLabels();
			
			getCurrentPizzaOrderItem().setKitchenStatus(KitchenStatus.ingriedents, getApp(), PBLDateUtils.getDate());
		}

		/**
		 * Same as removal, but without refreshing the list adapter.
		 */
		@Override
		public void onIngredientRestoredFromSummary(OrderItemIngredient orderItemIngredient) {
			Calc.calculateOrder(getCurrentOrder());
			updateTotalPriceLabel();
			
			getCurrentSummaryFragment().updateLabels();
			
			getCurrentPizzaOrderItem().setKitchenStatus(KitchenStatus.ingriedents, getApp(), PBLDateUtils.getDate());
		}

		/**
		 * Switching tabs rebuilds the summary, which reloads pizzas or groups for the new tab.
		 */
		@Override
		public void onTabSelected(int tab) {
			hideProgressLayout();
			
			selectedTab = tab;
			showSummaryFragment(tab);
		}

		/**
		 * Fills the current empty tab with the chosen pizza at the root's size type, serving
		 * order, guest and quantity. If its size costs more than the root's size, the root takes
		 * over its identity and tax, and the size bar is rebuilt.
		 */
		@Override
		public void onPizzaSelected(Item pizza) {
			PBLDbUtils.refreshItem(pizza);
			pizza.fixMealSize();
			
			MealSize newMealSize = pizza.getMealSizeByType(rootItem.getMealSize().getMealSizeType());
			
			OrderItem selectedOrderItem = createPizzaOrderItem(rootItem.getServingOrder(), rootItem.getGuestNo(), rootItem.getQuantity(), pizza, newMealSize);
			
			if (newMealSize.getPrice() > rootItem.getMealSize().getPrice()) {
				rootItem.setItemName(selectedOrderItem.getItemName());
				rootItem.setItem(selectedOrderItem.getItem());
				rootItem.setGTU(selectedOrderItem.getItem().getGTU());
				rootItem.setMealSize(selectedOrderItem.getMealSize());
				
				rootItem.setMinPrice(selectedOrderItem.getMealSize().getMinPrice());
				rootItem.setMaxPrice(selectedOrderItem.getMealSize().getMaxPrice());
				
				rootItem.setPlace(selectedOrderItem.getItem().getPlace());
				
				selectedOrderItem.getTax().refresh();
				rootItem.setTax(selectedOrderItem.getTax());
				rootItem.setTaxName(selectedOrderItem.getTax().getName());
				rootItem.setTaxCode(selectedOrderItem.getTax().getCode());
				rootItem.setTaxRate(selectedOrderItem.getTax().getRate());
				initializePizzaSizeSelectionBar();
			}
			
			orderItems.put(selectedTab, selectedOrderItem);
			rootItem.addSetMember(selectedOrderItem);
			rootItem.propagateItemSetType(rootItem.getItemSetType());
			rootItem.assignSameKitchenToSetMembers();
			
			// Without averaging, the root's single price only rises to the chosen pizza's price
			// and never falls. With averaging it becomes the mean of the active halves'
			// previousValue, so 20.00 and 25.00 give 22.50.
			if (!averagePizzaPrice) {
				
				if (rootItem.getGrossPriceSingle() < selectedOrderItem.getGrossPriceSingle()) {
					rootItem.setGrossPriceSingle(selectedOrderItem.getGrossPriceSingle());
				}
			}
			else {
				double sum = 0;
				
				for (OrderItem setMember : rootItem.getActiveSetMembers()) {
					sum += setMember.getPreviousValue();
				}
				
				rootItem.setGrossPriceSingle(PBLUtils.round(sum / rootItem.getActiveSetMembers().size()));
				
				
			}	

			distributeQuantity();
			
			Calc.calculateOrder(getCurrentOrder());
			
			updateTotalPriceLabel();
			
			
			
			showSummaryFragment(selectedTab);
		}

		/**
		 * Shares the root's quantity evenly over the tabs, and the last tab takes the remainder so
		 * the parts add up to the root's quantity: a quantity of 3 over 2 tabs gives 1.5 and 3 -
		 * 1.5 = 1.5. Each part is marked with the quantity status and a full push type.
		 */
		public final void distributeQuantity() {
			double quantity = PBLUtils.round(getRootOrderItem().getQuantity() / orderItems.size());
			double sumQuantity = 0;
			
			for (int i = 0; i < orderItems.size(); i ++) {
				if (i == orderItems.size() - 1) {
					quantity = PBLUtils.round(getRootOrderItem().getQuantity() - sumQuantity);
				}
				
				OrderItem orderItem = (OrderItem) orderItems.get(i);
				orderItem.setKitchenStatus(KitchenStatus.quantity, getApp(), PBLDateUtils.getDate());
				orderItem.setQuantity(quantity);
				orderItem.setPushType(PushType.full_with_progress_status);
				sumQuantity += quantity;
			}
			
			if (rootItem != null) rootItem.setKitchenStatus(KitchenStatus.split, getApp(), PBLDateUtils.getDate());
		}

		/**
		 * Picks the tab whose size price is highest, with the first one winning a tie. The root
		 * takes that half's refreshed item, its size of the same type, its limits, tax and place.
		 * The root's price follows the averaging setting, then the quantity is shared out again
		 * and the current tab is shown.
		 */
		public final void rebuildRootFromLargest() {
			OrderItem largestOrderItem = (OrderItem) orderItems.get(0);
			
			for (int i = 1; i < orderItems.size(); i++) {
				OrderItem orderItemFromArray = (OrderItem) orderItems.get(i);
				
				if (orderItemFromArray.getMealSize().getPrice() > largestOrderItem.getMealSize().getPrice()) {
					largestOrderItem = (OrderItem) orderItems.get(i);
				}
			}
			
			Item newRootItem = largestOrderItem.getItem();
			newRootItem = PBLDbUtils.refreshItem(newRootItem);
			
			newRootItem.fixMealSize();
			MealSize newMealSize = newRootItem.getMealSizeByType(largestOrderItem.getMealSize().getMealSizeType());
			
			rootItem.setItemName(largestOrderItem.getItemName());
			rootItem.setItem(largestOrderItem.getItem());
			rootItem.setGTU(largestOrderItem.getItem().getGTU());
			rootItem.setMaxPrice(largestOrderItem.getMaxPrice());
			rootItem.setMinPrice(largestOrderItem.getMinPrice());
			rootItem.setMealSize(newMealSize);
			
			largestOrderItem.getTax().refresh();
			rootItem.setTax(largestOrderItem.getTax());
			rootItem.setTaxName(largestOrderItem.getTax().getName());
			rootItem.setTaxCode(largestOrderItem.getTax().getCode());
			rootItem.setTaxRate(largestOrderItem.getTax().getRate());
			
			rootItem.setPlace(newRootItem.getPlace());
			initializePizzaSizeSelectionBar();
			
			rootItem.propagateItemSetType(rootItem.getItemSetType());
			rootItem.assignSameKitchenToSetMembers();
			
			if (!averagePizzaPrice) {
				rootItem.setGrossPriceSingle(newMealSize.getPrice());
			} else {
				double sum = 0;
				for (OrderItem orderItem : rootItem.getActiveSetMembers()) {
					sum += orderItem.getPreviousValue();
				}
				rootItem.setGrossPriceSingle(PBLUtils.round(sum / rootItem.getActiveSetMembers().size()));
			}
			
			distributeQuantity();
			
			Calc.calculateOrder(getCurrentOrder());
			updateTotalPriceLabel();
			
			showSummaryFragment(selectedTab);
		}

		/**
		 * Runs only with more than one tab. If the dearest half's item differs from the root's,
		 * the root takes that half's size, identity and tax, and every tab is reparented under the
		 * root and added as a member if missing. In both branches the averaged price is recomputed
		 * and the quantity shared out again.
		 */
		public final void changeRootToBiggest() {
			if (orderItems.size() > 1) {
				OrderItem biggest = (OrderItem) orderItems.get(0);
				
				for (int i = 1; i < orderItems.size(); i++) {
					if (biggest.getMealSize().getPrice() < ((OrderItem) orderItems.get(i)).getMealSize().getPrice()) {
								biggest = (OrderItem) orderItems.get(i);
					}
				}
				
				if (!getRootOrderItem().getItem().equals(biggest.getItem())) {
					MealSize mealSize = biggest.getMealSize();
					rootItem.setMealSize(mealSize);
					rootItem.setItemName(biggest.getItemName());
					rootItem.setItem(biggest.getItem());
					rootItem.setGTU(biggest.getItem().getGTU());
					rootItem.setQuantity(getRootOrderItem().getQuantity());
					rootItem.setMaxPrice(biggest.getMaxPrice());
					rootItem.setMinPrice(biggest.getMinPrice());
					
					rootItem.setPlace(biggest.getPlace());
					
					rootItem.setTax(biggest.getTax());
					
					biggest.getTax().refresh();
					rootItem.setTax(biggest.getTax());
					rootItem.setTaxName(biggest.getTax().getName());
					rootItem.setTaxCode(biggest.getTax().getCode());
					rootItem.setTaxRate(biggest.getTax().getRate());
										
					for (int i = 0; i < orderItems.size(); i++) {
						if (!orderItems.get(i).equals(rootItem)) {
							((OrderItem)orderItems.get(i)).setOrderItemParent(rootItem);
							
							if (!rootItem.getSetMembers().contains(orderItems.get(i))) {
								rootItem.addSetMember((OrderItem) orderItems.get(i));
							}
							
						}
					}
					
					if (!averagePizzaPrice) rootItem.setGrossPriceSingle(mealSize.getPrice());
					else {
						double sum = 0;
						
						for (OrderItem orderItem : rootItem.getActiveSetMembers()) {
							sum += orderItem.getPreviousValue();
						}
						
						rootItem.setGrossPriceSingle(PBLUtils.round(sum / rootItem.getActiveSetMembers().size()));
						
					}
					Log.i(BistroActivity.LOG_TAG, "changing root");
					
				}
				else {
					
					if (averagePizzaPrice) {
						double sum = 0;
						
						for (OrderItem orderItem : rootItem.getActiveSetMembers()) {
							sum += orderItem.getPreviousValue();
						}
						
						rootItem.setGrossPriceSingle(PBLUtils.round(sum / rootItem.getActiveSetMembers().size()));
					}
					
					Log.i(BistroActivity.LOG_TAG, "already biggest");
				}
				
				
				distributeQuantity();
				Calc.calculateOrder(getCurrentOrder());
				updateTotalPriceLabel();
			}
			
			
		}

		/**
		 * Compacts the array: active items found under indices below the split bar's maximum are
		 * re-keyed from 0 in order, closing gaps. For example {0:A, 2:C} becomes {0:A, 1:C}.
		 */
		public final void removeInactiveItems() {
			List<OrderItem> activeItems = new ArrayList<>();
			
			for (int i = 0; i < splitNavigationBar.getMaxAmount(); i++) {
				OrderItem orderItem = (OrderItem) orderItems.get(i);
				
				if (orderItem != null && orderItem.isActive()) {
					activeItems.add(orderItem);
				}
			}
			
			orderItems.clear();
			
			for (int i = 0; i < activeItems.size(); i++) {
				OrderItem orderItem = activeItems.get(i);
				orderItems.put(i, orderItem);
			}
		}

		/**
		 * Finds the removed pizza by equals, retires it, lowers the split count by one and removes
		 * its tab and ingredients, then compacts the tabs. With one tab left the pizza collapses
		 * to a plain item; otherwise the tabs are rebuilt, the first is selected and the root is
		 * recomputed from the dearest half.
		 */
		@Override
		public void onPizzaRemovedFromSummary(OrderItem orderItem) {
			boolean orderItemFound = false;
			int index = 0;
			
			for (index = 0; index < orderItems.size(); index++) {
				OrderItem orderItemFromArray = (OrderItem) orderItems.get(index);
				
				if (orderItemFromArray.equals(orderItem)) {
					orderItemFound = true;
					
					orderItemFromArray.setActive(false);
					orderItemFromArray.setTransformed(true);
					orderItemFromArray.setUpdatedAt(PBLDateUtils.getDate());
					break;
				}
			}
			
			if (orderItemFound) {
				
				splitNavigationBar.setAmount(splitNavigationBar.getAmount() - 1, false);
				orderItems.remove(index);	
				
				getViewModel().removeIngredients(orderItem);
								
				removeInactiveItems();
				
				if (orderItems.size() == 1) {
					splitTabBar.setVisibility(View.GONE);
					collapseToSingleItem();
					
					selectedTab = 0;
					
					showSummaryFragment(0);

				}
				else {
					splitNavigationBar.setAmount(orderItems.size(), false);
					setupSplitTabs();
					splitTabBar.setSelection(0);
					
					changeRootToBiggest();
				}
				
				initializePizzaSizeSelectionBar();
			}
			else {
				// When no tab matches, nothing is changed.
				Log.e(getClass().getSimpleName(), "Could not find pizza to remove - this should NOT happen. Taking no action.");
			}
			
		}
		
		public int getSelectedSplitTab() {
			return splitTabBar.getSelectedTab();
		}

		/**
		 * Selects the index of the root's size in the sorted list, or 0 when the size is not
		 * found.
		 */
		public void initializePizzaSizeSelectionBar() {
			pizzaSizeSelectionBar.initialize(this);

			List<MealSize> sizes = getRootOrderItem().getItem().getSortedSizes(true);
			int selectedSize = 0;

			for (int i = 0; i < sizes.size(); i++) {
				if (sizes.get(i).equals(getRootOrderItem().getMealSize())) {
					selectedSize = i;
					break;
				}
			}
			
			pizzaSizeSelectionBar.setSelection(selectedSize);
		}

		/**
		 * With no split the item in tab 0 acts as the root, so callers treat plain and mixed
		 * pizzas alike.
		 */
		public OrderItem getRootOrderItem() {
			return rootItem != null ? rootItem : (OrderItem) orderItems.get(0);
		}

		/**
		 * A caller with no action, or with set-member customization, gets the root item passed as
		 * a bean under bundle_order_item_id, together with the recommendation source. Normal or
		 * fromRecommendation sources also broadcast an order update and show a toast, and
		 * deliveryMode adds the delivery action. Any other action finishes with no data.
		 */
		public void finishWithOkResult() {
			if (getIntent().getAction() == null || getIntent().getAction().equals("pizza_set_member_customization")) {
				Bundle result = new Bundle();
				prepareBeanToPass(result, getRootOrderItem(), "bundle_order_item_id", PBLCommunicationUtils.getPassOrderItemKey(getRootOrderItem().getId()));
				
				RecommendationSource recommendation = (RecommendationSource)getIntent().getSerializableExtra("bundle_recommendation");
				result.putSerializable("bundle_recommendation", recommendation);
				if (recommendation == RecommendationSource.normal || recommendation == RecommendationSource.fromRecommendation) {
					Intent updateIntent = new Intent();
					updateIntent.setAction("action_update_order");
					sendBroadcast(updateIntent);
					
					showToast(getString(R.string.recommendations_item_added), 0);			
				}
				
				
				if (deliveryMode) {
					finishWithResult(RESULT_OK, "action_delivery", result);
				}
				else {
					finishWithResult(RESULT_OK, null, result);
				}
			}
			else {
				finishWithResult(RESULT_OK, null, null);
			}
			
		}
		
		/**
		 * A split of 3 with only two filled tabs shows a toast and returns false.
		 */
		public final boolean isAmountMatchingItems() {
			
			if (splitNavigationBar.getAmount() != orderItems.size()) {
				showToast(getString(R.string.pizza_not_selected), 2);
				return false;
			}
			
			return true;
		}

		/**
		 * More than one tab counts as mixed, whether or not rootItem is set.
		 */
		@Override
		public boolean isMixedPizza() {
			return orderItems.size() > 1;
		}

		/**
		 * The pizza list replaces the ingredient adapter on the shared list with its first group
		 * opened; in isTm mode the chooser is shown at once.
		 */
		@Override
		public void onPizzasLoaded(List<Item> pizzas) {
			PizzaSelectionListAdapter adapter = new PizzaSelectionListAdapter(this, pizzas, ingredientsList);
			this.adapter = adapter;
			ingredientsList.setAdapter(adapter);
			ingredientsList.expandGroup(0);
			
			loading = false;
			hideProgressLayout();
			
			if (isTm()) showIngredients();
		}
		
		@Override
		public void onResume() {
			super.onResume();

			if(getApp().getCurrentLocation() != null){
				// Re-read on each resume so a change to the location setting takes effect on the
				// next price computation.
				averagePizzaPrice = getApp().getCurrentLocation().isAveragePizzaPrice();
			}

		}

		/**
		 * Closes the screen when its order is removed by a sync.
		 */
		@Override
		public void reloadContent(String action, Order order) {
			if("action_sync_remove_order".equals(action)){
				finish();
			}
		}

		/**
		 * An empty tab keeps its progress overlay until a pizza is chosen for it.
		 */
		@Override
		public void onSummaryFragmentLoaded(PizzaSummaryFragment summary) {
			OrderItem orderItem = (OrderItem) orderItems.get(summary.getTab());

			if (orderItem == null) {
				summary.showProgressLayout(null);
			}else {
				summary.hideProgressLayout();
			}

		}

		/**
		 * The root item is passed as a bean under the same key that restoreOrderItem reads, along
		 * with the tab, set-member and edit flags that the saved-state branch of onCreate reads
		 * back.
		 */
		@Override
		public void onSaveInstanceState(@NonNull Bundle outState) {
			
			prepareBeanToPass(outState, getRootOrderItem(), "bundle_order_item_id", PBLCommunicationUtils.getPassOrderItemKey(getRootOrderItem().getId()));
			
			outState.putInt(BUNDLE_CURRENT_PIZZA_TAB, selectedTab);
			outState.putBoolean("bundle_is_set_memeber", setMemberMode);
			outState.putBoolean("bundle_is_edit_mode", editMode);
			
			super.onSaveInstanceState(outState);
		}

		/**
		 * Swaps the summary for the ingredient choice layout; back or showMainFragment swaps them
		 * back.
		 */
		public void showIngredients() {
			ingredientsShown = true;
			findViewById(R.id.summary_container).setVisibility(View.GONE);
			findViewById(R.id.choice_layout).setVisibility(View.VISIBLE);
		}
		
		public void showMainFragment() {
			ingredientsShown = false;
			findViewById(R.id.summary_container).setVisibility(View.VISIBLE);
			findViewById(R.id.choice_layout).setVisibility(View.GONE);
		}
		
		/**
		 * A touch outside the window is treated as OK, with the same validation and result.
		 */
		@Override 
		public boolean onTouchEvent(MotionEvent event){
		    int action = event.getAction();
		    if(action==MotionEvent.ACTION_OUTSIDE) {
		    	onOkClicked();
		    	return true;
		    }
		    return super.onTouchEvent(event);
		}

		/**
		 * ViewModelProvider returns the same PizzaViewModel for this activity on every call, so
		 * the ingredient groups stored through it persist between calls and across configuration
		 * changes.
		 */
		@Override
		public PizzaViewModel getViewModel() {
			return new ViewModelProvider(this).get(PizzaViewModel.class);
		}
}
