/*
 * Shows a popup for one set order item: its name, an optional price, and one button per active
 * member that is not a service. The item is found in the current order by an id taken from the
 * intent or from saved state, and the popup finishes if no item is found. A touch outside the
 * window closes the popup with RESULT_OK unless pauseOutsideReaction is true. Each path that opens
 * a child screen (set editor, customize screen, pizza screen, lock pattern) sets that flag first
 * and clears it in its cancel handler. Member buttons open item or pizza customization. The modify
 * button may ask for a lock pattern before opening the set editor. A removal-sync broadcast also
 * closes the popup.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.tm.TMItemDetailsActivity;
import org.velterix.galmelor.activities.viewmodels.SetSummaryViewModel;
import org.velterix.galmelor.enums.RecommendationSource;

/**
 * The popup's window lets touches outside it pass through, so closing on an outside tap works only
 * through onTouchEvent.
 */
public class SetSummaryPopupActivity extends BaseOrderActivity {

    @BindView(R.id.name_label) TextView nameLabel;
    @BindView(R.id.elements_layout) LinearLayout elementsLayout;
    @BindView(R.id.modify_button) Button modifyButton;
    @BindView(R.id.price)  @Nullable TextView price;

    /**
     * The set order item this popup shows. createSet reloads it from the current order.
     */
    public OrderItem setItem;
    /**
     * While true, ACTION_OUTSIDE touches are ignored. It is saved in onSaveInstanceState and
     * restored in onCreate.
     */
    public boolean pauseOutsideReaction;
    /**
     * When true, onDestroy skips the dismiss sound once and then resets it to false.
     */
    public boolean skipDismissSound;

    /**
     * Bundle key for pauseOutsideReaction. It is an instance field, not a static constant.
     */
    public final String BUNDLE_PAUSE_OUTSIDE_REACTION = "bundle_pause_outside_reaction";

    @Override
    public SetSummaryViewModel getViewModel() {
        // ViewModelProvider scoped to this activity returns the same SetSummaryViewModel instance
        // on repeated calls.
        return new ViewModelProvider(this).get(SetSummaryViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // FLAG_NOT_TOUCH_MODAL lets touches outside the popup reach the windows behind it.
        // FLAG_WATCH_OUTSIDE_TOUCH makes the system send this activity an ACTION_OUTSIDE event for
        // them, which onTouchEvent turns into a close.
        final Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        win.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        super.onCreate(savedInstanceState);

        if (isTm()) {
            // The TM variant gets a fully transparent background (color 0) and its own theme
            // before its layout is inflated.
            final ColorDrawable dw = new ColorDrawable(0);
            getWindow().setBackgroundDrawable(dw);
            setTheme(R.style.AppActivityTMTheme);
            setContentView(R.layout.activity_set_tm_summary);
        } else {
            setContentView(R.layout.activity_set_summary);
        }

        // Binding must come after setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        adjustWindowSize();

        // The receiver is registered only when the base class provides one. Its action is the one
        // that reloadContent answers by finishing.
        if (orderReceiver != null) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_sync_remove_order");
            ContextCompat.registerReceiver(this, orderReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
        }

        // On a fresh start the set item id comes from the intent. After recreation, both the id
        // and the pause flag come from the saved bundle.
        if (savedInstanceState == null) {
            final String setOrderItemId = getIntent().getStringExtra("bundle_order_item_id");
            setItem = getCurrentOrder().getOrderItem(setOrderItemId, false);
        } else {
            pauseOutsideReaction = savedInstanceState.getBoolean(BUNDLE_PAUSE_OUTSIDE_REACTION, false);
            final String setOrderItemId = savedInstanceState.getString("bundle_order_item_id");
            setItem = getCurrentOrder().getOrderItem(setOrderItemId, false);
        }

        // An id that does not resolve to an item ends the popup before any view uses setItem.
        if (setItem == null) {
            finish();
            return;
        }

        // The title is the item name, a dash, and the localized modify label.
        nameLabel.setText(setItem.getItemName() + " - " + getString(R.string.sets_modify_option));
        // Sets that include a service hide the modify button, so the set editor cannot be reached
        // from here.
        if (setItem.isIncludeService()) {
            modifyButton.setVisibility(View.GONE);
        }

        // The price view is bound as optional, so it is null in layouts that do not define it.
        if (price != null) {
            price.setText(PBLStringUtils.getMoneyStringWithoutCurrency(setItem.getGrossPriceTotalWithGlobalDiscount()));
        }

        populateElements();
    }

    private void adjustWindowSize() {
        // TM uses 80% of the screen width with wrap-content height; for example, 1920 px gives
        // 1536 px. Other layouts get a fixed 550 by 550 dp window.
        if (isTm()) {
            getWindow().setLayout((int) (getApp().getScreenWidthInPixels() * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        }
        else
            getWindow().setLayout(PBLDisplayUtils.convertDpToPixel(550, this),
                                  PBLDisplayUtils.convertDpToPixel(550, this));
    }

    @OnClick(R.id.close_button)
    public void closeButton() { onBackPressed(); }

    /**
     * This is the single close path, used by the close button, back, outside touches and item
     * removal. It returns RESULT_OK with an empty bundle.
     */
    public void finishWithOkResult() {
        finishWithResult(Activity.RESULT_OK, null, new Bundle());
    }

    @Override
    public void onBackPressed() {
        // Back never returns a cancelled result; it always finishes with OK.
        finishWithOkResult();
    }

    @Override
    public void onDestroy() {
        if (!skipDismissSound) {
            getSoundManager().playPopupDismissSound();
        }
        skipDismissSound = false;
        // orderReceiver is unregistered here without the null check used in onCreate.
        unregisterReceiver(orderReceiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(final @NonNull Bundle outState) {
        // Saves the item id as a string so onCreate can look the item up again after recreation.
        outState.putString("bundle_order_item_id", setItem.getId().toString());
        outState.putBoolean(BUNDLE_PAUSE_OUTSIDE_REACTION, pauseOutsideReaction);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void createSet(Intent data) {
        // Reloads the set item from the current order by its id, saves the order with
        // updateOrder(true), and rebuilds the member rows. After that, outside-touch closing is
        // enabled again.
        setItem = getCurrentOrder().getOrderItem(setItem.getId(), false);
        updateOrder(true);
        populateElements();
        pauseOutsideReaction = false;
    }

    public final void populateElements() {
        // Clearing first keeps repeated calls, such as the one after createSet, from duplicating
        // rows.
        elementsLayout.removeAllViews();

        final List<OrderItem> setMembers = setItem.getActiveSetMembers();
        for (OrderItem itemSet : setMembers) {
            if (itemSet.isService()) {
                //Service item will not be shown
                continue;
            }

            // Each member row is inflated from the TM or the standard element layout. It is
            // attached only through addView below, so the inflater gets false for attaching.
            LinearLayout layout;
            if (isTm())
                layout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_tm_set_element, elementsLayout, false);
            else
                layout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_set_element, elementsLayout, false);

            Button button = layout.findViewById(R.id.button);
            // The tag carries the member item, so the one shared memberClickListener can tell
            // which member was tapped.
            button.setTag(itemSet);
            button.setText(itemSet.getItemName());
            button.setOnClickListener(memberClickListener);

            elementsLayout.addView(layout);
        }
    }

    public final void openCreateSetActivity() {

        // Opens the set editor in edit mode. The set item is passed under a key built from its id
        // and this class's simple name.
        final Intent createSetIntent = new Intent(this, CreateSetActivity.class);
        prepareCurrentOrderToPass(createSetIntent);
        createSetIntent.putExtra("bundle_is_edit_mode", true);
        createSetIntent.putExtra("bundle_recommendation", RecommendationSource.autoRecommendation);
        prepareBeanToPass(createSetIntent, setItem, "bundle_itemset_order_item",
                          PBLCommunicationUtils.getPassBetweenActivitiesKey(setItem.getId(), this.getClass().getSimpleName()));
        // The flag is set before launching; the cancel handler clears it.
        pauseOutsideReaction = true;
        openActivityForResult(createSetIntent, CreateSetActivity.class, this::handleCreateSet, this::onCreateSetCancelled);
    }

    private void onCreateSetCancelled(Intent data) {
        pauseOutsideReaction = false;
    }

    @OnClick(R.id.options_button)
    public void onOptionsClicked() {

        // Collective orders cannot be customized from here; the user gets a toast and nothing
        // opens.
        if (getCurrentOrder() != null && getCurrentOrder().isCollective()) {
            showToast(R.string.takeover_group_order_error_info, 2);
            return;
        }


        // The TM and standard branches send the same extras and action and differ only in the
        // target screen and cancel handler.
        if (isTm()) {
            Intent customizeIntent = new Intent(this, TMItemDetailsActivity.class);
            prepareCurrentOrderToPass(customizeIntent);
            customizeIntent.putExtra("bundle_order_item_id", setItem.getId().toString());
            customizeIntent.setAction("action_customize_order");
            pauseOutsideReaction = true;
            openActivityForResult(customizeIntent, TMItemDetailsActivity.class, this::handleCustomizeOrderItem, this::onTmOptionsCancelled);
            return;
        }

        Intent customizeIntent = new Intent(this, CustomizeOrderItemPopupActivity.class);
        prepareCurrentOrderToPass(customizeIntent);
        customizeIntent.putExtra("bundle_order_item_id", setItem.getId().toString());
        customizeIntent.setAction("action_customize_order");
        pauseOutsideReaction = true;
        openActivityForResult(customizeIntent, CustomizeOrderItemPopupActivity.class, this::handleCustomizeOrderItem, this::onOptionsCancelled);
    }

    private void onOptionsCancelled(Intent data) {
        pauseOutsideReaction = false;
    }
    private void onTmOptionsCancelled(Intent data) {
        pauseOutsideReaction = false;
    }

    @Override
    public void customizeOrderItem(Intent data) {
        // With no result data, the method returns early and leaves the flag unchanged.
        if (data == null) {
            return;
        }

        // A removal action from the customize screen closes this popup with OK. Any other action
        // only enables outside-touch closing again.
        if (data.getAction() != null && data.getAction().equals("action_remove_order_item")) {
            finishWithOkResult();
        }
        pauseOutsideReaction = false;
    }

    @OnClick(R.id.modify_button)
    public void onModifyClicked() {
        // Whether the set item is already stored in order_items decides which permission is
        // checked. An unsaved item is checked as remove_position_before_persist on Order; a stored
        // one as destroy on OrderItem.
        boolean persisted = PBLDbUtils.isBeanPersisted("order_items", setItem);

        if (!persisted) {
            // The pattern screen sets pauseOutsideReaction while it is open, and its cancel
            // handlers reset the flag.
            if(shouldAskForPermission("remove_position_before_persist", "Order", setItem.getItemName())) {
                pauseOutsideReaction = true;
                openActivityForResult(
                        LockPatternActivity.getOpeningIntent(
                                this,
                                getString(R.string.pattern_operation_remove_item),
                                null,
                                "remove_position_before_persist", "Order", setItem.getItemName()                        ), LockPatternActivity.class, this::handleUserRemovesItem, this::onPatternRemoveCancelled);
                return;
            }
        } else if (shouldAskForPermission("destroy", "OrderItem", setItem.getItemName())) {
            pauseOutsideReaction = true;
            openActivityForResult(
                    LockPatternActivity.getOpeningIntent(
                            this,
                            getString(R.string.pattern_operation_remove_item),
                            null,
                            "destroy", "OrderItem", setItem.getItemName()), LockPatternActivity.class, this::handleUserRemovesItem, this::onPatternDestroyCancelled);
            return;
        }

        // Reached when no pattern is needed. This includes an unsaved item whose permission check
        // returned false.
        openCreateSetActivity();
    }

    private void handleUserRemovesItem(Intent data) {
        // A successful pattern check continues straight into the set editor.
        openCreateSetActivity();
    }

    private void onPatternRemoveCancelled(Intent data) {
        pauseOutsideReaction = false;
    }
    private void onPatternDestroyCancelled(Intent data) {
        pauseOutsideReaction = false;
    }

    /**
     * Shared by every member button. It blocks collective orders, sends pizza members to the pizza
     * screen, and sends all other members to the TM or standard customize screen.
     */
    public final View.OnClickListener memberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getCurrentOrder() != null && getCurrentOrder().isCollective()) {
                showToast(R.string.takeover_group_order_error_info, 2);
                return;
            }

            // The tag was set in populateElements, so the cast always gets an OrderItem.
            final OrderItem orderItem = (OrderItem)view.getTag();
            if (orderItem.isPizza()) {
                openPizzaModule(orderItem);
                return;
            }

            if (isTm()) {
                Intent intent = new Intent(SetSummaryPopupActivity.this, TMItemDetailsActivity.class);
                prepareCurrentOrderToPass(intent);
                intent.putExtra("bundle_order_item_id", orderItem.getId().toString());
                // bundle_is_set_memeber and action_customize_order_item_only tell the target
                // screen that it is editing one member inside a set.
                intent.putExtra("bundle_is_set_memeber", true);
                intent.setAction("action_customize_order_item_only");
                pauseOutsideReaction = true;
                openActivityForResult(intent, TMItemDetailsActivity.class, data -> onTmCustomizeResult(data), data -> onTmCustomizeCancelled(data));
                return;
            }

            Intent intent = new Intent(SetSummaryPopupActivity.this, CustomizeOrderItemPopupActivity.class);
            prepareCurrentOrderToPass(intent);
            intent.putExtra("bundle_order_item_id", orderItem.getId().toString());
            intent.putExtra("bundle_is_set_memeber", true);
            intent.setAction("action_customize_order_item_only");

            pauseOutsideReaction = true;
            openActivityForResult(intent, CustomizeOrderItemPopupActivity.class, data -> onCustomizeResult(data), data -> onCustomizeCancelled(data));
        }

        private void onTmCustomizeResult(Intent data) {
            handleCustomizeOrderItem(data);
        }
        private void onTmCustomizeCancelled(Intent data) {
            pauseOutsideReaction = false;
        }

        private void onCustomizeResult(Intent data) {
            handleCustomizeOrderItem(data);
        }
        private void onCustomizeCancelled(Intent data) {
            pauseOutsideReaction = false;
        }
    };

    /**
     * The pizza screen sets pauseOutsideReaction while it is open, so outside touches don't close
     * this popup until it returns or is cancelled.
     */
    public void openPizzaModule(OrderItem pizzaItem) {
        // The member is passed under a key built from its own id. The action marks this as
        // set-member customization.
        final Intent pizzaIntent = new Intent(this, PizzaActivity.class);

        pizzaIntent.putExtra("bundle_is_set_memeber", true);
        pizzaIntent.putExtra("bundle_recommendation", RecommendationSource.autoRecommendation);
        prepareBeanToPass(pizzaIntent, pizzaItem, "bundle_order_item_id", PBLCommunicationUtils.getPassOrderItemKey(pizzaItem.getId()));
        prepareCurrentOrderToPass(pizzaIntent);
        pizzaIntent.setAction("pizza_set_member_customization");
        pauseOutsideReaction = true;
        openActivityForResult(pizzaIntent, PizzaActivity.class, data -> {
            pauseOutsideReaction = false;
            handlePizza(data);
        }, data -> {
            pauseOutsideReaction = false;
        });
    }

    @Override
    public void reloadContent(String action, Order order) {
        // Any other action is ignored. A removal sync closes the popup without a result.
        if ("action_sync_remove_order".equals(action)) {
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // ACTION_OUTSIDE comes only because of the watch-outside flag set in onCreate. The event
        // is consumed when it closes the popup.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE && !pauseOutsideReaction) {
            finishWithOkResult();
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void onDeviceResult(String s, Intent data) {
    }
}
