package org.velterix.galmelor.activities.orderactivities.terminal;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.RefundSettings;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.interfaces.OnConnectionChangeState;
import com.galmelor.poslib.interfaces.OnNotificationChangeState;
import com.galmelor.poslib.interfaces.OnUserChangeListener;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;
import java.text.DecimalFormat;
import java.util.Locale;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.ComposeOrderViewModel;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RefundDialogFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.DisplayMenuAlphabeticallyFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.DisplayMenuItemsFromCategoriesFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.DisplayMenuItemsWithSizesFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.DisplayMenuTilesAndTextFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.DisplayMenuTilesFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment.DisplayMenuBigCategoriesFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment.DisplayMenuCategoriesFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment.DisplayMenuCategoriesToItemsFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment.DisplayMenuImageCategoriesAndItemsFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment.DisplayMenuSmallCategoriesFragment;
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
import org.velterix.galmelor.tasks.orders.GetOpenOrdersCountTask;
import org.velterix.galmelor.utils.PBUtils;
import org.velterix.galmelor.views.ItemParameterNavigationPopupWindow;

/**
 * Order-compose screen: routes the toolbar buttons, swaps the menu display fragment and shows or
 * hides controls according to which modules are enabled for the current location.
 */
public class ComposeOrderActivity extends BaseOrderActivity implements
        OnMenuItemSelectedListener,
        OnItemSizeSelectedListener,
        Constants,
        OnDiscountAppliedListener,
        OnUserChangeListener, PickTimeDialogFragment.OnPickTimeListener,
        OnGetSafeFullOrderListener,
        OnRefreshedTerminalId,
        GetOpenOrdersCountTask.OnGetOpenOrdersCountListener, OnItemParameterChangeListener, OnRemoveOrderConfirmation,
        CustomizableButtonHost, OnConnectionChangeState,
        CustomizeOrderItemIngredientsTask.OnGetOrderItemIngredientsTaskListener,
        OnBackFromTableRemindDialogFragment, OnRefundNoteAdded, OnLoadUserAlertsListener,
        OnNotificationChangeState, OnCodeAssignListener,
        OnKitchenSendListener, CustomizeOrderItemIngredientsTask.OnGetUpMenuCartItemIngredientsTaskListener, EmenuAddIngredientsListener,
        CheckTimeItemInterface, OnGuestNumberListener, OnRemoveOrderListener, OnMemberWeightAssigned, OnRemoveOrderItemListener {

    public ItemParameterNavigationPopupWindow itemParameterPopup = null;
    @BindView(R.id.edit_menu_filter)
    EditText filterText;
    @BindView(R.id.button_printer)
    ImageButton printerButton;
    @BindView(R.id.button_hold)
    Button holdButton;
    @BindView(R.id.button_pay)
    Button payButton;
    @BindView(R.id.item_quantity)
    Button buttonItemQuantity;
    @BindView(R.id.button_previous_orders)
    Button previousOrdersButton;
    @BindView(R.id.button_occupied_tables)
    ImageButton occupiedTablesButton;
    @BindView(R.id.button_chat)
    ImageButton chatButton;
    @BindView(R.id.item_serve_order)
    Button buttonItemServeOrder;
    @BindView(R.id.item_guest_no)
    Button buttonItemGuestNo;
    @BindView(R.id.menu_mode_selector)
    ImageButton refundableDepositButton;
    public boolean showOccupiedTables = false;
    public int currentMenuFragment;

    /**
     * Click handler shared by the compose toolbar buttons; it dispatches on the view id, and ids
     * not listed fall through to the default branch and do nothing.
     */
    public void buttonsComposeOrder(View v) {
        switch (v.getId()) {
            case R.id.button_clear_order:
                Order order = getCurrentOrder();
                User currentCashier = getCurrentCashier();
                if (order != null) {
                    // An order with no items is not sent through the reason or permission flow: it
                    // is reset and dropped from the open orders here. The exception is when it
                    // still holds items bought with points, which must be removed first.
                    if (order.getOrderItems().size() == 0) {
                        if (order.hasItemsWithPoints()) {
                            showToast(R.string.loyalty_card_remove_items_with_discount, 2);
                            return;
                        } else {
                            // Resets the per-item defaults to 1 and writes them to the three
                            // buttons, so the next order starts with the same quantity, serving
                            // order and guest number.
                            setOrderItemServedOrder(1);
                            setOrderItemQuantity(1.0);
                            setOrderItemGuestNo(1);
                            buttonItemQuantity.setText(new DecimalFormat("0.##").format(getOrderItemQuantity()));
                            buttonItemServeOrder.setText(String.format(Locale.getDefault(), "%d", getOrderItemServedOrder()));
                            buttonItemGuestNo.setText(String.format(Locale.getDefault(), "%d", getOrderItemGuestNo()));
                            // The print events are deleted before the order leaves the open
                            // orders, so no print events stay behind for an order that no longer
                            // exists.
                            deleteOrderPrintEvents(order.getId());
                            removeOrderFromOpenOrders(order, false);
                            updateOrder(true);
                            reloadContent(null, order);
                            refreshOpenOrderSize();
                            CFDEvent.completeOrder(getApp());
                            autoLogout();
                            // This break leaves the switch, so the reason and permission checks
                            // below never run for an empty order.
                            break;
                        }
                    }
                    // For a non-empty order the reason dialog is shown only when refund settings
                    // require one. The dialog needs a cashier, so without one the lock pattern
                    // login opens first.
                    if (RefundSettings.askForReasonRejectOrder()) {
                        if (currentCashier != null) {
                            RefundDialogFragment fragment = RefundDialogFragment.newInstance(order, this, currentCashier, currentCashier);
                            fragment.showAllowingStateLoss(getSupportFragmentManager(),
                                    RefundDialogFragment.class.getSimpleName());
                        } else {
                            openActivityForResult(
                                    LockPatternActivity.getOpeningIntent(this,
                                            getString(R.string.pattern_log_cashier),
                                            null,
                                            null,
                                            null),
                                    LockPatternActivity.class, this::handleLogCashierDirectly);
                        }
                    } else {
                        // Passes getCurrentOrder() again instead of the local order. The two are
                        // the same object unless the current order changes in between.
                        clearOrder(getCurrentOrder());
                    }
                }
                break;
            case R.id.button_previous_orders:
                // The action string tells OpenOrdersActivity which mode to open in.
                // prepareCurrentOrderToPass adds the current order to the intent.
                Intent intent = new Intent(this, OpenOrdersActivity.class);
                intent.setAction("action_activity_previous_orders");
                prepareCurrentOrderToPass(intent);
                openActivityForResult(intent, OpenOrdersActivity.class, this::handlePrevOrders);
                break;
            case R.id.button_hold:
                handleHoldButton();
                break;
            case R.id.button_pay:
                pay();
                break;
            case R.id.button_printer:
                // A test receipt needs at least one item. getOrderItems(true) is counted here, not
                // the plain getOrderItems() used in the clear branch.
                if (getCurrentOrder() == null || getCurrentOrder() != null && getCurrentOrder().getOrderItems(true).size() == 0) {
                    showToast(R.string.bistro_toast_order_empty, 0);
                    break;
                }
                // A cashier is needed before anything is printed. Without one the lock pattern
                // login opens and no receipt is printed.
                if (getApp().getCurrentCashier() == null) {
                    openActivityForResult(LockPatternActivity.getOpeningIntent(this,
                            getString(R.string.pattern_log_cashier),
                            null,
                            null,
                            null), LockPatternActivity.class, this::handleLogCashierDirectly);
                } else if (shouldAskForPermission("print_test_receipt", "Order", getCurrentOrder().getTransactionId()) &&
                        getCurrentOrder().isTrialAlreadyPrinted())
                    openActivityForResult(LockPatternActivity.getOpeningIntent(this,
                            getString(R.string.pattern_operation_print_test_recipe),
                            null,
                            "print_test_receipt",
                            "Order",
                            getCurrentOrder().getTransactionId()), LockPatternActivity.class,
                            this::handlePrintTestRecipe);
                else
                    PBUtils.onPrintTestRecipeConfirmed(getCurrentCashier(), getApp(), getCurrentOrder());
                break;
            case R.id.button_chat:
                // Chat needs a logged-in cashier. Without one only a toast is shown.
                if (getCurrentCashier() == null) {
                    showToast(R.string.bistro_toast_no_cashier, 2);
                } else {
                    openActivityForResult(null, ChatActivity.class, new Bundle(),
                            this::handleOpenChat, this::handleOpenChat);
                }
                break;
            case R.id.button_settings:
                // Skips opening settings when a SettingsActivity is already in the app's activity
                // pool, so repeated taps don't stack copies.
                if (!getApp().bistroActivityPoolContainsBistroActivity(SettingsActivity.class)) {
                    Intent settingsIntent = new Intent(this, SettingsActivity.class);
                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    prepareCurrentOrderToPass(settingsIntent);
                    // On return, modules and the open order count are refreshed because settings
                    // may change which modules are enabled.
                    openActivityForResult(settingsIntent, SettingsActivity.class, this::dispatchOrderIntent, this::refreshModulesAndOrderSize);
                }
                break;
            case R.id.item_quantity:
                // Each tap adds 1 to the quantity until it reaches 999. From 998.5 one tap gives
                // 999.5, because the check is done before the add. The value is formatted with
                // "0.##", so 2.5 shows as "2.5" and 3.0 shows as "3".
                if (getOrderItemQuantity() < 999.0)
                    setOrderItemQuantity(getOrderItemQuantity() + 1.0);

                // If the parameter popup is already showing, its label is updated in place and
                // restarted instead of opening a second popup.
                if (itemParameterPopup != null && itemParameterPopup.isVisible()) {
                    itemParameterPopup.getItemParameterNavigation().updateSequenceLabel(getOrderItemQuantity());
                    itemParameterPopup.restart();
                } else
                    showItemParameterPopup(v, "parameter_order_item_quantity", getOrderItemQuantity(), false);

                buttonItemQuantity.setText(new DecimalFormat("0.##").format(getOrderItemQuantity()));
                break;
            case R.id.item_serve_order:
                // The serving order only goes up, capped at 20; a tap at 20 leaves it at 20. The
                // popup shows the new value.
                if (getOrderItemServedOrder() < 20)
                    setOrderItemServedOrder(getOrderItemServedOrder() + 1);

                if (itemParameterPopup != null && itemParameterPopup.isVisible()) {
                    itemParameterPopup.getItemParameterNavigation().updateSequenceLabel(getOrderItemServedOrder());
                    itemParameterPopup.restart();
                } else
                    showItemParameterPopup(v, "parameter_order_item_served_order", getOrderItemServedOrder(), false);

                buttonItemServeOrder.setText(String.format(Locale.getDefault(), "%d", getOrderItemServedOrder()));
                break;
            case R.id.clear_menu_filter:
                // Clearing is needed when either the text field or the stored filter is non-empty,
                // since the two can get out of step.
                if (!filterText.getText().toString().isEmpty() || !TextUtils.isEmpty(getMenuFilter())) {
                    filterText.setText("");
                    setMenuFilter(null);
                    // Only the two category fragments keep a list selection, so only they need
                    // their choices cleared and their loader restarted to show the unfiltered
                    // items.
                    if (((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment() instanceof DisplayMenuCategoriesFragment) {
                        ((DisplayMenuCategoriesFragment) ((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment()).getCategoriesList().clearChoices();
                        ((DisplayMenuCategoriesFragment) ((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment()).restartLoader(true);
                    } else if (((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment() instanceof DisplayMenuSmallCategoriesFragment) {
                        ((DisplayMenuSmallCategoriesFragment) ((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment()).getCategoriesList().clearChoices();
                        ((DisplayMenuSmallCategoriesFragment) ((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment()).restartLoader(true);
                    }
                }
                // The keyboard is hidden and focus cleared even when the filter was already empty,
                // so this button always closes the text input.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);
                filterText.clearFocus();

                // Runs last, after the keyboard is hidden and focus is cleared.
                adjustLandscapeLayout();
                break;
            case R.id.item_guest_no:
                // The guest number is capped at 20. The order details list scrolls to the new
                // guest only when the number actually went up.
                if (getOrderItemGuestNo() < 20) {
                    setOrderItemGuestNo(getOrderItemGuestNo() + 1);
                    ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment().scrollToGuestItem(getOrderItemGuestNo());
                }

                if (itemParameterPopup != null && itemParameterPopup.isVisible()) {
                    itemParameterPopup.getItemParameterNavigation().updateSequenceLabel(getOrderItemGuestNo());
                    itemParameterPopup.restart();
                } else
                    showItemParameterPopup(v, "parameter_order_item_guest_no", getOrderItemGuestNo(), false);

                buttonItemGuestNo.setText(String.format(Locale.getDefault(), "%d", getOrderItemGuestNo()));
                break;
            case R.id.user_id:
                Intent intentUsers = new Intent(this, UsersPopupActivity.class);
                prepareCurrentOrderToPass(intentUsers);
                startActivity(intentUsers);
                break;
            default:
                break;
        }
    }

    /**
     * The previous orders button is the middle segment when the occupied tables button sits to its
     * right, and the right-end segment otherwise. This uses the same condition as checkModules.
     */
    public final void updatePreviousOrdersButtonMagentaBackground() {
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tables, getApp().getCurrentLocation()) && showOccupiedTables) {
            previousOrdersButton.setBackgroundResource(R.drawable.selector_selection_button_mid_magenta);
        } else {
            previousOrdersButton.setBackgroundResource(R.drawable.selector_selection_button_right_magenta);
        }
    }

    /**
     * Swaps the menu display fragment. menuDisplayType selects the layout, and unknown values fall
     * back to categories, the same as 0. Layouts that don't select a category reset the selected
     * category to -1. Only type 8 receives the bundle.
     */
    public void changeMenuDisplayFragment(int menuDisplayType, Bundle bundle, boolean isAnimated) {
        Fragment fragment;
        switch (menuDisplayType) {
            case 0:
                fragment = new DisplayMenuCategoriesFragment();
                break;
            case 1:
                setSelectedCategories(-1);
                fragment = new DisplayMenuAlphabeticallyFragment();
                break;
            case 2:
                setSelectedCategories(-1);
                fragment = new DisplayMenuTilesFragment();
                break;
            case 3:
                fragment = new DisplayMenuSmallCategoriesFragment();
                break;
            case 4:
                fragment = new DisplayMenuBigCategoriesFragment();
                break;
            case 5:
                setSelectedCategories(-1);
                fragment = new DisplayMenuTilesAndTextFragment();
                break;
            case 6:
                fragment = new DisplayMenuCategoriesToItemsFragment();
                break;
            case 7:
                setSelectedCategories(-1);
                fragment = new DisplayMenuItemsWithSizesFragment();
                break;
            case 8:
                setSelectedCategories(-1);
                fragment = new DisplayMenuItemsFromCategoriesFragment();
                fragment.setArguments(bundle);
                break;
            case 9:
                setSelectedCategories(-1);
                fragment = new DisplayMenuImageCategoriesAndItemsFragment();
                break;
            default:
                fragment = new DisplayMenuCategoriesFragment();
                break;
        }

        // Returns early when the requested type is the class already shown, so choosing the same
        // layout again doesn't rebuild it or lose its state.
        if (((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment() != null && fragment.getClass().equals(((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment().getClass())) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (isAnimated)
            transaction.setCustomAnimations(R.animator.anim_left, R.animator.anim_right);

        ((ComposeOrderViewModel) bistroViewModel).setCurrentDisplayMenuFragment(getSupportFragmentManager().findFragmentById(R.id.layout_display_menu_container));
        if (((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment() != null)
            transaction.remove(((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment());

        // commitAllowingStateLoss lets the swap run after the state has been saved, at the cost of
        // losing it if the activity is recreated.
        transaction.add(R.id.layout_display_menu_container, fragment, fragment.getClass().getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commitAllowingStateLoss();

        ((ComposeOrderViewModel) bistroViewModel).setCurrentDisplayMenuFragment(fragment);
        currentMenuFragment = menuDisplayType;
    }

    /**
     * Shows or hides module-dependent buttons and picks left, mid or right segment backgrounds so
     * the visible buttons join into one bar. Any new button has to take part in this edge
     * selection.
     */
    public void checkModules() {
        DisabledModule.ModuleType ty = DisabledModule.ModuleType.multiple_guests;
        if (PBLUtils.isModuleEnabled(ty, getApp().getCurrentLocation())) {
            buttonItemServeOrder.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_selection_button_mid));
            buttonItemGuestNo.setVisibility(View.VISIBLE);
        } else {
            buttonItemServeOrder.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_selection_button_left));
            buttonItemGuestNo.setVisibility(View.GONE);
        }
        DisabledModule.ModuleType ty2 = DisabledModule.ModuleType.refundable_deposits;
        if (PBLUtils.isModuleEnabled(ty2, getApp().getCurrentLocation())) {
            // With deposits enabled in landscape, the deposit button takes the right edge, so the
            // quantity button below uses the mid background instead.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                refundableDepositButton.setBackgroundResource(R.drawable.selector_selection_button_right);
            refundableDepositButton.setVisibility(View.VISIBLE);
        } else {
            refundableDepositButton.setVisibility(View.GONE);
        }

        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.serving_order, getApp().getCurrentLocation())) {
            buttonItemServeOrder.setVisibility(View.VISIBLE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                    PBLUtils.isModuleEnabled(ty2, getApp().getCurrentLocation())) {
                buttonItemQuantity.setBackgroundResource(R.drawable.selector_selection_button_mid);
            } else {
                buttonItemQuantity.setBackgroundResource(R.drawable.selector_selection_button_right);
            }
        } else {
            // With serving order hidden, the quantity button is the left segment when guests are
            // also off. When guests are on it is the right segment, or mid in landscape with
            // deposits enabled.
            if (PBLUtils.isModuleEnabled(ty, getApp().getCurrentLocation()))
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                        PBLUtils.isModuleEnabled(ty2, getApp().getCurrentLocation())) {
                    buttonItemQuantity.setBackgroundResource(R.drawable.selector_selection_button_mid);
                } else {
                    buttonItemQuantity.setBackgroundResource(R.drawable.selector_selection_button_right);
                }
            else
                buttonItemQuantity.setBackgroundResource(R.drawable.selector_selection_button_left);

            buttonItemServeOrder.setVisibility(View.GONE);
        }

        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tables, getApp().getCurrentLocation()) && showOccupiedTables) {
            occupiedTablesButton.setVisibility(View.VISIBLE);
            previousOrdersButton.setBackgroundResource(R.drawable.selector_selection_button_mid);
        } else {
            occupiedTablesButton.setVisibility(View.GONE);
            previousOrdersButton.setBackgroundResource(R.drawable.selector_selection_button_right);
        }

        // With open orders disabled, hold and previous orders are hidden and pay takes the
        // full-width background instead of the half one.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.open_orders, getApp().getCurrentLocation())) {
            holdButton.setVisibility(View.VISIBLE);
            previousOrdersButton.setVisibility(View.VISIBLE);
            payButton.setBackgroundResource(R.drawable.button_red_half_background);
            findViewById(R.id.activity_button_container_1).setVisibility(View.VISIBLE);
        } else {
            holdButton.setVisibility(View.GONE);
            previousOrdersButton.setVisibility(View.GONE);
            payButton.setBackgroundResource(R.drawable.selector_red_button);
            findViewById(R.id.activity_button_container_1).setVisibility(View.GONE);
        }
        if (PBLPrinterUtils.isTrialPrinterPresent(getApp())) {
            printerButton.setVisibility(View.VISIBLE);
        } else {
            printerButton.setVisibility(View.GONE);
        }
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.communicator, getApp().getCurrentLocation())) {
            chatButton.setVisibility(View.VISIBLE);
            findViewById(R.id.activity_button_container_0).setBackgroundResource(R.drawable.button_customizable_middle);
        } else {
            chatButton.setVisibility(View.GONE);
            findViewById(R.id.activity_button_container_0).setBackgroundResource(R.drawable.button_customizable_left);
        }
        // The summary fragment may not exist yet, so it is told about module changes only when
        // present.
        if (((ComposeOrderViewModel) bistroViewModel).getOrderSummaryFragment() != null) {
            ((ComposeOrderViewModel) bistroViewModel).getOrderSummaryFragment().onModuleAvailabilityChanged();
        }
    }

    /**
     * A null order does nothing. An order that holds payments goes to its own dialog and skips the
     * destroy permission check. Otherwise the destroy permission may be asked for through the lock
     * pattern before the order is removed.
     */
    public void clearOrder(Order order) {
        if (order != null) {
            if (order.consistPayments()) {
                PBUtils.showRemoveOrderWithPaymentDialog(this, this);
            } else {
                if (shouldAskForPermission("destroy", "Order", order.getTransactionId())) {
                    openActivityForResult(LockPatternActivity.getOpeningIntent(this,
                                    getString(R.string.pattern_operation_clear_order),
                                    null,
                                    "destroy",
                                    "Order",
                                    order.getTransactionId()), LockPatternActivity.class,
                            this::forwardTerminalIntent, this::forwardUpdateIntent);
                } else {
                    PBUtils.showRemoveOrderDialog(this, this);
                }
            }
        }
    }
}
