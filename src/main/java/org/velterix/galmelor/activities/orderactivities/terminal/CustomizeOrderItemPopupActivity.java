/*
 * Edits one item of the current order in a popup: its quantity, its price and a row of tabbed
 * pages whose content depends on the item's kind. onCreate finds the item by id, from intent
 * extras on a fresh start or from saved state after recreation, and reads the baseline quantity
 * splitActivityQuantity. It then picks tab labels and page count, and starts the scale threads.
 * Quantity arrives from typing (quantityFilter), a preset list, the plus and minus buttons and
 * scale readings; each path changes the item, calls updateOrder and refreshes the price label.
 * Closing by back, the close button or a touch outside the window runs one decision chain (short
 * ingredients, removal at zero, or a permission check when quantity drops below the baseline), and
 * every exit goes through finishWithOkResult. The tab fragments are shared through static instance
 * fields, which this activity resets on finish and destroy.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.net.londatiga.android.ActionItem;
import com.net.londatiga.android.QuickAction;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.RefundSettings;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.exceptions.NegativeOrderValueException;
import com.galmelor.poslib.interfaces.BistroActivityInterface;
import com.galmelor.poslib.interfaces.ItemDetailsInterface;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLLog;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.viewmodels.CustomizeOrderItemPopupViewModel;
import org.velterix.galmelor.enums.ItemChangePriceType;
import org.velterix.galmelor.fragments.dialogs.NotEnoughIngredientsDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PriceInputDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RefundDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RefundOrderItemDialogFragment;
import org.velterix.galmelor.fragments.terminal.orderItem.CustomizeOrderItemDescriptionFragment;
import org.velterix.galmelor.fragments.terminal.orderItem.CustomizeOrderItemDiscountsFragment;
import org.velterix.galmelor.fragments.terminal.orderItem.CustomizeOrderItemIngredientsFragment;
import org.velterix.galmelor.fragments.terminal.orderItem.CustomizeOrderItemNoteFragment;
import org.velterix.galmelor.fragments.terminal.orderItem.CustomizeOrderItemOptionsFragment;
import org.velterix.galmelor.fragments.terminal.orderItem.CustomizeOrderItemTabFragment;
import org.velterix.galmelor.fragments.terminal.orderItem.CustomizeSetDescriptionFragment;
import org.velterix.galmelor.interfaces.OnAssignTimeItem;
import org.velterix.galmelor.interfaces.OnItemPriceChangeListener;
import org.velterix.galmelor.interfaces.OnRefundOrderItemNoteListener;
import org.velterix.galmelor.interfaces.OnRemoveOrderItemListener;
import org.velterix.galmelor.tasks.SplitOrderItemTask;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardAddPointsAsyncTask;
import org.velterix.galmelor.utils.PBDbUtils;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBItemDetailsUtils;
import org.velterix.galmelor.views.BistroTabBar;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.OrderItemTableWelroRia;

/**
 * Implements the callback interfaces of the split task, the dialogs, the price and time-code
 * inputs and the lock-pattern results, so all of them report back here. The fields orderItem,
 * setMemeber and change are not declared in this class but are used throughout, so they come from
 * the superclass.
 */
public class CustomizeOrderItemPopupActivity extends AbstractOrderItemPopupActivity implements
        BistroTabBar.OnBistroTabBarListener, SplitOrderItemTask.OnSplitOrderItemTaskListener,
        NotEnoughIngredientsDialogFragment.OnNotEnoughIngredientsDialogFragmentListener, OnRefundOrderItemNoteListener,
        ItemDetailsInterface, OnAssignTimeItem, OnRemoveOrderItemListener, OnItemPriceChangeListener {

    /**
     * These views are null until ButterKnife.bind runs in onCreate, after setContentView.
     */
    @BindView(R.id.textview_item_name) TextView nameLabel;
    @BindView(R.id.textview_item_size) TextView sizeLabel;
    @BindView(R.id.textview_item_price) TextView priceLabel;
    @BindView(R.id.tab_bar) BistroTabBar tabBar;
    @BindView(R.id.view_pager) ViewPager2 viewPager;
    /**
     * Every setText on this field, including the ones made by updateQuantityInput, goes through
     * quantityFilter.
     */
    @BindView(R.id.editext_quantity) EditText quantityInput;
    @BindView(R.id.quantity_layout) LinearLayout quantityLayout;
    @BindView(R.id.price_layout) LinearLayout priceLayout;
    /**
     * Hidden for loyalty-point discount items, which also hides the only way into the price
     * dialog.
     */
    @BindView(R.id.edit_price_button) ImageButton editPriceButton;

    /**
     * Set by packDataToReturn when the options page asks for a split into more than one item.
     * onDestroy unsubscribes it so a late result does not reach a destroyed activity.
     */
    public SplitOrderItemTask splitTask;
    /**
     * Set through setLoyaltyCardAddPointsAsyncTask and unsubscribed in onDestroy, in the same way
     * as splitTask.
     */
    public LoyaltyCardAddPointsAsyncTask loyaltyPointsTask;

    /**
     * Read from the intent on a fresh start only; when true, the tab at index 3 is selected after
     * setup.
     */
    public boolean forcePickingIngredients;
    /**
     * The user who authorized the current price edit: either the lock-pattern result or the
     * cashier. It is stored before the price dialog opens and passed to attemptToChangePrice when
     * the dialog reports a price.
     */
    public User priceChangeUser = null;
    /**
     * The cashier at creation time. It is used as the acting user for direct removals, quantity
     * removal and the split task.
     */
    public User cashier = null;
    public CustomizeSetPagerAdapter pagerAdapter;

    /**
     * Baseline quantity for the close checks. Lowering a counted item below it needs a permission
     * before removeQuantityFromOrderItem runs. It is kept across recreation through the saved
     * bundle.
     */
    public double splitActivityQuantity = 0.0;

    /**
     * The window flags must be set before super.onCreate and setContentView, while the window is
     * still being configured.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Let touches outside the popup reach onTouchEvent
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // FLAG_NOT_TOUCH_MODAL alone would pass outside touches to the windows behind. With this
        // flag the popup also gets an ACTION_OUTSIDE event, which onTouchEvent treats as a close
        // request.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_order_item);
        // Must follow setContentView; binding earlier would leave every @BindView field null.
        ButterKnife.bind(this);

        // The progress overlay is prepared but hidden; it is shown only while a split task runs.
        initializeProgressLayout();
        hideProgressLayout();

        cashier = getCurrentCashier();

        // Registers for the weight and sync-remove actions, the same action names that
        // onDeviceResult and reloadContent check. RECEIVER_NOT_EXPORTED keeps other apps from
        // sending them.
        if (orderReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_weight");
            filter.addAction("action_sync_remove_order");

            ContextCompat.registerReceiver(this, orderReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        if (getIntent() == null)
            finish();

        // On a fresh start, the item id, the set-member flag, the forced-ingredients flag and the
        // baseline come from the intent and the database. After recreation, the id, the flag and
        // the baseline are read back from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            setMemeber = getIntent().getBooleanExtra("bundle_is_set_memeber", false);
            // The set-member flag goes into the lookup together with the id, so set members are
            // found as well as top-level items.
            orderItem = getCurrentOrder().getOrderItem(getIntent().getStringExtra("bundle_order_item_id"), setMemeber);

            if (orderItem == null) {
                PBLLog.e(this, "No orderItem object under BUNDLE_ORDER_ITEM extra, finishing activity");
                finish();
                return;
            }

            forcePickingIngredients = getIntent().getBooleanExtra("bundle_force_picking_ingredients", false);

            // Queries at most one row (limit 1, offset 0) for this item id and takes its quantity
            // as the baseline. When no row comes back, the baseline stays 0.0.
            List<OrderItem> orderItems = OrderItemTableWelroRia.getOrderItemForSplitActivity("id=\"" + orderItem.getId() + "\"", null,
                    1, 0);
            if(!orderItems.isEmpty()) {
                splitActivityQuantity = orderItems.get(0).getQuantity();

                // The baseline never exceeds the item's live quantity. Example: the stored row
                // says 3 and the item in memory has 2, so the baseline becomes 2.
                if (orderItem.getQuantity() < splitActivityQuantity) {
                    splitActivityQuantity = orderItem.getQuantity();
                }
            }
        } else {
            // Restores the values saved by onSaveInstanceState, using the same keys.
            setMemeber = savedInstanceState.getBoolean("bundle_is_set_memeber", false);
            orderItem = getCurrentOrder().getOrderItem(savedInstanceState.getString("bundle_order_item_id"), setMemeber);
            splitActivityQuantity = savedInstanceState.getDouble("bundle_quantity_order_item", 0.0);
        }

        // A missing item after recreation is skipped here and handled by the null check below.
        if (setMemeber && orderItem != null) {
            // A set member shows its quantity and price rows only if it is weighable or
            // late-weighted; otherwise both rows are hidden.
            quantityLayout.setVisibility(orderItem.isWeighable() || orderItem.isLateWeighted() ? View.VISIBLE : View.GONE);
            priceLayout.setVisibility(orderItem.isWeighable() || orderItem.isLateWeighted() ? View.VISIBLE : View.GONE);
        }

        if (orderItem == null) {
            PBLLog.e(this, "No orderItem object under BUNDLE_ORDER_ITEM extra, finishing activity");
            finish();
            return;
        }

        // The starting quantity is recorded only on the first creation, so recreation does not
        // overwrite it. finishWithOkResult compares against it to decide the push type and then
        // resets it.
        if (savedInstanceState == null) {
            orderItem.setPreviousValue(orderItem.getQuantity());
        }

        // Picks the tab labels by item kind, in this order: set, mixed pizza, set member, then any
        // other item. For the last two, the ingredients module decides whether an ingredients tab
        // is listed. The labels should match the pages built by CustomizeSetPagerAdapter.
        if (orderItem.isSet())
            tabBar.initialize(this, getResources().getStringArray(R.array.customize_set_tabs),
                    150, PBDisplayUtils.getScreenWidthInDp(this) - 210);
        else if (orderItem.isMixedPizza())
            tabBar.initialize(this, getResources().getStringArray(R.array.customize_mixed_pizza_tabs),
                    150, PBDisplayUtils.getScreenWidthInDp(this) - 210);
        else if (setMemeber) {
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients, getApp().getCurrentLocation()))
                tabBar.initialize(this, getResources().getStringArray(R.array.customize_set_memeber_tabs),
                        150, PBDisplayUtils.getScreenWidthInDp(this) - 210);
            else
                tabBar.initialize(this, getResources().getStringArray(R.array.customize_set_memeber_tabs_without_ingredients),
                        150, PBDisplayUtils.getScreenWidthInDp(this) - 210);
        } else {
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients, getApp().getCurrentLocation()))
                tabBar.initialize(this, getResources().getStringArray(R.array.customize_order_item_tabs),
                        150, PBDisplayUtils.getScreenWidthInDp(this) - 210);
            else
                tabBar.initialize(this, getResources().getStringArray(R.array.customize_order_item_tabs_without_ingredients),
                        150, PBDisplayUtils.getScreenWidthInDp(this) - 210);
        }

        // In portrait the tab bar may not fit, so its scroll bar stays visible; onTabSelected
        // scrolls it.
        if (PBLDisplayUtils.isPortrait(this)) {
            tabBar.setScrollBarAlwaysVisible();
        }

        // Posted so it runs after onCreate returns, once the adapter below is attached.
        // Page-change sync and pager visibility start only then.
        viewPager.post(this::handleIntentNotification);

        pagerAdapter = new CustomizeSetPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        nameLabel.setText(orderItem.getItemName());

        // Time items show no size line.
        if(orderItem.isTimeItem()) {
            sizeLabel.setVisibility(View.GONE);
        } else {
            sizeLabel.setText(orderItem.getItemSizeName());
        }

        // Installed before updateQuantityInput, so the first setText already passes through
        // quantityFilter with an empty dest. The parsed value equals the item's quantity, so no
        // quantity change is recorded.
        this.quantityInput.setFilters(new InputFilter[]{ this.quantityFilter });

        updatePriceLabel();
        updateQuantityInput();

        resizeToScreen();

        // Tab 3 is the ingredients page for ordinary items and tab 2 for set members, matching the
        // adapter's positions. The set-member jump happens only when the item has a group with
        // minimum ingredients and the ingredients module is on.
        if (forcePickingIngredients)
            tabBar.setSelection(3);
        else if (setMemeber && PBLDbUtils.hasGroupWithMinIngredients(orderItem)) {
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients, getApp().getCurrentLocation()))
                tabBar.setSelection(2);
        }

        // Stores the current order as a passable object under a key built from the order id and
        // this class's simple name.
        if (getCurrentOrder() != null) {
            getApp().addPassableObject(PBLCommunicationUtils.getPassBetweenActivitiesKey(getCurrentOrder().getId(),
                    CustomizeOrderItemPopupActivity.class.getSimpleName()), getCurrentOrder());
        }

        // Starts a thread for each scale selected on this terminal; onDestroy stops the scale-type
        // devices again.
        for (Device d : PBLDeviceUtils.getSelectedScale(this.getApp().getTerminalShortId())) {
            PBLDeviceUtils.startDeviceThread(this.getApp(), d);
        }

        // These kinds re-initialize the tab bar and replace the labels chosen above: delivery
        // items, sets with a loyalty-point discount, refundable deposits and packages, and items
        // whose own or parent's loyalty-point discount is set. Some of them also hide the quantity
        // row and the price edit button.
        if(orderItem.isDelivery()) {
            tabBar.initialize(this, getResources().getStringArray(R.array.customize_delivery_tabs),
                    150, PBDisplayUtils.getScreenWidthInDp(this) - 210);
            quantityLayout.setVisibility(View.GONE);
        } else if(orderItem.isSet()){
            if(orderItem.hasLoyaltyCardPointsDiscount()) {
                tabBar.initialize(this, getResources().getStringArray(R.array.customize_set_tabs_loyalty_discount),
                        150, PBDisplayUtils.getScreenWidthInDp(this) - 210);
                quantityLayout.setVisibility(View.GONE);
                editPriceButton.setVisibility(View.GONE);
            }
        } else if (orderItem.isRefundableDeposit() || orderItem.isPackage()) {
            tabBar.initialize(this, getResources().getStringArray(R.array.customize_set_memeber_tabs_without_ingredients),
                    150, PBDisplayUtils.getScreenWidthInDp(this) - 210);
        } else if (orderItem.hasLoyaltyCardPointsDiscount() || (orderItem.getOrderItemParent() != null && orderItem.getOrderItemParent().hasLoyaltyCardPointsDiscount())) {
            quantityLayout.setVisibility(View.GONE);
            editPriceButton.setVisibility(View.GONE);
            tabBar.initialize(this, getResources().getStringArray(R.array.customize_set_memeber_tabs_without_ingredients),
                    150, PBDisplayUtils.getScreenWidthInDp(this) - 210);
        }

        // Items with a voucher discount never show the quantity row, whatever branch ran above.
        if(orderItem.hasVoucherDiscount()) {
            quantityLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Registering here rather than in onCreate means page swipes start updating the tab bar only
     * once the pager is laid out and visible.
     */
    private void handleIntentNotification() {
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Parses each edit of the quantity field and applies it to the item at once. The return value
     * follows the InputFilter contract: null keeps the typed text, "" drops it, and any other
     * value replaces it.
     */
    public final InputFilter quantityFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Rebuilds the full text as it would read after the edit. Example: dest "1.5" with the
            // caret at the end and "0" typed gives tmp "1.50".
            String tmp = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);
            boolean passChangeQuantity = true;
            // Kept for the max-price check after updateOrder.
            double previouseValue = orderItem.getQuantity();

            // Quantity edits are refused once the order has any payment: the replaced text is
            // handed back, so the field keeps the item's quantity. The screen's own setText (an
            // empty dest) still shows that quantity.
            if (!getCurrentOrder().getPayments().isEmpty()) {
                showToast(R.string.order_item_multipayment_info, 0);
                // An empty dest means the change comes from setText, so null lets that text show.
                // For a keystroke, the span being replaced is returned, which leaves the field
                // unchanged.
                return dest.length() == 0 ? null : dest.subSequence(dstart, dend);
            }

            // The first pattern spots input that starts with a separator. Weighable and
            // late-weighted items allow 3 decimals, other items 2.
            String pattern;
            if (orderItem.isWeighable() || (orderItem.isLateWeighted())) {
                pattern = "([.,]\\d{0,3})";
            } else {
                pattern = "([.,]\\d{0,2})";
            }

            // Example: typing ".5" gives tmp "0.5", which is written back with setText and the
            // caret moved to the end. That setText re-enters this filter with an empty dest.
            if (tmp.matches(pattern)) {
                tmp = "0" + tmp;
                quantityInput.setText(String.valueOf(tmp));
                int pos = quantityInput.length();
                Selection.setSelection(quantityInput.getText(), pos);
            }

            // The full format is 1 to 3 integer digits, optionally followed by a separator and up
            // to 3 or 2 decimals. Example: "12.345" passes for a weighable item but not for a
            // counted one, and "1234" fails for both.
            if (orderItem.isWeighable() || (orderItem.isLateWeighted())) {
                pattern = "\\d{1,3}(([,.])\\d{0,3})?";
            } else {
                pattern = "\\d{1,3}(([,.])\\d{0,2})?";
            }

            // Empty or badly formed text returns "", which drops the typed characters.
            if (tmp.equals("") || !tmp.matches(pattern))
                return "";

            // A comma is turned into a dot so that Double.valueOf accepts decimal commas from
            // comma locales.
            double quantity = Double.valueOf(tmp.replace(",", "."));
            if (quantity < 0)
                return null;

            // The item, the ingredients page and the kitchen status change only when the value
            // really differs. The change flag set here is read by finishWithOkResult.
            if (orderItem.getQuantity() != quantity) {
                orderItem.changeQuantity(quantity);
                if (CustomizeOrderItemIngredientsFragment.instance != null && CustomizeOrderItemIngredientsFragment.instance.isAdded()) {
                    CustomizeOrderItemIngredientsFragment.instance.refresh();
                }
                orderItem.setKitchenStatus(KitchenStatus.quantity, getApp(), PBLDateUtils.getDate());
                change = true;
            }

            // updateOrder can throw NegativeOrderValueException, which only shows a toast; the new
            // quantity stays on the item.
            try {
                updateOrder(false);
                // The max-price check compares against the quantity from before this edit. When it
                // fails, the field is rewritten from the item's current quantity.
                passChangeQuantity = !orderItem.isOrderMaxPriceExceededForChangeQuantity(previouseValue);

                if (!passChangeQuantity) {
                    getApp().showToast(R.string.max_price_exceeded, 2);
                    if (quantity != previouseValue) {
                        updateQuantityInput();
                    }
                }

                updatePriceLabel();
            } catch (NegativeOrderValueException e) {
                showToast(R.string.bistro_error_negative_order6, 2);
            }
            // Returns null, so the typed text stays in the field.
            return null;
        }
    };

    /**
     * Sizes the window to the screen minus 100 dp in width and 50 dp in height.
     */
    public final void resizeToScreen() {
        getWindow().setLayout(getApp().getScreenWidthInPixels() - PBLDisplayUtils.convertDpToPixel(100f, this),
                getApp().getScreenHeightInPixels() - PBLDisplayUtils.convertDpToPixel(50f, this));
    }

    /**
     * The parameter is the authorizing user, such as a lock-pattern result; the field this.cashier
     * is the current cashier. Both go to the order together with the baseline
     * splitActivityQuantity. The ingredients page is refreshed afterwards if it is attached.
     */
    public final void removeQuantityFromOrderItem(User cashier) {
        getCurrentOrder().generateRemovedQuantityOrderItem(getApp(), this.cashier, cashier, getOrderItem(), splitActivityQuantity);

        if (CustomizeOrderItemIngredientsFragment.instance != null && CustomizeOrderItemIngredientsFragment.instance.isAdded()) {
            CustomizeOrderItemIngredientsFragment.instance.refresh();
        }
    }

    @OnClick(R.id.default_quantities_button)
    public void onDefaultQuantitiesClicked(Button button) {
        // Builds one action per preset quantity string. Each action's id equals its index in the
        // array, which applyQuantityAction relies on when it looks the action up.
        final QuickAction mQuickAction = new QuickAction(this, 1);
        List<ActionItem> actionList = new ArrayList<>();
        String[] defaultQuantities = getResources().getStringArray(R.array.order_item_common_sizes);

        for (int i = 0; i < defaultQuantities.length; i++) {
            actionList.add(new ActionItem(i, defaultQuantities[i], null, false));
            actionList.get(i).setSticky(false);
            mQuickAction.addActionItem(actionList.get(i));
        }

        mQuickAction.setOnActionItemClickListener(actionClickListener);
        mQuickAction.show(button);
    }

    /**
     * Method reference so the quick-action popup calls applyQuantityAction.
     */
    public final QuickAction.OnActionItemClickListener actionClickListener = this::applyQuantityAction;

    /**
     * Applies a preset quantity. It is blocked once the order has any payment, like typed input.
     */
    public final void applyQuantityAction(QuickAction source, int pos, int actionId) {
        if (!getCurrentOrder().getPayments().isEmpty()) {
            showToast(R.string.order_item_multipayment_info, 0);
            return;
        }

        double previouseValue = orderItem.getQuantity();

        ActionItem action = source.getActionItem(actionId);
        String size = action.getTitle();
        // The title is parsed after turning a comma into a dot. Example: "0,5" becomes 0.5.
        double sizeDouble = Double.parseDouble(size.replace(",", "."));

        orderItem.changeQuantity(sizeDouble);

        if (CustomizeOrderItemIngredientsFragment.instance != null && CustomizeOrderItemIngredientsFragment.instance.isAdded()) {
            CustomizeOrderItemIngredientsFragment.instance.refresh();
        }

        // The price label is updated before the max-price check. The field is rewritten afterwards
        // from the item's resulting quantity.
        updateOrder(false);

        updatePriceLabel();

        if (orderItem.isOrderMaxPriceExceededForChangeQuantity(previouseValue))
            getApp().showToast(R.string.max_price_exceeded, 2);

        updateQuantityInput();

        orderItem.setKitchenStatus(KitchenStatus.quantity, getApp(), PBLDateUtils.getDate());
    }

    @OnClick(R.id.quantity_decrease_button)
    public void onQuantityDecreased() {
        // The activity is passed both as the context and as the ItemDetailsInterface that receives
        // the change.
        PBItemDetailsUtils.onQuantityDecreased(this,getCurrentOrder(), orderItem, quantityInput, priceLabel, this, true);
    }

    @OnClick(R.id.quantity_increase_button)
    public void onQuantityIncreased() {
        PBItemDetailsUtils.onQuantityIncreased(this,getCurrentOrder(), orderItem, quantityInput, priceLabel, this, true);
    }

    /**
     * Price edits are refused when the order has payments and ignored for set members. Otherwise a
     * lock pattern is required if the permission is needed, and without one the cashier is used as
     * the authorizing user.
     */
    @OnClick(R.id.edit_price_button)
    public void onEditPriceClicked() {
        if (!getCurrentOrder().getPayments().isEmpty()) {
            showToast(R.string.order_item_multipayment_info, 0);
            return;
        }

        if (setMemeber) {
            return;
        }

        if (shouldAskForPermission("change_order_item_price", "OrderItem",
                getString(R.string.pattern_operation_change_order_item_price) + ": " + getOrderItem().getItemName())) {
            openActivityForResult(LockPatternActivity.getOpeningIntent(getCurrentFragmentActivity(),
                    getString(R.string.pattern_operation_change_order_item_price), null,
                    "change_order_item_price", "OrderItem",
                    getString(R.string.pattern_operation_change_order_item_price) + ": " + getOrderItem().getItemName()),
                    LockPatternActivity.class, this::onPriceUserResult);
        } else {
            showPriceInputDialog(cashier);
        }
    }

    /**
     * Lock-pattern result; the authorizing user arrives as the serializable "user" extra.
     */
    public final void onPriceUserResult(Intent intent) {
        User user = (User) intent.getSerializableExtra("user");
        showPriceInputDialog(user);
    }

    /**
     * priceChangeUser must be set before the dialog opens, because onItemPriceChanged reads it
     * when the dialog reports a price.
     */
    public final void showPriceInputDialog(User user) {
        priceChangeUser = user;
        showDialogFragment(new PriceInputDialogFragment(),
                new Bundle());
    }

    /**
     * Keeps the pager in step with a tapped tab. In portrait the bar scrolls to its end for an
     * index above 2 and to its start below 2; index 2 leaves the scroll position as it is.
     */
    @Override
    public void onTabSelected(int index) {
        viewPager.setCurrentItem(index);

        if (PBLDisplayUtils.isPortrait(this)) {
            if (index > 2) {
                tabBar.scrollTo(tabBar.getWidth(), 0);
            } else if (index < 2) {
                tabBar.scrollTo(0, 0);
            }
        }
    }

    /**
     * The reverse direction: a swiped page selects its tab. It is registered in
     * handleIntentNotification.
     */
    public final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            tabBar.setSelection(position);
        }
    };

    /**
     * Only the discounts page's static instance is reloaded; with no instance, nothing happens.
     */
    public final void reloadDiscounts() {
        if (CustomizeOrderItemDiscountsFragment.instance != null)
            CustomizeOrderItemDiscountsFragment.instance.onReload();
    }

    /**
     * Formats with the default locale, 2 decimals for counted items and 3 for weighable or
     * late-weighted ones. Example: 1.5 becomes "1.50" or "1,500". The text then passes through
     * quantityFilter with an empty dest.
     */
    public final void updateQuantityInput() {
        if (!orderItem.isWeighable() && !(orderItem.isLateWeighted())) {
            quantityInput.setText(String.format(Locale.getDefault(), "%.2f", orderItem.getQuantity()));
        } else {
            quantityInput.setText(String.format(Locale.getDefault(), "%.3f", orderItem.getQuantity()));
        }
    }

    /**
     * Only time items take a code. The code is first cleared from the rest of the order so that it
     * stays on one item, then set and written to the "assigned_code" column, and the options page
     * is told. Returns false for any other kind of item.
     */
    @Override
    public boolean assignTimeItem(String code) {
        if (getOrderItem().isTimeItem()) {
            getCurrentOrder().clearAssignedCode(code);
            getOrderItem().setAssignedCode(code);
            WelroRiaUpdateBuilder builder = new WelroRiaUpdateBuilder();
            builder.put("assigned_code", code);
            getOrderItem().update(builder);

            if(CustomizeOrderItemOptionsFragment.instance != null) {
                CustomizeOrderItemOptionsFragment.instance.onChangeCodeClicked();
            }

            return true;
        }

        return false;
    }

    /**
     * Static so other screens can reuse it. The checks run in order, and the first failure returns
     * false: a negative price or an unchanged gross price fail without a toast; a price below the
     * global discount portion, a closed price or a price outside the min/max range fail with a
     * toast.
     */
    public static boolean attemptToChangePrice(OrderItem orderItem, BistroActivityInterface bistroActivity, ItemDetailsInterface itemDetailsInterface,
                                               User user, TextView priceLabel, double price, boolean format, ItemChangePriceType type) {
        if (price < 0)
            return false;

        if (price == orderItem.getGrossPrice())
            return false;

        if (orderItem.getGlobalDiscountPortion() > price) {
            bistroActivity.showToast(R.string.error_orderitem_discount_to_big, 2);
            return false;
        }

        if (orderItem.isClosedPrice(false, false)) {
            bistroActivity.showToast(R.string.bistro_toast_closed_price, 2);
            return false;
        }

        // Target is a total for the whole quantity. Example: quantity 2, min price 3 and max price
        // 5 allow a total from 6 to 10 after rounding. Price is a per-unit value checked directly
        // against the rounded min and max.
        if (type == ItemChangePriceType.Target &&
                (price > PBLUtils.round(orderItem.getQuantity() * orderItem.getMaxPrice()) ||
                price < PBLUtils.round(orderItem.getQuantity() * orderItem.getMinPrice()))) {
            bistroActivity.showToast(R.string.bistro_toast_open_price_exceeded, 2);
            return false;
        }

        if (type == ItemChangePriceType.Price && (price > PBLUtils.round(orderItem.getMaxPrice()) ||
                price < PBLUtils.round(orderItem.getMinPrice()))) {
            bistroActivity.showToast(R.string.bistro_toast_open_price_exceeded, 2);
            return false;
        }

        // Target goes to changePriceFinal, any other type to changePricePerUnit.
        if (type == ItemChangePriceType.Target) {
            orderItem.changePriceFinal(price, bistroActivity, user, itemDetailsInterface);
        } else {
            orderItem.changePricePerUnit(price, bistroActivity, user, itemDetailsInterface);
        }

        // On success the label is refreshed and onChange(true) marks the item as changed for the
        // result.
        PBItemDetailsUtils.updatePriceLabel(priceLabel, orderItem, bistroActivity.getApp(), format);
        itemDetailsInterface.onChange(true);
        return true;
    }

    @Override
    public void updatePriceLabel() {
        PBItemDetailsUtils.updatePriceLabel(priceLabel, orderItem, getApp(), true);
    }

    /**
     * Same path as the back key, so every close runs the checks in onBackPressed.
     */
    @OnClick(R.id.close_button)
    public void closeButton() {
        onBackPressed();
    }

    /**
     * The shown page is looked up by the tag ViewPager2 gives it, so checkModule gets its view.
     */
    public void checkModules() {
        // FragmentStateAdapter tags each page "f" plus its item id, and the default item id equals
        // the position. The selected tab index therefore finds the page shown now.
        CustomizeOrderItemTabFragment fragment = (CustomizeOrderItemTabFragment)
                getSupportFragmentManager().findFragmentByTag("f" + pagerAdapter.getItemId(tabBar.getSelectedTab()));
        if (fragment != null)
            fragment.checkModule(fragment.getView());
    }

    /**
     * The keys match the ones onCreate reads when savedInstanceState is not null.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("bundle_order_item_id", orderItem.getId().toString());
        outState.putBoolean("bundle_is_set_memeber", setMemeber);
        outState.putDouble("bundle_quantity_order_item", splitActivityQuantity);
        super.onSaveInstanceState(outState);
    }

    /**
     * Chooses each page by position and by the item's kind, so the page order must match the tab
     * labels chosen in onCreate. Options, note, discounts and ingredients pages reuse their static
     * instance when it exists and is not attached; otherwise a new one is created and stored
     * there, so other code can reach the live page through instance.
     */
    public class CustomizeSetPagerAdapter extends FragmentStateAdapter {
        public CustomizeSetPagerAdapter(BistroActivity bistroActivity) {
            super(bistroActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    // Page 0: a delivery item gets the note page, any other item the options page.
                    if (orderItem.isDelivery()) {

                        if (CustomizeOrderItemNoteFragment.instance != null && !CustomizeOrderItemNoteFragment.instance.isAdded())
                            return CustomizeOrderItemNoteFragment.instance;
                        else
                            return CustomizeOrderItemNoteFragment.instance = new CustomizeOrderItemNoteFragment();
                    } else {
                        if (CustomizeOrderItemOptionsFragment.instance != null && !CustomizeOrderItemOptionsFragment.instance.isAdded()) {
                            return CustomizeOrderItemOptionsFragment.instance;
                        } else {
                            return CustomizeOrderItemOptionsFragment.instance = new CustomizeOrderItemOptionsFragment();
                        }
                    }
                // Page 1: delivery items and loyalty-discounted sets get a description, other sets
                // get discounts, and everything else gets the note page.
                case 1:
                    if(orderItem.isDelivery()) {
                        return new CustomizeOrderItemDescriptionFragment();
                    } else {
                        if (orderItem.hasLoyaltyCardPointsDiscount()) {
                            if (orderItem.isSet()) {
                                return new CustomizeOrderItemDescriptionFragment();
                            }
                        }

                        if (orderItem.isSet()) {
                            if (CustomizeOrderItemDiscountsFragment.instance != null && !CustomizeOrderItemDiscountsFragment.instance.isAdded()) {
                                return CustomizeOrderItemDiscountsFragment.instance;
                            } else {
                                return CustomizeOrderItemDiscountsFragment.instance = new CustomizeOrderItemDiscountsFragment();
                            }
                        } else {
                            if (CustomizeOrderItemNoteFragment.instance != null && !CustomizeOrderItemNoteFragment.instance.isAdded())
                                return CustomizeOrderItemNoteFragment.instance;
                            else
                                return CustomizeOrderItemNoteFragment.instance = new CustomizeOrderItemNoteFragment();
                        }
                    }
                // Page 2: an item whose own or parent's loyalty-point discount is set gets a
                // description. Otherwise a set gets the set description, a set member gets
                // ingredients (or a description when the module is off), and any other item gets
                // discounts.
                case 2:
                    if (orderItem.hasLoyaltyCardPointsDiscount() || (orderItem.getOrderItemParent() != null && orderItem.getOrderItemParent().hasLoyaltyCardPointsDiscount())) {
                        return new CustomizeOrderItemDescriptionFragment();
                    }
                    else {
                        if (orderItem.isSet()) {
                            return new CustomizeSetDescriptionFragment();
                        } else if (isSetMember()) {
                            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients, getApp().getCurrentLocation())) {
                                if (CustomizeOrderItemIngredientsFragment.instance != null && !CustomizeOrderItemIngredientsFragment.instance.isAdded())
                                    return CustomizeOrderItemIngredientsFragment.instance;
                                else
                                    return CustomizeOrderItemIngredientsFragment.instance = new CustomizeOrderItemIngredientsFragment();
                            } else
                                return new CustomizeOrderItemDescriptionFragment();
                        } else {
                            if (CustomizeOrderItemDiscountsFragment.instance != null && !CustomizeOrderItemDiscountsFragment.instance.isAdded()) {
                                return CustomizeOrderItemDiscountsFragment.instance;
                            } else {
                                return CustomizeOrderItemDiscountsFragment.instance = new CustomizeOrderItemDiscountsFragment();
                            }
                        }
                    }
                // Page 3: ingredients only for items that are neither set members nor mixed pizzas
                // and only with the module on; every other case gets a description.
                case 3:
                    if (!isSetMember() && !orderItem.isMixedPizza()) {
                        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients, getApp().getCurrentLocation())) {
                            if (CustomizeOrderItemIngredientsFragment.instance != null && !CustomizeOrderItemIngredientsFragment.instance.isAdded())
                                return CustomizeOrderItemIngredientsFragment.instance;
                            else
                                return CustomizeOrderItemIngredientsFragment.instance = new CustomizeOrderItemIngredientsFragment();
                        } else
                            return new CustomizeOrderItemDescriptionFragment();
                    } else
                        return new CustomizeOrderItemDescriptionFragment();
                case 4:
                    return new CustomizeOrderItemDescriptionFragment();
                default:
                    return null;
            }
        }

        /**
         * Example: an ordinary item with the ingredients module on has 5 pages (options, note,
         * discounts, ingredients, description), and 4 with it off, so page 4 is then never built.
         * Mixed pizzas have 4 pages and sets 3 either way; set members have 4 or 3.
         */
        @Override
        public int getItemCount() {
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients, getApp().getCurrentLocation())) {
                if (orderItem.isMixedPizza())
                    return 4;
                else if (orderItem.isSet() || orderItem.isMixedPizza())
                    return 3;
                else if (setMemeber)
                    return 4;
                else
                    return 5;
            } else {
                if (orderItem.isMixedPizza())
                    return 4;
                else if (orderItem.isSet() || orderItem.isMixedPizza())
                    return 3;
                else if (setMemeber)
                    return 3;
                else
                    return 4;
            }
        }
    }

    /**
     * Called by the price and detail helpers; the flag decides the updated toast and the place
     * handling in finishWithOkResult.
     */
    @Override
    public void onChange(final boolean value) {
        change = value;
    }

    /**
     * Reached after packDataToReturn started a split. On success the order returned by the task
     * becomes the current order, unless the intent action is missing or is the customize-only
     * action. The popup finishes with RESULT_OK. BadAmount hides the progress overlay and keeps
     * the popup open; any other result does nothing.
     */
    @Override
    public void onOrderItemSplit(SplitOrderItemTask.SplitOrderResult result, Order order, OrderItem item) {
        if (result == SplitOrderItemTask.SplitOrderResult.Success) {
            Bundle data = new Bundle();

            if (getIntent().getAction() != null && !getIntent().getAction().equals("action_customize_order_item_only")) {
                setCurrentOrder(order);
                prepareCurrentOrderToPass(data);
            }
            
            order.updatePizzaSetQuantities();
            showToast(R.string.order_item_updated, 0);
            finishWithResult(Activity.RESULT_OK, getIntent().getAction(), data);
        } else if (result == SplitOrderItemTask.SplitOrderResult.BadAmount) {
            hideProgressLayout(viewPager);
            showToast(R.string.bistro_error_split_order_item, 2);
        }
    }

    /**
     * A disabled-module broadcast rechecks the visible page; a sync removal of the order closes
     * the popup without a result.
     */
    @Override
    public void reloadContent(String action, Order order) {
        if ("action_disabled_module".equals(action)) {
            checkModules();
        } else if("action_sync_remove_order".equals(action)) {
            finish();
        }
    }

    /**
     * The close chain. When the ingredients page exists and its counts fail validation, the
     * not-enough-ingredients dialog is shown first, but only for a non-zero quantity. Zero
     * quantity means removal. A counted quantity below the baseline needs a permission. Anything
     * else removes the reduced quantity and finishes.
     */
    @Override
    public void onBackPressed() {
        if (CustomizeOrderItemIngredientsFragment.instance != null && !PBLUtils.validateIngredientsNumber(
                CustomizeOrderItemPopupActivity.this, CustomizeOrderItemIngredientsFragment.instance.getGroups(), orderItem)
                && orderItem.getQuantity() != 0d) {
            showDialogFragment(new NotEnoughIngredientsDialogFragment(), null);
        } else {
            // Whether the item is already saved decides which permission applies: "destroy" when
            // it is saved, "remove_position_before_persist" when it is not.
            boolean persisted = PBLDbUtils.isBeanPersisted("order_items", getOrderItem());

            if (orderItem.getQuantity() == 0d) {
                // Direct removal needs all of these: no kitchen notification yet, not saved, not
                // the order's only item, no payments and no permission required. The following
                // branches handle a refund reason, a lock pattern for each permission kind, or
                // plain removal.
                if (getOrderItem().getKitchenNotifiedAt() == null && !persisted && getCurrentOrder().getOrderItems(true).size() != 1
                        && !getCurrentOrder().consistPayments()
                        && !shouldAskForPermission("remove_position_before_persist",
                        "Order", getOrderItem().getItemName())) {
                    PBDbUtils.removeOrderItem(getCurrentOrder(), getOrderItem(), cashier, this);
                    getIntent().setAction("action_remove_order_item");
                    finishWithOkResult();
                } else if(persisted && RefundSettings.askForReasonRejectOrder()) {
                    RefundOrderItemDialogFragment.newInstance(getCurrentOrder(), getOrderItem(),
                            this, getCurrentOrder().getUser()).show(getSupportFragmentManager(), RefundDialogFragment.class.getSimpleName());
                } else if (!persisted && shouldAskForPermission("remove_position_before_persist",
                        "Order", getOrderItem().getItemName())) {
                    openActivityForResult(LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_remove_item),
                            null, "remove_position_before_persist",
                            "Order", getOrderItem().getItemName()),
                            LockPatternActivity.class, this::handleUserRemovesItem, this::handleUserRemovesItemFailure);
                } else if (persisted &&
                    shouldAskForPermission("destroy", "OrderItem", getOrderItem().getItemName())) {
                    openActivityForResult(LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_remove_item),
                            null, "destroy", "OrderItem",
                            getOrderItem().getItemName()),
                            LockPatternActivity.class, this::handleUserRemovesItem, this::handleUserRemovesItemFailure);
                } else {
                    PBDbUtils.removeOrderItem(getCurrentOrder(), getOrderItem(), cashier, this);
                    getIntent().setAction("action_remove_order_item");
                    finishWithOkResult();
                }
            } else if (orderItem.getQuantity() < splitActivityQuantity && !orderItem.isWeighable() && !orderItem.isLateWeighted() &&
                    shouldAskForPermission("destroy", "OrderItem", getOrderItem().getItemName()) && persisted) {
                openActivityForResult(LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_remove_item),
                        null, "destroy", "OrderItem",
                        getOrderItem().getItemName()),
                        LockPatternActivity.class, this::handleItemQuantityDecrease);
            } else if (orderItem.getQuantity() < splitActivityQuantity && !orderItem.isWeighable() && !orderItem.isLateWeighted() &&
                    shouldAskForPermission("remove_position_before_persist",
                            "OrderItem", getOrderItem().getItemName()) && !persisted) {
                openActivityForResult(LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_remove_item),
                                null, "remove_position_before_persist",
                                "OrderItem", getOrderItem().getItemName()),
                        LockPatternActivity.class, this::handleItemQuantityDecrease);
            } else {
                // Nothing needs approval here; the current cashier is used as the authorizing
                // user.
                removeQuantityFromOrderItem(cashier);
                finishWithOkResult();
            }
        }
    }

    public void finishWithOkResult() {
        // Stays 1 when the options page was never built, which counts as no split.
        int splitQuantity = 1;

        if (CustomizeOrderItemOptionsFragment.instance != null) {
            splitQuantity = CustomizeOrderItemOptionsFragment.instance.getSplitQuantity();
        }

        // The push type changes when the quantity differs from the starting value recorded in
        // onCreate; that value is then reset to 0.0.
        if (orderItem.getQuantity() != orderItem.getPreviousValue()) {
            orderItem.setPushType(PushType.full_with_progress_status);
        }

        orderItem.setPreviousValue(0.0);

        // The toast is shown only for a saved and changed item that is not being split, since a
        // split shows its own toast in onOrderItemSplit.
        if (PBLDbUtils.isBeanPersisted("order_items", orderItem) && change && splitQuantity == 1) {
            showToast(R.string.order_item_updated, 0);
        }

        // When a change moved the item away from its previous place and the kitchen was already
        // notified, the previous place gets a not-printed kitchen status. Otherwise the previous
        // place is cleared.
        if (change) {
            if (orderItem.getPreviousPlace() != null &&
                    orderItem.getPlace() != orderItem.getPreviousPlace()) {
                if (orderItem.isKitchenNotified(getCurrentOrder(), null)) {
                    orderItem.setKitchenStatus(orderItem.getPreviousPlace().toString(), ReceiptStatus.not_printed, getApp(),
                            PBLDateUtils.getDate());
                }
            } else {
                orderItem.setPreviousPlace(null);
            }
        }

        // A null bundle means a split task started; the popup then finishes later in
        // onOrderItemSplit.
        Bundle data = packDataToReturn();
        if (data != null) {
            data.putString("bundle_order_item_id", orderItem.getId().toString());
            finishWithResult(Activity.RESULT_OK, getIntent().getAction(), data);
        }

        // The static page instances are cleared so that the next popup builds new fragments. This
        // runs even while a split is still pending.
        CustomizeOrderItemOptionsFragment.instance = null;
        CustomizeOrderItemNoteFragment.instance = null;
        CustomizeOrderItemIngredientsFragment.instance = null;
        CustomizeOrderItemDiscountsFragment.instance = null;
    }

    /**
     * A null intent means the lock pattern returned no data, and the popup stays open. The
     * approving user performs the removal, and a refund note attached to the item is saved first.
     */
    @Override
    public void handleUserRemovesItem(Intent data) {
        if (data == null)
            return;

        User cashier = (User) data.getSerializableExtra("user");

        Note note = getOrderItem().getRefundNote();
        if (note != null) {
            note.persistWithTime(PBLDateUtils.getDate());
        }

        PBDbUtils.removeOrderItem(getCurrentOrder(), getOrderItem(), cashier, this);
        getIntent().setAction("action_remove_order_item");
        finishWithOkResult();
    }

    /**
     * A failed or cancelled approval drops any refund note, so it is not saved by a later removal.
     */
    @Override
    public void handleUserRemovesItemFailure(Intent data) {
        getOrderItem().setRefundNote(null);
    }

    @Override
    public void handleItemQuantityDecrease(Intent data) {
        if (data == null)
            return;

        User cashier = (User) data.getSerializableExtra("user");
        removeQuantityFromOrderItem(cashier);
        finishWithOkResult();
    }

    /**
     * There are three outcomes. Without an options page, a bundle with the current order is always
     * returned. When the options page asks for a split into more than one item, a split task
     * starts and null is returned. Otherwise the order is packed unless the intent action is
     * missing or is the customize-only action.
     */
    @Override
    public Bundle packDataToReturn() {
        if (CustomizeOrderItemOptionsFragment.instance != null) {

            int itemsInSplitQuantity = CustomizeOrderItemOptionsFragment.instance.getSplitQuantity();
            if(itemsInSplitQuantity > 1) {
                showProgressLayout(null, viewPager);
                splitTask = new SplitOrderItemTask(getApp(), getCurrentOrder(),
                        orderItem, itemsInSplitQuantity, cashier);
                splitTask.subscribe(this);
                return null;
            }
        } else {
            Bundle data = new Bundle();
            prepareCurrentOrderToPass(data);
            return data;
        }

        Bundle data = new Bundle();
        if (getIntent().getAction() != null && !getIntent().getAction().equals("action_customize_order_item_only")) {
            prepareCurrentOrderToPass(data);
        }

        return data;
    }

    /**
     * The keyboard is hidden so it does not stay open over the screen behind the popup.
     */
    @Override
    public void onPause() {
        PBLUtils.hideKeyboard(this);
        super.onPause();
    }

    /**
     * Plays the dismiss sound, clears the static page instances, stops the scale threads on this
     * terminal, and unsubscribes any pending task. The receiver registered in onCreate is
     * unregistered last, after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        getSoundManager().playPopupDismissSound();

        CustomizeOrderItemOptionsFragment.instance = null;
        CustomizeOrderItemNoteFragment.instance = null;
        CustomizeOrderItemIngredientsFragment.instance = null;
        CustomizeOrderItemDiscountsFragment.instance = null;

        for (Device d : PBLDeviceUtils.getAddedDevices(this.getApp().getTerminalShortId())) {
            if (d.getType() == DeviceType.scale) {
                PBLDeviceUtils.stopDeviceThread(this.getApp(), d);
            }
        }

        if (splitTask != null) {
            splitTask.unsubscribe();
        }

        if (loyaltyPointsTask != null) {
            loyaltyPointsTask.unsubscribe();
        }

        super.onDestroy();
        unregisterReceiver(orderReceiver);
    }

    /**
     * Called by the refund dialog. The user on the refund note performs the removal. A null note
     * changes nothing and the popup stays open.
     */
    @Override
    public void onRefundNoteAdded(Order order, Note refundNote) {
        if (refundNote != null) {
            refundNote.persistWithTime(PBLDateUtils.getDate());
            PBDbUtils.removeOrderItem(getCurrentOrder(), getOrderItem(), refundNote.getUser(),
                    this);
            getIntent().setAction("action_remove_order_item");
            finishWithOkResult();
        }
    }

    /**
     * The user accepted the ingredient shortfall, so the popup closes as a normal finish.
     */
    @Override
    public void onNotEnoughIngredientsConfirmed() {
        finishWithOkResult();
    }

    /**
     * ACTION_OUTSIDE arrives because of the window flags set in onCreate, and it runs the same
     * close chain as onBackPressed. Here the ingredients dialog is reached only in the non-zero
     * branch. All other touches go to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean persisted;
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            persisted = PBLDbUtils.isBeanPersisted("order_items", orderItem);
            if (orderItem.getQuantity() == 0d) {
                if (getOrderItem().getKitchenNotifiedAt() == null
                        && !persisted
                        && getCurrentOrder().getOrderItems(true).size() != 1
                        && !getCurrentOrder().consistPayments()
                        && !shouldAskForPermission("remove_position_before_persist",
                                "Order", getOrderItem().getItemName())) {
                    PBDbUtils.removeOrderItem(getCurrentOrder(), getOrderItem(), cashier, this);
                    getIntent().setAction("action_remove_order_item");
                    finishWithOkResult();
                    return true;
                } else if (persisted && RefundSettings.askForReasonRejectOrder()) {
                            RefundOrderItemDialogFragment.newInstance(getCurrentOrder(), getOrderItem(), this,
                                    getCurrentOrder().getUser())
                                    .show(getSupportFragmentManager(), RefundDialogFragment.class.getSimpleName());
                        } else if (!persisted && shouldAskForPermission("remove_position_before_persist",
                                "Order", getOrderItem().getItemName())) {
                    openActivityForResult(LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_remove_item),
                            null, "remove_position_before_persist",
                                    "Order", getOrderItem().getItemName()),
                            LockPatternActivity.class, this::handleUserRemovesItem, this::handleUserRemovesItemFailure);
                        } else if (persisted && shouldAskForPermission("destroy", "OrderItem",
                                getOrderItem().getItemName())) {
                    openActivityForResult(LockPatternActivity.getOpeningIntent(this,
                            getString(R.string.pattern_operation_remove_item), null, "destroy",
                                    "OrderItem", getOrderItem().getItemName()),
                            LockPatternActivity.class, this::handleUserRemovesItem, this::handleUserRemovesItemFailure);
                        } else {
                    PBDbUtils.removeOrderItem(getCurrentOrder(), getOrderItem(), cashier, this);
                    getIntent().setAction("action_remove_order_item");
                    finishWithOkResult();
                    return true;
                }
                // Returned when a refund dialog or lock pattern was opened instead of finishing.
                return false;
            } else {
                if (CustomizeOrderItemIngredientsFragment.instance != null && !PBLUtils.validateIngredientsNumber(
                        CustomizeOrderItemPopupActivity.this, CustomizeOrderItemIngredientsFragment.instance.getGroups(), orderItem)) {
                    showDialogFragment(new NotEnoughIngredientsDialogFragment(), null);
                } else if(orderItem.getQuantity() < splitActivityQuantity && !orderItem.isWeighable()
                            && !orderItem.isLateWeighted() && shouldAskForPermission("destroy",
                                "OrderItem", getOrderItem().getItemName()) && persisted) {
                    openActivityForResult(LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_remove_item),
                            null, "destroy", "OrderItem",
                            getOrderItem().getItemName()),
                            LockPatternActivity.class, this::handleItemQuantityDecrease);
                    } else if(orderItem.getQuantity() < splitActivityQuantity && !orderItem.isWeighable() && !orderItem.isLateWeighted() && shouldAskForPermission("remove_position_before_persist",
                        "OrderItem", getOrderItem().getItemName()) && !persisted) {
                    openActivityForResult(LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_remove_item),
                            null, "remove_position_before_persist",
                                    "OrderItem", getOrderItem().getItemName()),
                            LockPatternActivity.class, this::handleItemQuantityDecrease);
                } else {
                    removeQuantityFromOrderItem(cashier);
                    finishWithOkResult();
                }
            }
            // Every other outside touch, including the cases that only open a dialog or lock
            // pattern, reports the event as consumed.
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only weight broadcasts for weighable items count; late-weighted items ignore them. A missing
     * or zero weight reads as 0 and is ignored.
     */
    @Override
    public void onDeviceResult(String action, Intent data) {
        if (action.equals("action_weight") && orderItem.isWeighable()) {
            double weight = data.getDoubleExtra("bundle_weight", 0d);

            if (weight > 0d) {
                // The old quantity is kept so a reading that makes the order negative can be
                // undone.
                double previousQuantity = orderItem.getQuantity();
                orderItem.changeQuantity(weight);

                if (CustomizeOrderItemIngredientsFragment.instance != null && CustomizeOrderItemIngredientsFragment.instance.isAdded()) {
                    CustomizeOrderItemIngredientsFragment.instance.refresh();
                }

                orderItem.setKitchenStatus(KitchenStatus.quantity, getApp(), PBLDateUtils.getDate());

                // The field is rewritten from the new weight before updateOrder. The change flag
                // marks the item for the result.
                updateQuantityInput();
                change = true;

                try {
                    updateOrder(false);
                    updatePriceLabel();
                } catch (NegativeOrderValueException e) {
                    // If the new weight makes the order negative, the field and the item are both
                    // reset to the quantity from before this reading.
                    quantityInput.setText(orderItem.isWeighable() ?
                            String.format(Locale.getDefault(), "%.3f", previousQuantity) :
                            String.format(Locale.getDefault(), "%.2f", previousQuantity));
                    orderItem.changeQuantity(previousQuantity);

                    if (CustomizeOrderItemIngredientsFragment.instance != null && CustomizeOrderItemIngredientsFragment.instance.isAdded()) {
                        CustomizeOrderItemIngredientsFragment.instance.refresh();
                    }
                }

                // Runs after both paths, so discounts follow the final quantity, whether kept or
                // restored.
                reloadDiscounts();
            }
        }
    }

    /**
     * If a ComposeOrderActivity is open, it is logged out automatically; otherwise nothing
     * happens.
     */
    @Override
    public void onRemoveOrderByOrderItem() {
        ComposeOrderActivity activity = getApp().getBistroActivity(ComposeOrderActivity.class);
        if(activity != null) {
            activity.autoLogout();
        }
    }

    @Override
    public void onItemPriceChanged(ItemChangePriceType type, double price) {
        attemptToChangePrice(orderItem, this, this,
                priceChangeUser, priceLabel, price, true, type);
    }

    @Override
    public void setLoyaltyCardAddPointsAsyncTask(LoyaltyCardAddPointsAsyncTask loyaltyCardAddPointsAsyncTask) {
        loyaltyPointsTask = loyaltyCardAddPointsAsyncTask;
    }

    @Override
    public CustomizeOrderItemPopupViewModel getViewModel() {
        return new ViewModelProvider(this).get(CustomizeOrderItemPopupViewModel.class);
    }
}
