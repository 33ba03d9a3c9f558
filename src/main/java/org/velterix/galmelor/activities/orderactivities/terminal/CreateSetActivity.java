/*
 * Shows a popup where the user builds a set item by picking one option from each of its groups,
 * and stores each choice as a set member of setItem. onCreate loads setItem, then fills the
 * parallel lists groups and itemsByGroup either from the database (edit mode) or from beans passed
 * by the caller or by saved state. It preselects single-option groups before the adapter is
 * attached. Each tap goes through childClickListener to selectItem, which retires the group's
 * previous choice and calls addSetMember. Back, the close button and touches outside the window
 * all end in finishWithOkResult, which returns OK once every group has a choice.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.ItemSetGroup;
import com.galmelor.poslib.db.beans.ItemSetGroupItem;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.CreateSetViewModel;
import org.velterix.galmelor.adapters.CreateSetAdapter;
import org.velterix.galmelor.enums.RecommendationSource;

/**
 * The adapter reads its data back through getGroups, getItems and getOrderItem, so those three
 * must agree with the list positions the click listener uses.
 */
public class CreateSetActivity extends BaseOrderActivity implements CreateSetAdapter.OnCreateSetAdapterListener {

    @BindView(R.id.name_label)
    TextView nameLabel;
    @BindView(R.id.list_view)
    ExpandableListView listView;

    public OrderItem setItem;
    public List<ItemSetGroup> groups;
    /**
     * Index i holds the selectable options of groups.get(i); the click listener, getItems and
     * expandAllGroups all rely on the two lists being the same length and in the same order.
     */
    public List<List<ItemSetGroupItem>> itemsByGroup;
    /**
     * Taken from the intent with true as the default, so an intent without the extra opens in edit
     * mode.
     */
    public boolean editMode;
    public CreateSetAdapter adapter;

    /**
     * The group position indexes itemsByGroup, so the option list passed to selectItem is always
     * the one the tapped row belongs to. Returning true marks the click as consumed, and the
     * adapter refresh redraws which options are now selected.
     */
    public final ExpandableListView.OnChildClickListener childClickListener = (expandableListView, view, groupPosition, childPosition, id) -> {
        final ItemSetGroupItem setGroupItem = itemsByGroup.get(groupPosition).get(childPosition);
        selectItem(setGroupItem, itemsByGroup.get(groupPosition));

        adapter.notifyDataSetChanged();
        return true;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both flags are set before super.onCreate. Not-touch-modal lets touches outside the popup
        // pass to the windows behind it, and watch-outside makes those touches reach onTouchEvent
        // as ACTION_OUTSIDE.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        super.onCreate(savedInstanceState);
        if (isTm()) {
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            getWindow().setBackgroundDrawable(colorDrawable);
            setContentView(org.velterix.galmelor.R.layout.activity_tm_create_set);
            setTheme(R.style.AppActivityTMTheme);
        } else {
            setContentView(R.layout.activity_create_set);
        }
        ButterKnife.bind(this);
        updateDialogSize();

        // Listens for the order-removal broadcast. reloadContent closes the popup when that action
        // arrives, so it never edits an order that has been removed.
        if (orderReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_sync_remove_order");
            ContextCompat.registerReceiver(this, orderReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
        }


        // A null bundle means a fresh start: the set and its options come from the intent.
        // Otherwise they are restored from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            if (getCurrentOrder() == null) {
                startNewOrder();
            }
            // Requires intent extras that carry this key. Otherwise getExtras() returns null and
            // this line throws.
            setItem = (OrderItem) getApp().getPassableBean(getIntent().getExtras().getString("bundle_itemset_order_item"));
            editMode = getIntent().getBooleanExtra("bundle_is_edit_mode", true);

            if (editMode) {
                // In edit mode the groups are reread from the database for the set's item set. An
                // item set with no groups is treated as an outdated menu: the popup shows a toast
                // and closes before anything else is built.
                groups = PBLDbUtils.getItemSetGroups(setItem.getItemSet());
                itemsByGroup = new ArrayList<>();
                if (groups.isEmpty()) {
                    showToast(R.string.bistro_error_menu_outdated, 2);
                    finish();
                    return;
                }
                for (ItemSetGroup group : groups) {
                    itemsByGroup.add(PBLDbUtils.getItemsInItemSetGroup(group));
                }
            } else {
                // When not editing, the caller has already resolved the groups and their option
                // lists and passes them as beans.
                groups = (List<ItemSetGroup>) getApp().getPassableBean(getIntent().getExtras().getString("bundle_itemset_order_item_group"));
                itemsByGroup = (List<List<ItemSetGroupItem>>) getApp().getPassableBean(getIntent().getExtras().getString("bundle_itemset_order_item_list_items"));
            }
        } else {
            editMode = getIntent().getBooleanExtra("bundle_is_edit_mode", true);
            setItem = (OrderItem) getApp().getPassableBean(savedInstanceState.getString("bundle_order_item_id"));
            groups = (List<ItemSetGroup>) getApp().getPassableBean(savedInstanceState.getString("bundle_itemset_order_item_group"));
            itemsByGroup = (List<List<ItemSetGroupItem>>) getApp().getPassableBean(savedInstanceState.getString("bundle_itemset_order_item_list_items"));
        }

        // A missing set item, whether from the intent or from saved state, aborts the same way as
        // an outdated menu.
        if (setItem == null) {
            showToast(R.string.bistro_error_menu_outdated, 2);
            finish();
            return;
        }


        // Preselection runs before the adapter is created, so the first layout already shows the
        // automatic choices.
        applyDefaultSelections();

        adapter = new CreateSetAdapter(this, this, isTm());
        listView.setOnChildClickListener(childClickListener);
        listView.setAdapter(adapter);

        nameLabel.setText(getOrderItem().getItemSet().getName());

        expandAllGroups();
        // Clears the shared record of handled outside-touch times, so times recorded by earlier
        // popups are not carried into this one.
        ItemRecommendationsActivity.handledMotionEvents.clear();

    }

    /**
     * In the TM layout the width is 80% of the screen and the height wraps its content; a
     * 1280px-wide screen gives 1024px. Otherwise the popup is a fixed 550dp square converted to
     * pixels.
     */
    private void updateDialogSize() {
        if (isTm()) {
            getWindow().setLayout((int) (getApp().getScreenWidthInPixels() * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout(PBLDisplayUtils.convertDpToPixel(550, this), PBLDisplayUtils.convertDpToPixel(550, this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(orderReceiver);
    }

    public final void expandAllGroups() {
        for (int i = 0; i < groups.size(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public List<ItemSetGroupItem> getItems(int sectionNo) {
        return itemsByGroup.get(sectionNo);
    }

    @Override
    public OrderItem getOrderItem() {
        return setItem;
    }

    @Override
    public List<ItemSetGroup> getGroups() {
        return groups;
    }

    @Override
    public void reloadContent(String source, Order order) {
        if ("action_sync_remove_order".equals(source)) {
            finish();
        }
    }

    /**
     * anyItemSelected checks whether the set is already in the current order, and
     * numberOfSelectedItems counts its active members. Whenever that count reaches the number of
     * groups, members are sorted and the result is OK. In non-edit mode, a set that is absent from
     * the order and has no members is cancelled. Any other incomplete set is cancelled only when
     * the user closed the popup; otherwise a toast asks for a choice and the popup stays open.
     * Example: 3 groups, 2 chosen, back pressed: the toast is shown and nothing is returned.
     */
    public void finishWithOkResult(boolean isUserClosed) {
        boolean anyItemSelected = getCurrentOrder().getOrderItem(setItem.getId(), false) != null;
        int numberOfSelectedItems = setItem.getNumberOfActiveSetMembers();
        if (!editMode && !anyItemSelected && numberOfSelectedItems == 0) {
            finishWithResult(Activity.RESULT_CANCELED, null, null);
        } else if (!editMode && anyItemSelected && numberOfSelectedItems >= groups.size()) {
            sortSetMembers();
            finishWithResult(Activity.RESULT_OK, null, prepareDataToReturn());
        } else if (!editMode && !anyItemSelected && numberOfSelectedItems >= groups.size()) {
            sortSetMembers();
            finishWithResult(Activity.RESULT_OK, null, prepareDataToReturn());
        } else if (editMode && numberOfSelectedItems >= groups.size()) {
            sortSetMembers();
            finishWithResult(Activity.RESULT_OK, null, prepareDataToReturn());
        } else {
            if (isUserClosed) {
                finishWithResult(Activity.RESULT_CANCELED, null, null);
            } else {
                showToast(R.string.sets_select_one_product_from_group, 2);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Passing false means back cannot drop an incomplete set: it warns, and it completes only
        // when every group has a choice.
        finishWithOkResult(false);
    }

    @OnClick(R.id.close_button)
    public void closeButton() {
        // Passing true lets the explicit close button cancel an incomplete set.
        finishWithOkResult(true);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_OUTSIDE:
                // the same outside touch may reach several stacked popups; handle it only once
                if (!ItemRecommendationsActivity.handledMotionEvents.contains(event.getEventTime())) {
                    ItemRecommendationsActivity.handledMotionEvents.add(event.getEventTime());
                    finishWithOkResult(false);
                }
                // The event is consumed even when an earlier popup already handled this time, so
                // it is never passed on.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The set item is saved under a key built from its id. The two lists have no id, so each
        // gets a random key; onCreate reads all three back under the same bundle names.
        prepareBeanToPass(outState, setItem, "bundle_order_item_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(setItem.getId(), getClass().getSimpleName()));
        prepareObjectToPass(outState, groups, "bundle_itemset_order_item_group", PBLCommunicationUtils.getPassBetweenActivitiesKey(UUID.randomUUID(), getClass().getSimpleName()));
        prepareObjectToPass(outState, itemsByGroup, "bundle_itemset_order_item_list_items", PBLCommunicationUtils.getPassBetweenActivitiesKey(UUID.randomUUID(), getClass().getSimpleName()));

        super.onSaveInstanceState(outState);
    }

    /**
     * Returns one meal size per option, in the same order as the options, with duplicates kept;
     * selectItem uses it to test whether an existing member belongs to the tapped group.
     */
    public final List<MealSize> getMealSizes(List<ItemSetGroupItem> setGroupItems) {
        List<MealSize> mealSizes = new ArrayList<>();
        for (ItemSetGroupItem item : setGroupItems) {
            mealSizes.add(item.getMealSize());
        }
        return mealSizes;
    }

    /**
     * The meal size is refreshed before its price is read. The member takes its serving order and
     * guest number from the set item, its status from the current order and its place from the
     * chosen item. If the group is valued by item, the price is the meal size price plus the price
     * change, floored at zero: 4.50 with a change of -5.00 gives 0. Otherwise it is the group
     * price plus the change with no floor: 3.00 plus 1.00 gives 4.00.
     */
    public final OrderItem addSetMember(ItemSetGroupItem setGroupItem) {
        setGroupItem.getMealSize().refresh();
        OrderItem setMember = OrderItem
                .newSetMemberInstance(setItem,
                        setGroupItem.getMealSize(),
                        getOrderItem().getServingOrder(),
                        getOrderItem().getGuestNo(),
                        getCurrentOrder().getStatus(),
                        setGroupItem.getItem().getPlace(),
                        setGroupItem.getItemSetGroup());
        setMember.setPriceChange(setGroupItem.getPriceChange());
        if (setGroupItem.getItemSetGroup().isValueByItem()) {
            double gross = setGroupItem.getMealSize().getPrice() + setGroupItem.getPriceChange();
            if (gross > 0) {
                setMember.setGrossPriceSingle(gross);
            } else {
                setMember.setGrossPriceSingle(0);
            }
        } else {
            setMember.setGrossPriceSingle(setGroupItem.getItemSetGroup().getPrice() + setGroupItem.getPriceChange());
        }
        setMember.setItemSetGroup(setGroupItem.getItemSetGroup());
        setMember.setItemSetType(setItem.getItemSetType());
        // Adds the meal size's predefined ingredients before the member is attached to the set.
        setMember.addPredefinedIngredients(PBLDbUtils.getGroupedIngredients(setMember.getMealSize(), true, null, null));
        setItem.addSetMember(setMember);
        return setMember;
    }

    /**
     * Each active member of the tapped option's group whose meal size is among that group's
     * options is deactivated. A member not yet stored is only marked transformed. A stored member
     * is flagged for kitchen removal, and its progress status is copied to the new member so
     * kitchen progress carries over; if several are stored, the last one's status wins. The new
     * choice is added only after the old ones are retired.
     */
    public final void selectItem(ItemSetGroupItem setGroupItem, List<ItemSetGroupItem> setGroupItems) {
        List<MealSize> mealSizes = getMealSizes(setGroupItems);
        ProgressStatus ps = null;
        for (OrderItem orderSetMember : getOrderItem().getActiveSetMembers(setGroupItem.getItemSetGroup())) {
            if (mealSizes.contains(orderSetMember.getMealSize())) {
                orderSetMember.setActive(false);
                if (!PBLDbUtils.isBeanPersisted("order_items", orderSetMember)) {
                    orderSetMember.setTransformed(true);
                } else {
                    orderSetMember.setKitchenStatus(KitchenStatus.remove, getApp(), PBLDateUtils.getDate());
                    orderSetMember.setTransformed(false);
                    ps = orderSetMember.getProgressStatus();
                }
                // Runs once for each matching member, each time removing the group's set members
                // from the current order.
                getCurrentOrder().removeSetMemebersWithinGroup(setGroupItem.getItemSetGroup());
            }
        }
        OrderItem setMember = addSetMember(setGroupItem);
        if (ps != null) {
            setMember.setProgressStatus(ps);
        }
    }

    /**
     * Only new sets get defaults: each group with exactly one option has it chosen automatically.
     * Groups with zero or several options are left for the user.
     */
    public final void applyDefaultSelections() {
        if (!editMode) {
            for (List<ItemSetGroupItem> list : itemsByGroup) {
                if (list.size() == 1) {
                    selectItem(list.get(0), list);
                }
            }
        }
    }

    /**
     * The sorted copy replaces the member list, so the returned set lists its members in
     * group-position order whatever order they were picked in.
     */
    public final void sortSetMembers() {
        ArrayList<OrderItem> setMembersCopy = new ArrayList<>(setItem.getSetMembers());
        Collections.sort(setMembersCopy, OrderItem.itemSetGroupPositionComparator);
        setItem.setSetMembers(setMembersCopy);
    }

    @Override
    public void onDeviceResult(String actionType, Intent intent) {

    }

    /**
     * The set item is passed under the order-item key built from its id. The recommendation source
     * from the incoming intent is returned unchanged, and is null if none was sent.
     */
    public Bundle prepareDataToReturn() {
        Bundle bundle = new Bundle();
        if (setItem != null) {
            prepareBeanToPass(bundle, setItem, "bundle_order_item_id", PBLCommunicationUtils.getPassOrderItemKey(setItem.getId()));
        }
        bundle.putSerializable("bundle_recommendation", (RecommendationSource) getIntent().getSerializableExtra("bundle_recommendation"));
        return bundle;
    }

    /**
     * Any customization result triggers an order update with true.
     */
    @Override
    public void customizeOrderItem(Intent intent) {
        updateOrder(true);
    }

    /**
     * ViewModelProvider scopes the view model to this activity, so each call returns the same
     * instance while the activity lives.
     */
    @Override
    public CreateSetViewModel getViewModel() {
        return new ViewModelProvider(this).get(CreateSetViewModel.class);
    }
}
