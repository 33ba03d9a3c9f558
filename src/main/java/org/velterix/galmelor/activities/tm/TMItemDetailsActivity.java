/*
 * Shows one order item in a ViewPager2 of detail fragments driven by a bottom navigation bar, and
 * handles leaving the screen. Leaving can remove the item, lower its quantity, ask for a refund
 * reason, or ask for lock-pattern authorization first. onCreate resolves the item from intent
 * extras, records its starting quantity and computes maxSplitQuantity; setupTabs then builds the
 * pages. Most exits end in finishWithOkResult, which marks changes and calls packDataToReturn.
 * That call either returns a Bundle for an immediate result or starts a SplitOrderItemTask, whose
 * callback onOrderItemSplit finishes later. The fragments' static instance fields are shared state
 * that onDestroy clears.
 */
package org.velterix.galmelor.activities.tm;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.luseen.luseenbottomnavigation.BottomNavigation.BottomNavigationView;
import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.RefundSettings;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.interfaces.ItemDetailsInterface;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLLog;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.AbstractOrderItemPopupActivity;
import org.velterix.galmelor.activities.viewmodels.TMItemDetailsViewModel;
import org.velterix.galmelor.adapters.tm.TMPagerAdapter;
import org.velterix.galmelor.enums.ItemChangePriceType;
import org.velterix.galmelor.fragments.dialogs.NotEnoughIngredientsDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RefundDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RefundOrderItemDialogFragment;
import org.velterix.galmelor.fragments.terminal.orderItem.CustomizeOrderItemIngredientsFragment;
import org.velterix.galmelor.fragments.tm.itemdetails.TMItemDetailsDescriptionFragment;
import org.velterix.galmelor.fragments.tm.itemdetails.TMItemDetailsDiscountsFragment;
import org.velterix.galmelor.fragments.tm.itemdetails.TMItemDetailsIngredientsFragment;
import org.velterix.galmelor.fragments.tm.itemdetails.TMItemDetailsNoteFragment;
import org.velterix.galmelor.fragments.tm.itemdetails.TMItemDetailsOptionsFragment;
import org.velterix.galmelor.interfaces.OnAssignTimeItem;
import org.velterix.galmelor.interfaces.OnItemPriceChangeListener;
import org.velterix.galmelor.interfaces.OnRefundOrderItemNoteListener;
import org.velterix.galmelor.interfaces.OnRemoveOrderItemListener;
import org.velterix.galmelor.tasks.SplitOrderItemTask;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardAddPointsAsyncTask;
import org.velterix.galmelor.utils.PBDbUtils;
import org.welroria.generated.OrderItemTableWelroRia;

/**
 * Implements the listener interfaces so that dialogs, lock-pattern results, the split task and
 * price or time-code events all call back into this activity, which then decides how to close.
 */
public class TMItemDetailsActivity extends AbstractOrderItemPopupActivity implements OnRefundOrderItemNoteListener, ItemDetailsInterface, SplitOrderItemTask.OnSplitOrderItemTaskListener, OnAssignTimeItem , OnRemoveOrderItemListener, OnItemPriceChangeListener,
        NotEnoughIngredientsDialogFragment.OnNotEnoughIngredientsDialogFragmentListener {

    @BindView(R.id.item_name)
    TextView nameLabel;
    @BindView(R.id.item_size)
    TextView sizeLabel;
    @BindView(R.id.tabs)
    BottomNavigationView tabLayout;
    @BindView(R.id.viewpager)
    ViewPager2 viewPager;

    /**
     * The item being edited, looked up in the current order in onCreate; if that lookup gives
     * null, the activity finishes at once.
     */
    public OrderItem orderItem;
    public TMPagerAdapter pagerAdapter;

    public TMItemDetailsOptionsFragment optionsFragment;
    public TMItemDetailsNoteFragment noteFragment;
    public TMItemDetailsIngredientsFragment ingredientsFragment;
    public TMItemDetailsDiscountsFragment discountsFragment;
    public TMItemDetailsDescriptionFragment descriptionFragment;

    /**
     * The smaller of the stored quantity and the in-memory quantity, for example stored 5 and
     * current 3 gives 3; stays 0 when the query finds no row. onBackPressed compares against it to
     * tell whether the quantity was lowered.
     */
    public double maxSplitQuantity = 0;
    public User currentCashier = null;
    /**
     * Read from the "bundle_is_set_memeber" extra; for set members the remove button is hidden and
     * the discounts tab is left out.
     */
    public boolean setMember;
    /**
     * Both tasks are kept in fields so onDestroy can unsubscribe them before the activity goes
     * away.
     */
    public SplitOrderItemTask splitOrderItemTask;
    public LoyaltyCardAddPointsAsyncTask loyaltyCardAddPointsTask;

    @OnClick(R.id.navigation_back)
    public void onBackIconClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // When an ingredients page exists, its groups fail validation and the quantity is not
        // zero, the user must confirm first; confirming reaches onNotEnoughIngredientsConfirmed,
        // which finishes with an OK result.
        if (TMItemDetailsIngredientsFragment.instance != null &&
                (TMItemDetailsIngredientsFragment.instance == null || !PBLUtils.validateIngredientsNumber(this,TMItemDetailsIngredientsFragment.instance.getGroups(), orderItem)) && orderItem.getQuantity() != 0){
            showDialogFragment(new NotEnoughIngredientsDialogFragment(),null);
            return ;
        }
        // Whether the row is already stored decides which permission applies: "destroy" for stored
        // items, "remove_position_before_persist" for unsaved ones.
        final boolean beanPersisted = PBLDbUtils.isBeanPersisted("order_items", getOrderItem());
        // A quantity of zero means the user wants the whole item removed.
        if (orderItem.getQuantity() == 0) {
            // Silent removal only when the kitchen was never notified, the item is unsaved, it is
            // not the order's only item, no payments exist and no permission is required.
            if (getOrderItem().getKitchenNotifiedAt() == null && beanPersisted == false && getCurrentOrder().getOrderItems(true).size() != 1 && getCurrentOrder().consistPayments() == false
                    && shouldAskForPermission("remove_position_before_persist", "Order", getOrderItem().getItemName()) == false) {
                PBDbUtils.removeOrderItem(getCurrentOrder(), getOrderItem(), currentCashier, this);
                getIntent().setAction("action_remove_order_item");
                finishWithOkResult();
            } else {
                // Stored items may need a refund reason; the dialog reports back through
                // onRefundNoteAdded.
                if(beanPersisted && RefundSettings.askForReasonRejectOrder() ) {
                    RefundOrderItemDialogFragment refundOrderItemDialogFragment = RefundOrderItemDialogFragment.newInstance(getCurrentOrder(), getOrderItem(), this, getCurrentOrder().getUser());
                    refundOrderItemDialogFragment.show(getSupportFragmentManager(), RefundDialogFragment.class.getSimpleName());
                }
                else if(beanPersisted == false && shouldAskForPermission("remove_position_before_persist", "Order", getOrderItem().getItemName())) {
                    // A successful pattern goes to handleUserRemovesItem, which removes with the
                    // authorizing user; a failure goes to handleUserRemovesItemFailure, which
                    // drops any refund note.
                    openActivityForResult(LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_remove_item), null,"remove_position_before_persist", "Order",
                            getOrderItem().getItemName()), LockPatternActivity.class, this::handleUserRemovesItem, this::handleUserRemovesItemFailure);
                }
                else if(beanPersisted && shouldAskForPermission("destroy", "OrderItem", getOrderItem().getItemName())) {
                    openActivityForResult(LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_remove_item), null,"destroy", "OrderItem", getOrderItem().getItemName()), LockPatternActivity.class, this::handleUserRemovesItem, this::handleUserRemovesItemFailure);
                } else {
                    PBDbUtils.removeOrderItem(getCurrentOrder(), getOrderItem(), currentCashier, this);
                    getIntent().setAction("action_remove_order_item");
                    finishWithOkResult();
                }
            }
        } else if (orderItem.getQuantity() >= maxSplitQuantity || orderItem.isWeighable() || orderItem.isLateWeighted()){
            removeOrderItemQuantity(currentCashier);
            finishWithOkResult();
        }else {
            // The quantity was lowered, so a stored item needs "destroy" authorization;
            // handleItemQuantityDecrease then records the removed quantity under the authorizing
            // user.
            if (shouldAskForPermission("destroy", "OrderItem", getOrderItem().getItemName()) && beanPersisted ){
                openActivityForResult(LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_remove_item), null, "destroy", "OrderItem", getOrderItem().getItemName()), LockPatternActivity.class, this::handleItemQuantityDecrease);
            }else  if(orderItem.getQuantity() < maxSplitQuantity && orderItem.isWeighable() == false &&
                    orderItem.isLateWeighted() == false &&shouldAskForPermission("remove_position_before_persist", "OrderItem", getOrderItem().getItemName())&& beanPersisted == false) {
                openActivityForResult(LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_remove_item), null,"remove_position_before_persist", "OrderItem", getOrderItem().getItemName()), LockPatternActivity.class, this::handleItemQuantityDecrease);
            }else{
                // Neither permission is required, so the lowered quantity is recorded under the
                // current cashier.
                removeOrderItemQuantity(currentCashier);
                finishWithOkResult();
            }
        }
    }

    @OnClick(R.id.button_remove_orderitem)
    public void onRemoveOrderItemClicked() {
        // The order-value check runs before anything else, so a refused delete never opens any
        // dialog.
        if (!CalcHelper.canOrderItemBeDeleted(getCurrentOrder(), getOrderItem())) {
            showToast(R.string.bistro_error_order_value_item, 2);
            return;
        }

        if (getCurrentOrder() != null && getCurrentOrder().getOrderItems(true) != null) {
            // Orders with payments can't lose items here.
            if (getCurrentOrder().consistPayments()) {
                showToast(R.string.bistro_error_order_payment_incomplete, 2);
                return;
            }
            final boolean beanPersisted = PBLDbUtils.isBeanPersisted("order_items", orderItem);
            // This is the same silent-removal condition as in onBackPressed, but the order's user
            // is recorded instead of the cashier, and onBackPressed then decides how the activity
            // closes.
            if (getOrderItem().getKitchenNotifiedAt() == null && beanPersisted == false && getCurrentOrder().getOrderItems(true).size() != 1 && getCurrentOrder().consistPayments() == false
                    && shouldAskForPermission("remove_position_before_persist", "Order", getOrderItem().getItemName()) == false) {
                PBDbUtils.removeOrderItem(getCurrentOrder(), getOrderItem(), getCurrentOrder().getUser(), this);
                getIntent().setAction("action_remove_order_item");
                onBackPressed();
            } else {
                // Unlike onBackPressed, the refund reason is asked for whether or not the item is
                // stored.
                if (RefundSettings.askForReasonRejectOrder()) {
                    RefundOrderItemDialogFragment refundOrderItemDialogFragment = RefundOrderItemDialogFragment.newInstance(getCurrentOrder(), getOrderItem(), this, getCurrentOrder().getUser());
                    refundOrderItemDialogFragment.show(getSupportFragmentManager(), RefundDialogFragment.class.getSimpleName());
                } else if (beanPersisted == false && shouldAskForPermission("remove_position_before_persist", "Order", getOrderItem().getItemName())) {
                    openActivityForResult(LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_remove_item), null, "remove_position_before_persist", "Order", getOrderItem().getItemName()), LockPatternActivity.class, this::handleUserRemovesItem, this::handleUserRemovesItemFailure);
                } else if (beanPersisted && shouldAskForPermission("destroy", "OrderItem", getOrderItem().getItemName())) {
                    openActivityForResult(LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_remove_item), null, "destroy", "OrderItem", getOrderItem().getItemName()), LockPatternActivity.class, this::handleUserRemovesItem, this::handleUserRemovesItemFailure);
                } else {
                    PBDbUtils.removeOrderItem(getCurrentOrder(), getOrderItem(), getCurrentOrder().getUser(), this);
                    getIntent().setAction("action_remove_order_item");
                    onBackPressed();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tm_item_details);
        ButterKnife.bind(this);

        // Listens for weight and sync-removal broadcasts; the receiver is registered as not
        // exported, so only this app's broadcasts reach it.
        if (orderReceiver != null) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_weight");
            intentFilter.addAction("action_sync_remove_order");

            ContextCompat.registerReceiver(this, orderReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        currentCashier = getCurrentCashier();
        setMember = getIntent().getBooleanExtra("bundle_is_set_memeber", false);
        // The set-member flag is passed along because set members are looked up differently from
        // top-level items.
        orderItem = getCurrentOrder().getOrderItem(getIntent().getStringExtra("bundle_order_item_id"), setMember);
        if (orderItem == null) {
            PBLLog.e(this, "No orderItem object under BUNDLE_ORDER_ITEM extra, finishing activity");
            finish();
            return;
        }
        getIntent().getBooleanExtra("bundle_force_picking_ingredients", false);
        // Loads the stored row for this item id so the saved quantity can bound how far the
        // quantity may be lowered without permission.
        final List<OrderItem> orderItems = OrderItemTableWelroRia.getOrderItemForSplitActivity("id=\"" + orderItem.getId() + "\"", null, 1, 0);
        if(orderItems != null && orderItems.isEmpty() == false) {
            maxSplitQuantity = orderItems.get(0).getQuantity();
            if(orderItem.getQuantity() < maxSplitQuantity) {
                maxSplitQuantity = orderItem.getQuantity();
            }
        }
        // Recorded only on first creation, so a recreated activity keeps the original quantity
        // that finishWithOkResult compares against.
        if (savedInstanceState == null) {
            orderItem.setPreviousValue(orderItem.getQuantity());
        }
        ((TextView) findViewById(R.id.navigation_title)).setText(getString(R.string.tm_item_details_title));
        nameLabel.setText(getOrderItem().getItemName());

        if (orderItem.isTimeItem()) {
            sizeLabel.setVisibility(View.GONE);
        } else {
            sizeLabel.setText(getOrderItem().getItemSizeName());
        }
        // Fresh fragment objects are made on each creation; setupTabs decides which of them the
        // adapter receives.
        optionsFragment = new TMItemDetailsOptionsFragment();
        noteFragment = new TMItemDetailsNoteFragment();
        discountsFragment = new TMItemDetailsDiscountsFragment();
        ingredientsFragment = new TMItemDetailsIngredientsFragment();
        descriptionFragment = new TMItemDetailsDescriptionFragment();
        pagerAdapter = new TMPagerAdapter(this);
        setupTabs();

        // Keeps the bottom bar in step when the user swipes between pages.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(position);
            }
        });
        viewPager.setCurrentItem(0);
        tabLayout.selectTab(0);
    }

    /**
     * amountOfTabs sizes the color and icon arrays and is meant to equal the number of fragments
     * added below. For example, a plain item with the ingredients module gets options, note,
     * discounts, ingredients and description, so 5; a loyalty-points or deposit item gets options,
     * note and description, so 3.
     */
    public final void setupTabs() {
        final boolean isIngredientModule = PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients, getApp().getCurrentLocation());
        final boolean hasLoyaltyPointsDiscountOnLoyaltyCard = getOrderItem().hasLoyaltyCardPointsDiscount();
        final boolean isOrderItemDeposit = getOrderItem().isRefundableDeposit()
                || getOrderItem().isPackage();
        // number of tabs depends on which of the optional pages are shown below
        int amountOfTabs;
        // Set members get no discounts page; the ingredients module decides between 4 and 3 pages.
        if (setMember) {
            amountOfTabs = 4;
            findViewById(R.id.button_remove_orderitem).setVisibility(View.GONE);
            if(isIngredientModule == false) {
                amountOfTabs = 3;
            }
        } else if (hasLoyaltyPointsDiscountOnLoyaltyCard || isOrderItemDeposit || getOrderItem().isSet() || getOrderItem().isMixedPizza()) {
            amountOfTabs = 3;
        } else {
            amountOfTabs = 4;
            if (isIngredientModule) {
                amountOfTabs = 5;
            }
        }
        int[] tabColors = new int[amountOfTabs];
        int[] tabIcons = new int[amountOfTabs];
        int tabCounter = 0;
        // Delivery items get only the note and description pages, so both arrays are replaced with
        // two slots.
        if (getOrderItem().isDelivery()) {
            tabColors = new int[2];
            tabIcons = new int[2];
            pagerAdapter.addFragment(noteFragment);
            tabColors[tabCounter] = ContextCompat.getColor(getApp(), R.color.tm_bottom_navigation_background);
            tabIcons[tabCounter++] = R.drawable.tm_item_note;
        } else {
            pagerAdapter.addFragment(optionsFragment);
            tabColors[tabCounter] = ContextCompat.getColor(getApp(), R.color.tm_bottom_navigation_background);
            tabIcons[tabCounter++] = R.drawable.tm_item_options;

            // Sets and mixed pizzas have no note page.
            if (!getOrderItem().isSet() && !getOrderItem().isMixedPizza()) {
                pagerAdapter.addFragment(noteFragment);
                tabColors[tabCounter] = ContextCompat.getColor(getApp(), R.color.tm_bottom_navigation_background);
                tabIcons[tabCounter++] = R.drawable.tm_item_note;
            }
            if (!setMember && !hasLoyaltyPointsDiscountOnLoyaltyCard && !isOrderItemDeposit) {
                pagerAdapter.addFragment(discountsFragment);
                tabColors[tabCounter] = ContextCompat.getColor(getApp(), R.color.tm_bottom_navigation_background);
                tabIcons[tabCounter++] = R.drawable.tm_item_discount;
            }
            // The ingredients page needs the module enabled and is skipped for sets, mixed pizzas,
            // loyalty-points discounts and deposits or packages.
            if (!getOrderItem().isSet() && !getOrderItem().isMixedPizza() && isIngredientModule && !hasLoyaltyPointsDiscountOnLoyaltyCard
                    && !isOrderItemDeposit) {
                pagerAdapter.addFragment(ingredientsFragment);
                tabColors[tabCounter] = ContextCompat.getColor(getApp(), R.color.tm_bottom_navigation_background);
                tabIcons[tabCounter++] = R.drawable.tm_item_ingredients;
            }
        }
        // Description is always the last page; tabCounter is not advanced because nothing follows
        // it.
        pagerAdapter.addFragment(descriptionFragment);
        tabColors[tabCounter] = ContextCompat.getColor(getApp(), R.color.tm_bottom_navigation_background);
        tabIcons[tabCounter] = R.drawable.tm_item_description;
        viewPager.setAdapter(pagerAdapter);
        // Colors and icons are matched to pages by index, so their order must follow the order of
        // addFragment calls.
        tabLayout.setUpWithViewPager(viewPager, tabColors, tabIcons);
    }

    @Override
    public void onDestroy() {
        // Clears the static fragment references so onBackPressed, packDataToReturn and the
        // callbacks of a later instance don't act on fragments from this one.
        TMItemDetailsIngredientsFragment.instance = null;
        TMItemDetailsOptionsFragment.instance = null;
        if (splitOrderItemTask != null) {
            splitOrderItemTask.unsubscribe();
        }
        if (loyaltyCardAddPointsTask != null) {
            loyaltyCardAddPointsTask.unsubscribe();
        }
        super.onDestroy();

        unregisterReceiver(orderReceiver);
    }

    /**
     * Device results are ignored on this screen.
     */
    @Override
    public void onDeviceResult(String deviceClass, Intent deviceData) {}

    /**
     * Payment changes are ignored on this screen.
     */
    @Override
    public void onChange(boolean gotPayment) {}

    @Override
    public OrderItem getOrderItem() {
        return orderItem;
    }

    @Override
    public TMItemDetailsViewModel getViewModel() {
        // ViewModelProvider scopes the model to this activity, so repeated calls return the same
        // TMItemDetailsViewModel.
        return new ViewModelProvider(this).get(TMItemDetailsViewModel.class);
    }

    /**
     * Returns null while a split is running so finishWithOkResult does not finish;
     * onOrderItemSplit finishes once the task reports back.
     */
    @Override
    public Bundle packDataToReturn() {
        if (TMItemDetailsOptionsFragment.instance != null) {
            final int splitQuantity = TMItemDetailsOptionsFragment.instance.getSplitQuantity();
            // Splitting needs at least 2; with 0 or 1 the item stays whole and a result bundle is
            // built at once.
            if (splitQuantity > 1) {
                splitOrderItemTask = new SplitOrderItemTask(getApp(), getCurrentOrder(), orderItem, splitQuantity, getCurrentCashier());
                splitOrderItemTask.subscribe(this);
            } else {
                final Bundle data = new Bundle();

                // The order is packed only when an action is set and it is not
                // "action_customize_order_item_only"; a null action returns an empty bundle.
                if (getIntent().getAction() != null && !getIntent().getAction().equals("action_customize_order_item_only")) {
                    prepareCurrentOrderToPass(data);
                }

                return data;
            }
        } else {
            // Without an options page there is no split quantity, so the current order is always
            // packed.
            final Bundle data = new Bundle();
            prepareCurrentOrderToPass(data);
            return data;
        }
        return null;
    }

    @Override
    public void reloadContent(String intentAction, Order bistroOrderSyncedBack) {
        // Another device removed the order, so this screen closes.
        if ("action_sync_remove_order".equals(intentAction)) {
            finish();
        }
    }

    /**
     * Marks the item for a full push when its quantity differs from the one recorded in onCreate,
     * then resets the recorded value to 0. When the inherited change flag is set and the place
     * moved, it resets the kitchen receipt for the previous place.
     */
    public void finishWithOkResult() {
        if (orderItem.getQuantity() != orderItem.getPreviousValue()) {
            orderItem.setPushType(PushType.full_with_progress_status);
        }
        orderItem.setPreviousValue(0);
        if (change) {
            if (orderItem.getPreviousPlace() != null && orderItem.getPlace() != orderItem.getPreviousPlace()) {
                if (orderItem.isKitchenNotified(getCurrentOrder(), null)) {
                    orderItem.setKitchenStatus(orderItem.getPreviousPlace().toString(), ReceiptStatus.not_printed,
                            getApp(), PBLDateUtils.getDate());
                }
            } else {//no need to print on kitchen again
                // Place is unchanged, so the previous place is cleared and nothing is sent to the
                // kitchen again.
                orderItem.setPreviousPlace(null);
            }
        }
        final Bundle data = packDataToReturn();
        // A null bundle means a split task took over and will finish the activity itself.
        if (data != null) {
            finishWithResult(RESULT_OK, getIntent().getAction(), data);
        }
    }

    public void setOrderItem(OrderItem orderItem) {
        this.orderItem = orderItem;
    }

    @Override
    public void onRefundNoteAdded(Order order, Note note) {
        // A null note means no reason was given, so the item stays and the screen stays open.
        if(note != null) {
            note.persistWithTime(PBLDateUtils.getDate());
            PBDbUtils.removeOrderItem(getCurrentOrder(), getOrderItem(), note.getUser(), this);
            getIntent().setAction("action_remove_order_item");
            finishWithOkResult();
        }
    }

    @Override
    public boolean isSetMember() {
        return setMember;
    }

    @Override
    public void onNotEnoughIngredientsConfirmed() {
        finishWithOkResult();
    }

    /**
     * Passes both the current cashier and the user who authorized the change, with
     * maxSplitQuantity as the bound the quantity was lowered from.
     */
    private void removeOrderItemQuantity(User currentUser) {
        getCurrentOrder().generateRemovedQuantityOrderItem(getApp(), currentCashier, currentUser, getOrderItem(), maxSplitQuantity);

        // Refreshes the customize-ingredients page only if it is attached, so its displayed
        // quantities follow the change.
        if (CustomizeOrderItemIngredientsFragment.instance != null && CustomizeOrderItemIngredientsFragment.instance.isAdded()) {
            CustomizeOrderItemIngredientsFragment.instance.refresh();
        }
    }

    @Override
    public void handleItemQuantityDecrease(Intent data) {
        // Acts only when the lock-pattern screen returned a result intent carrying the authorizing
        // user.
        if(data != null) {
            removeOrderItemQuantity((User) data.getSerializableExtra("user"));
            finishWithOkResult();
        }
    }

    @Override
    public void handleUserRemovesItem(Intent data) {
        if(data != null) {
            final User user = (User)data.getSerializableExtra("user");
            // A refund note already attached to the item is stored with the current time before
            // the item is removed.
            final Note refundNote = getOrderItem().getRefundNote();
            if(refundNote != null) {
                refundNote.persistWithTime(PBLDateUtils.getDate());
            }
            PBDbUtils.removeOrderItem(getCurrentOrder(), getOrderItem(), user, this);
            getIntent().setAction("action_remove_order_item");
            finishWithOkResult();
        }
    }

    @Override
    public void handleUserRemovesItemFailure(final Intent data) {
        // The authorization failed, so the pending refund note is dropped and the item stays.
        getOrderItem().setRefundNote(null);
    }

    @Override
    public void logCashierDirectly(Intent data) {
        if(data != null) {
            final User user = (User)data.getSerializableExtra("user");
        }
    }

    @Override
    public boolean assignTimeItem(String code) {
        // Only time items take a code; false tells the caller nothing was assigned. The order's
        // clearAssignedCode runs before the code is set on this item, and the options page is told
        // so it can update.
        if (getOrderItem().isTimeItem()) {
            getCurrentOrder().clearAssignedCode(code);
            getOrderItem().setAssignedCode(code);
            if (TMItemDetailsOptionsFragment.instance != null) {
                TMItemDetailsOptionsFragment.instance.onChangeCodeClicked();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onOrderItemSplit(SplitOrderItemTask.SplitOrderResult result, Order persistedOrder, OrderItem orderItem) {
        // On success the persisted order replaces the current one before packing, unless the
        // action is customize-only. Pizza set quantities are updated and the activity finishes.
        if (result == SplitOrderItemTask.SplitOrderResult.Success) {
            final Bundle data = new Bundle();

            if (getIntent().getAction() != null && !getIntent().getAction().equals("action_customize_order_item_only")) {
                setCurrentOrder(persistedOrder);
                prepareCurrentOrderToPass(data);
            }

            persistedOrder.updatePizzaSetQuantities();

            showToast(R.string.order_item_updated, 0);

            finishWithResult(RESULT_OK, getIntent().getAction(), data);
        } else if (result == SplitOrderItemTask.SplitOrderResult.BadAmount) {
            showToast(R.string.bistro_error_split_order_item, 2);
        }
    }

    @Override
    public void setLoyaltyCardAddPointsAsyncTask(LoyaltyCardAddPointsAsyncTask loyaltyCardAddPointsAsyncTask) {
        // Kept so onDestroy can unsubscribe the loyalty task.
        this.loyaltyCardAddPointsTask = loyaltyCardAddPointsAsyncTask;
    }

    @Override
    public void onItemPriceChanged(ItemChangePriceType type, double priceValue) {
        if(TMItemDetailsOptionsFragment.instance != null) {
            // Price changes are forwarded only when the options page exists.
            TMItemDetailsOptionsFragment.instance.onItemPriceChanged(type, priceValue);
        }
    }

    @Override
    public void onRemoveOrderByOrderItem() {
        // Logs out through the main terminal activity if one is running; otherwise nothing
        // happens.
        final TMMainActivity tmMainActivity = getApp().getBistroActivity(TMMainActivity.class);
        if(tmMainActivity != null) {
            tmMainActivity.autoLogout();
        }
    }
}
