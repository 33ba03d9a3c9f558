/*
 * A step-by-step wizard for customising one order item, showing one ingredient group per step.
 * onCreate restores the item and step index, then runs CustomizeOrderItemIngredientsTask on the
 * thread pool. The task's onGroupsLoaded callback stores the groups, and showCurrentGroup injects
 * a fresh fragment for the current step. addIngredient and removeIngredient change
 * currentOrderItem's ingredients, recalculate the whole order, and refresh the fragment row,
 * price, count and validity views. Next checks the group's ingredient count; a dialog lets the
 * user continue anyway, and passing the last group finishes with an OK result carrying the item.
 * CFDEvent is told about each step and each change, and is hidden in onDestroy.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.ItemMultipleIngredientsPopupViewModel;
import org.velterix.galmelor.fragments.dialogs.NotEnoughIngredientsDialogFragment;
import org.velterix.galmelor.fragments.terminal.orderItem.CustomizeOrderItemMultipleIngredientsFragment;
import org.velterix.galmelor.tasks.CustomizeOrderItemIngredientsTask;
import org.velterix.galmelor.utils.PBOrderUtils;
import org.velterix.galmelor.utils.helpers.GroupContainer;

public class ItemMultipleIngredientsPopupActivity extends BaseOrderActivity implements NotEnoughIngredientsDialogFragment.OnNotEnoughIngredientsDialogFragmentListener, CustomizeOrderItemIngredientsTask.OnCustomizeOrderItemIngredientsTaskListener {

    private static final String K_BUNDLE_MAIN_ACTIVITY_ITEM = "bundle_main_activity_item";
    /**
     * K_OBJECT keys two separate bundles: the saved step index in instance state and the
     * GroupContainer in each fragment's arguments.
     */
    private static final String K_OBJECT = "bundle_object";
    @BindView(R.id.item_name)
    TextView itemName;
    @BindView(R.id.group_name)
    TextView groupName;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.check_view)
    ImageView checkView;
    @BindView(R.id.count_label)
    TextView countLabel;
    @BindView(R.id.restrictions_label)
    TextView restrictionsLabel;
    @BindView(R.id.next)
    TextView next;
    @BindView(R.id.steps)
    TextView steps;
    @BindView(R.id.back)
    TextView back;
    public OrderItem currentOrderItem;
    /**
     * currentStep is a zero-based index into groupItems. It can equal groupItems.size() once the
     * last group is passed, at which point the activity finishes.
     */
    public int currentStep = 0;
    public CustomizeOrderItemMultipleIngredientsFragment ingredientsFragment;
    /**
     * Starts empty so that calls made before the task reports back see no groups instead of null.
     */
    public HashMap<IngredientGroupsItem, List<Ingredient>> ingredientsByGroup = new HashMap<>();
    /**
     * Step order is the iteration order of ingredientsByGroup's key set.
     */
    public List<IngredientGroupsItem> groupItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            currentStep = 0;
            currentOrderItem = (OrderItem) getApp().getPassableBean(getIntent().getStringExtra(K_BUNDLE_MAIN_ACTIVITY_ITEM));
        } else {
            // On recreation the step index is restored, but groups are reloaded by the task, so
            // nothing is shown until onGroupsLoaded runs again.
            currentStep = savedInstanceState.getInt(K_OBJECT);
            currentOrderItem = (OrderItem) getApp().getPassableBean(savedInstanceState.getString(K_BUNDLE_MAIN_ACTIVITY_ITEM));
        }
        super.onCreate(savedInstanceState);
        if (isTm()) {
            setTheme(R.style.AppActivityTMTheme);
            setContentView(R.layout.activity_item_multiple_ingredients_tm);
            // TM mode locks the orientation to portrait; onDestroy unlocks it.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setContentView(R.layout.activity_item_multiple_ingredients);
        }
        ButterKnife.bind(this);
        if (currentOrderItem.getItemSetGroup() != null && !TextUtils.isEmpty(currentOrderItem.getItemSetGroup().getName())) {
            itemName.setText(String.format("%s: %s", currentOrderItem.getItemSetGroup().getName(), currentOrderItem.getItemName()));
        } else {
            itemName.setText(currentOrderItem.getItemName());
        }
        // The price shown is the item's gross total including the global discount; it is refreshed
        // after every add and remove.
        price.setText(PBLStringUtils.getMoneyString(currentOrderItem.getGrossPriceTotalWithGlobalDiscount(), getApp()));
        if (this.orderReceiver != null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("action_sync_remove_order");
            ContextCompat.registerReceiver(this, orderReceiver, filter,ContextCompat.RECEIVER_EXPORTED);
        }

        // Groups are loaded off the main thread for the item and its meal size; the result arrives
        // through onGroupsLoaded.
        CustomizeOrderItemIngredientsTask task = new CustomizeOrderItemIngredientsTask(this, null, currentOrderItem.getItem(), currentOrderItem.getMealSize());
        getThreadPoolExecutor().execute(task);
    }

    @Override
    public void onGroupsLoaded(HashMap<IngredientGroupsItem, List<Ingredient>> groups, CartItem cartItem) {
        this.ingredientsByGroup = groups;
        // groupItems is rebuilt from the map's keys, so its size matches ingredientsByGroup, which
        // advanceStep compares against.
        this.groupItems = new ArrayList<>(this.ingredientsByGroup.keySet());
        showCurrentGroup();
    }

    public final void showCurrentGroup() {
        if (this.ingredientsByGroup != null) {
            // With no groups there is nothing to show: Next reads as finish and Back is hidden. A
            // Next press then counts as valid, and advanceStep finishes because step 1 ≥ 0.
            if (groupItems.size() == 0) {
                next.setText(getString(R.string.settings_finish));
                back.setVisibility(View.INVISIBLE);
            }

            // An out-of-range step leaves the current views untouched.
            if (currentStep > -1 && currentStep < groupItems.size()) {
                IngredientGroupsItem group = this.groupItems.get(currentStep);
                updateGroupViews(group);
                List<Ingredient> items = ingredientsByGroup.get(group);
                // Groups that are not ingrouped-unpushable reload their ingredient group before
                // its name is read.
                if(!group.isIngroupedUnpushableGroup()) {
                    group.getIngredientGroup().refresh();
                }
                groupName.setText(group.getIngredientGroup().getName());
                // Each step gets a new fragment built from the group and its ingredient list,
                // swapped in with a fade.
                ingredientsFragment = new CustomizeOrderItemMultipleIngredientsFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable(K_OBJECT, new GroupContainer(group, items));
                ingredientsFragment.setArguments(bundle);
                injectFragment(ingredientsFragment, R.id.content_layout, R.animator.anim_fade_in, R.animator.anim_fade_out, true, true);

                if (currentStep > 0) {
                    back.setVisibility(View.VISIBLE);
                }
                // The last step's button reads finish, otherwise next. With 3 groups at step 2 it
                // shows finish and the steps label receives 3 and 3.
                if (currentStep == groupItems.size() - 1) {
                    next.setText(getString(R.string.settings_finish));
                } else {
                    next.setText(getString(R.string.report_cash_button_cashier_next));
                }

                steps.setText(getString(R.string.multiple_ingredients_step, (currentStep + 1), groupItems.size()));
                // -1 is passed as the position here, whereas add and remove pass the row that
                // changed.
                CFDEvent.showMultipleIngredients(currentOrderItem, currentStep, -1, getApp());
            }
        }
    }

    public final void updateGroupViews(IngredientGroupsItem itemGroup) {
        // The count shown is the number of ingredients currently added to the item within this
        // group.
        int ingredientsCount = currentOrderItem.getNumberOfAddedIngredients(itemGroup, this);
        countLabel.setText(String.format(Locale.getDefault(), "%d", ingredientsCount));
        if(itemGroup.isIngroupedUnpushableGroup()) {
            restrictionsLabel.setVisibility(View.INVISIBLE);
        } else {
            restrictionsLabel.setVisibility(View.VISIBLE);
            // Unpushable groups hide the min/max hint. Otherwise a maximum of 999999999 is shown
            // as the infinity sign instead of the number.
            restrictionsLabel.setText(getString(R.string.ingredients_ammount_restrictions, Integer.toString(itemGroup.getMinIngredientsCount()), itemGroup.getMaxIngredientsCount() == 999999999 ? Character.toString('\u221e') : Integer.toString(itemGroup.getMaxIngredientsCount())));
        }

        // A group passing validation shows a green count and check; a failing one shows a red
        // count and an alert icon.
        if (isGroupValid(itemGroup)) {
            countLabel.setTextColor(getResources().getColor(R.color.pizza_ingredients_count_green));
            checkView.setImageResource(R.drawable.check_green);
        } else {
            countLabel.setTextColor(getResources().getColor(R.color.pizza_ingredients_count_red));
            checkView.setImageResource(R.drawable.alert);
        }
    }

    public final boolean isGroupValid(IngredientGroupsItem itemGroup){
        return PBLUtils.validateIngredientsNumber(this, itemGroup, currentOrderItem);
    }

    public void addIngredient(IngredientGroupsItem itemGroup, Ingredient ingredient, int adapterPosition) {
        // The ingredient is applied first, and the order is then recalculated before the row,
        // price and group views are refreshed, so they show updated totals.
        applyIngredientAddition(itemGroup, ingredient);
        Calc.calculateOrder(getCurrentOrder());
        ingredientsFragment.refresh(adapterPosition);
        price.setText(PBLStringUtils.getMoneyString(currentOrderItem.getGrossPriceTotalWithGlobalDiscount(), getApp()));
        updateGroupViews(itemGroup);
        CFDEvent.showMultipleIngredients(currentOrderItem, currentStep, adapterPosition, getApp());
    }

    public final void applyIngredientAddition(IngredientGroupsItem ingredientGroupsItem, Ingredient ingredient) {
        // An item with zero quantity ignores additions.
        if (this.currentOrderItem.getQuantity() > 0) {
            // First choice: a matching ingredient in the same group that was marked returned is
            // revived by clearing the flag, with no new entry and no quantity change.
            for (OrderItemIngredient orderItemIngredient : this.currentOrderItem.getActiveOrderItemIngredients()) {
                if (orderItemIngredient.isActive() && orderItemIngredient.isReturned() && ingredient.equals(orderItemIngredient.getIngredient()) &&
                        ingredientGroupsItem.equals(orderItemIngredient.getIngredientsGroup())) {
                    orderItemIngredient.setReturned(false);
                    return;
                }
            }

            // need to forcely search if there is not already added ingredient with quantity over 1
            for (OrderItemIngredient ingredientItem : this.currentOrderItem.getActiveOrderItemIngredients()) {
                // Second choice: an existing non-included entry for the ingredient has its
                // quantity raised by one. It matches when its group equals this group, or when
                // this group is ingrouped-unpushable and the entry has no group.
                if (ingredientItem.isActive() && !ingredientItem.isIncluded() && ingredient.equals(ingredientItem.getIngredient()) && (ingredientGroupsItem.isIngroupedUnpushableGroup() && ingredientItem.getIngredientsGroup() == null || ingredientGroupsItem.equals(ingredientItem.getIngredientsGroup()))) {
                    ingredientItem.setIngredientQuantity(ingredientItem.getIngredientQuantity() + 1);
                    // check if it's free ingredient
                    this.currentOrderItem.refreshFreeIngredients();
                    // calculate total price after add ingredient
                    Calc.calculateOrder(this.getCurrentOrder());
                    // The quantity increase is kept even when the ingredient max price is
                    // exceeded; only the kitchen-status update is skipped and a toast is shown.
                    if (this.currentOrderItem.isOrderMaxPriceExceededForIngredients(ingredient, ingredientGroupsItem, getApp())) {
                        getApp().showToast(R.string.max_price_ingredient_exceeded, 2);
                    } else {
                        this.currentOrderItem.setKitchenStatus(KitchenStatus.ingriedents, getApp(), PBLDateUtils.getDate());
                    }
                    return;
                }
            }

            // Otherwise a new ingredient entry is created and appended, followed by the same
            // free-ingredient refresh, recalculation and price check.
            OrderItemIngredient orderItemIngredient = PBOrderUtils.addIngredientToOrderItem(this, getCurrentOrder(), this.currentOrderItem, ingredient, ingredientGroupsItem);
            this.currentOrderItem.getOrderItemIngredients().add(orderItemIngredient);
            // check if it's free ingredient
            this.currentOrderItem.refreshFreeIngredients();
            // calculate total price after add ingredient
            Calc.calculateOrder(this.getCurrentOrder());
            if (this.currentOrderItem.isOrderMaxPriceExceededForIngredients(ingredient, ingredientGroupsItem, getApp())) {
                this.showToast(R.string.max_price_ingredient_exceeded, 2);
            } else {
                this.currentOrderItem.setKitchenStatus(KitchenStatus.ingriedents, getApp(), PBLDateUtils.getDate());
            }
        }
    }

    public void removeIngredient(IngredientGroupsItem group, Ingredient ingredient, int adapterPosition) {
        if (this.currentOrderItem.getQuantity() > 0) {
            // When removeAddedIngredientIfPossible returns false, nothing is recalculated or
            // redrawn.
            if(this.currentOrderItem.removeAddedIngredientIfPossible(ingredient, group, this)){
                // check if it's free ingredient
                this.currentOrderItem.refreshFreeIngredients();
                Calc.calculateOrder(this.getCurrentOrder());
                this.currentOrderItem.setKitchenStatus(KitchenStatus.ingriedents, getApp(), PBLDateUtils.getDate());
                ingredientsFragment.refresh(adapterPosition);
                price.setText(PBLStringUtils.getMoneyString(currentOrderItem.getGrossPriceTotalWithGlobalDiscount(), getApp()));
                updateGroupViews(group);
                CFDEvent.showMultipleIngredients(currentOrderItem, currentStep, adapterPosition, getApp());
            }
        }
    }

    @OnClick(R.id.close_button)
    public void closeButton() {
        // Close finishes without validating the current group, unlike Next.
        finishWithOkResult();
    }

    @OnClick(R.id.next)
    public void nextButton() {
        boolean valid = false;
        // A step past the list, as with no groups, counts as valid, so Next can always finish.
        if (groupItems.size() > currentStep) {
            valid = isGroupValid(groupItems.get(currentStep));
        } else {
            valid = true;
        }

        if (valid) {
            advanceStep();
        } else {
            showDialogFragment(new NotEnoughIngredientsDialogFragment(), null);
        }
    }

    @OnClick(R.id.back)
    public void backButton() {
        // Back is only visible from step 1 onward, and it hides itself again on reaching step 0.
        currentStep--;
        if (currentStep == 0) {
            back.setVisibility(View.INVISIBLE);
        }
        showCurrentGroup();
    }

    @Override
    public void onNotEnoughIngredientsConfirmed() {
        // Confirming the dialog skips the failed validation and moves on.
        advanceStep();
    }

    private void advanceStep() {
        currentStep++;
        // Passing the last group finishes. With 3 groups, going from step 2 to step 3 finishes
        // instead of showing a group.
        if (currentStep >= ingredientsByGroup.size()) {
            finishWithOkResult();
        } else {
            showCurrentGroup();
            back.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDeviceResult(String action, Intent data) {
    }

    @Override
    public void onBackPressed() {
        // Back finishes with the current item, just like the close button, without validation.
        finishWithOkResult();
    }

    public void finishWithOkResult() {
        final Bundle data = new Bundle();
        if (null != currentOrderItem) {
            prepareBeanToPass(data, currentOrderItem, K_BUNDLE_MAIN_ACTIVITY_ITEM, PBLCommunicationUtils.getPassOrderItemToItemIngredients(currentOrderItem.getId()));
        }
        final Intent intent = new Intent();
        intent.setAction("action_update_order");
        sendBroadcast(intent);
        finishWithResult(Activity.RESULT_OK, getIntent().getAction(), data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(orderReceiver);
        // This releases the portrait lock set in TM mode, and CFDEvent hides the ingredients view
        // for the current order.
        PBLDisplayUtils.unlockOrientation(this);
        CFDEvent.hideMultipleIngredients(getCurrentOrder(), getApp());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        prepareBeanToPass(outState, currentOrderItem, K_BUNDLE_MAIN_ACTIVITY_ITEM, PBLCommunicationUtils.getPassOrderItemToItemIngredients(currentOrderItem.getId()));
        // The step is saved next to the item so recreation resumes on the same group.
        outState.putInt(K_OBJECT, currentStep);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void reloadContent(String action, Order order) {
        if("action_sync_remove_order".equals(action)) {
            finish();
        }
    }

    @Override
    public ItemMultipleIngredientsPopupViewModel getViewModel() {
        return new ViewModelProvider(this).get(ItemMultipleIngredientsPopupViewModel.class);
    }

    /**
     * Returns the item that this activity's add and remove methods change.
     */
    public OrderItem getOrderItem() {
        return currentOrderItem;
    }

    @Override
    public String getSimpleName() {
        // Appending the item id gives wizards for different items distinct names.
        return getClass().getSimpleName() + currentOrderItem.getId();
    }
}
