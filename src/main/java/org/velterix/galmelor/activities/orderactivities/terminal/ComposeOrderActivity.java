package org.velterix.galmelor.activities.orderactivities.terminal;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.helpers.ItemWithSizeObject;
import com.galmelor.poslib.interfaces.OnConnectionChangeState;
import com.galmelor.poslib.interfaces.OnNotificationChangeState;
import com.galmelor.poslib.interfaces.OnUserChangeListener;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbGetOrder;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.views.CircularImageView;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.BistroViewModel;
import org.velterix.galmelor.activities.viewmodels.ComposeOrderViewModel;
import org.velterix.galmelor.adapters.itemmenu.ItemsWithSizesAdapter;
import org.velterix.galmelor.enums.ButtonType;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.AbstractDisplayMenuFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment.AbstractDisplayMenuCategoriesFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment.DisplayMenuCategoriesFragment;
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
import org.velterix.galmelor.interfaces.OnMenuFilterListener;
import org.velterix.galmelor.interfaces.OnMenuItemSelectedListener;
import org.velterix.galmelor.interfaces.OnRefreshedTerminalId;
import org.velterix.galmelor.interfaces.OnRefundNoteAdded;
import org.velterix.galmelor.interfaces.OnRemoveOrderConfirmation;
import org.velterix.galmelor.interfaces.OnRemoveOrderItemListener;
import org.velterix.galmelor.interfaces.OnRemoveOrderListener;
import org.velterix.galmelor.interfaces.chat.OnLoadUserAlertsListener;
import org.velterix.galmelor.interfaces.emenu.EmenuAddIngredientsListener;
import org.velterix.galmelor.tasks.CustomizeOrderItemIngredientsTask;
import org.velterix.galmelor.tasks.chat.LoadUserAlertsTask;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardAddPointsAsyncTask;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardRevertPaymentAsyncTask;
import org.velterix.galmelor.tasks.orders.GetOpenOrdersCountTask;
import org.velterix.galmelor.utils.PBStringUtils;
import org.velterix.galmelor.utils.PBUtils;
import org.velterix.galmelor.views.ItemParameterNavigationPopupWindow;
import org.welroria.generated.ItemSetTableWelroRia;
import org.welroria.generated.ItemTableWelroRia;
import org.welroria.generated.MealSizeTableWelroRia;

/**
 * Compose order bistro activity
 **/
public class ComposeOrderActivity extends BaseOrderActivity implements OnMenuItemSelectedListener, OnItemSizeSelectedListener,
                                                                       Constants, OnDiscountAppliedListener, OnUserChangeListener,
                                                                       PickTimeDialogFragment.OnPickTimeListener,
                                                                       OnGetSafeFullOrderListener, OnRefreshedTerminalId,
                                                                       GetOpenOrdersCountTask.OnGetOpenOrdersCountListener,
                                                                       OnItemParameterChangeListener, OnRemoveOrderConfirmation,
                                                                       CustomizableButtonHost, OnConnectionChangeState,
                                                                       CustomizeOrderItemIngredientsTask.OnGetOrderItemIngredientsTaskListener,
                                                                       OnBackFromTableRemindDialogFragment, OnRefundNoteAdded,
                                                                       OnLoadUserAlertsListener, OnNotificationChangeState,
                                                                       OnCodeAssignListener, OnKitchenSendListener,
                                                                       CustomizeOrderItemIngredientsTask.OnGetUpMenuCartItemIngredientsTaskListener,
                                                                       EmenuAddIngredientsListener,
                                                                       CheckTimeItemInterface, OnGuestNumberListener,
                                                                       OnRemoveOrderListener, OnMemberWeightAssigned,
                                                                       OnRemoveOrderItemListener {
    public static final String TAG = ComposeOrderActivity.class.getSimpleName();
    @BindView(R.id.button_previous_orders) Button previousOrdersButton;
    @BindView(R.id.button_hold) Button holdButton;
    @BindView(R.id.button_printer) ImageButton printerButton;
    @BindView(R.id.button_chat) ImageButton chatButton;
    @BindView(R.id.button_occupied_tables) ImageButton occupiedTablesButton;
    @BindView(R.id.menu_mode_selector) ImageButton refundableDepositButton;
    @BindView(R.id.button_pay) Button payButton;
    @BindView(R.id.edit_menu_filter) EditText filterText;
    @BindView(R.id.compose_order_container) View mainView;
    @BindView(R.id.user_cashier_image) CircularImageView cashierImage;
    @BindView(R.id.user_cashier_text) TextView userText;
    @BindView(R.id.user_id) View loggedUsersButton;
    @BindView(R.id.item_guest_no) Button buttonItemGuestNo;
    @BindView(R.id.item_quantity) Button buttonItemQuantity;
    @BindView(R.id.item_serve_order) Button buttonItemServeOrder;
    public final View.OnLongClickListener buttonLongClickListener;
    public final TextView.OnEditorActionListener filterEditorActionListener;
    public final TextWatcher filterTextWatcher;
    public LoadUserAlertsTask loadUserAlertsTask;
    public GetOpenOrdersCountTask openOrdersCountTask;
    public int menuSize;
    public LoyaltyCardAddPointsAsyncTask loyaltyCardAddPointsTask;
    public LoyaltyCardRevertPaymentAsyncTask loyaltyCardRevertPaymentTask;
    public ViewGroup buttonContainer;
    public ItemParameterNavigationPopupWindow itemParameterPopup = null;
    public boolean busy = false;
    public boolean showOccupiedTables = false;
    public double quantity = 1.0;
    public View.OnLongClickListener longClickListener;
    public View.OnClickListener customizableButtonClickListener;

    public ComposeOrderActivity() {
        buttonLongClickListener = this::handleButtonLongClick;
        // On "done" in the filter field, adds the first matching menu entry to the order
        filterEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && !TextUtils.isEmpty(filterText.getText())) {
                    BaseAdapter itemsAdapter = ((AbstractDisplayMenuFragment) ((ComposeOrderViewModel) viewModelForEditorAction(ComposeOrderActivity.this))
                            .getCurrentDisplayMenuFragment()).getItemsAdapter();
                    if (itemsAdapter != null && !itemsAdapter.isEmpty()) {
                        UUID uuid;
                        if (itemsAdapter instanceof CursorAdapter) {
                            uuid = PBLUtils.findId((CursorAdapter) itemsAdapter, 0);
                        } else if (itemsAdapter instanceof ItemsWithSizesAdapter) {
                            Object firstItem = itemsAdapter.getItem(0);
                            Objects.requireNonNull(firstItem);
                            uuid = ((ItemWithSizeObject) firstItem).getItem().getId();
                        } else {
                            uuid = null;
                        }
                        if (uuid != null) {
                            Item item = ItemTableWelroRia.getFull(uuid);
                            if (item != null) {
                                List<MealSize> sizes = MealSizeTableWelroRia.get(String.format("%1$s ='%2$s' AND %6$s=1 AND (%3$s LIKE '%5$s' OR %4$s LIKE '%5$s' ESCAPE '$')",
                                        "item_id", uuid, "supplier_code", "barcode",
                                        "%" + PBStringUtils.escapeFilterString(filterText.getText().toString()) + "%", "active"),
                                        null, 0, 0);
                                item.setSizes(PBLDbGetOrder.getMealSizes("active=1 AND hide_on_menu=0 AND item_id = '"
                                        + item.getId() + "'"));
                                if (itemsAdapter instanceof ItemsWithSizesAdapter) {
                                    Object firstItem = itemsAdapter.getItem(0);
                                    Objects.requireNonNull(firstItem);
                                    onItemSizeSelected(item, ((ItemWithSizeObject) firstItem).getMealSize());
                                    onSetFilterText("");
                                } else if (sizes.size() == 1) {
                                    onItemSizeSelected(item, sizes.get(0));
                                    onSetFilterText("");
                                } else {
                                    onMenuItemSelected(item);
                                    onSetFilterText("");
                                }
                            } else {
                                ItemSet itemSet = ItemSetTableWelroRia.getFull(uuid);
                                if (itemSet != null) {
                                    itemSet.setMealSizes(PBLDbGetOrder.getMealSizes("item_set_id ='" + itemSet.getId() + "'"));
                                    onMenuItemSelected(itemSet);
                                    onSetFilterText("");
                                }
                            }
                        }
                    }
                }
                return false;
            }
        };
        filterTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 0 && before == 0 && start == 0) {
                    return;
                }
                if (((ComposeOrderViewModel) viewModelForCategoryCheck(ComposeOrderActivity.this)).getCurrentDisplayMenuFragment() instanceof DisplayMenuCategoriesFragment || ((ComposeOrderViewModel) viewModelForSmallCategoryCheck(ComposeOrderActivity.this)).getCurrentDisplayMenuFragment() instanceof DisplayMenuSmallCategoriesFragment) {
                    ((AbstractDisplayMenuCategoriesFragment) ((ComposeOrderViewModel) viewModelForClearChoices(ComposeOrderActivity.this)).getCurrentDisplayMenuFragment()).getCategoriesList().clearChoices();
                    ((AbstractDisplayMenuCategoriesFragment) ((ComposeOrderViewModel) viewModelForRestartLoader(ComposeOrderActivity.this)).getCurrentDisplayMenuFragment()).restartLoader(false);
                }
                if (((ComposeOrderViewModel) viewModelForFilterCheck(ComposeOrderActivity.this)).getCurrentDisplayMenuFragment() instanceof OnMenuFilterListener) {
                    setSelectedCategories(-1);
                    String newFilter = s.toString();
                    if (newFilter.trim().isEmpty()) {
                        newFilter = null;
                    }
                    setMenuFilter(newFilter);
                    ((OnMenuFilterListener) ((ComposeOrderViewModel) viewModelForFilterChange(ComposeOrderActivity.this)).getCurrentDisplayMenuFragment()).menuFilterChanged(newFilter, true);
                }
                refreshAfterFilter(ComposeOrderActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    private void forwardTerminalIntent(final Intent result) {
        BistroActivity activity = getApp().getBistroActivity(ComposeOrderActivity.class);
        if (activity instanceof ComposeOrderActivity) {
            ((ComposeOrderActivity) activity).handleRemoveOrderConfirmed(result);
        }
    }

    private void openRefundableDeposit(final View v) {
        if (getApp().getCurrentCashier() == null) {
            showToast(R.string.bistro_toast_no_cashier, 2, new Object[0]);
        } else {
            Intent cashReport = new Intent(this, RefundableDepositActivity.class);
            prepareCurrentOrderToPass(cashReport);
            openActivityForResult(cashReport, RefundableDepositActivity.class, this::removeRefundNote);
        }
    }

    private void forwardUpdateIntent(final Intent result) {
        BistroActivity activity = getApp().getBistroActivity(ComposeOrderActivity.class);
        if (activity instanceof ComposeOrderActivity) {
            ((ComposeOrderActivity) activity).applyForwardedUpdate(result);
        }
    }

    public static boolean checkAskKitchenSend(final Order order) {
        return PBLPreferencesUtils.isAskSendOrderToKitchen() &&
               (order.getProgressStatus() == ProgressStatus.hold ||
                order.getProgressStatus() == ProgressStatus.created);
    }
    public static boolean checkCateringRemind(final Order order ) {
        boolean should = PBLPreferencesUtils.getHoldOrderTarget(0) == Target.catering.ordinal();
        return should &&
               !order.isTargetReminded() &&
               (order.getTarget() == Target.without_table || order.getTarget() == Target.retail);
    }
    public static boolean checkDeliveryRemind(GalmelorApplication application, Order order) {
        boolean should = PBLPreferencesUtils.getHoldOrderTarget(0) == Target.delivery.ordinal();
        return should &&
               !order.isTargetReminded() &&
               (order.getTarget() == Target.without_table || order.getTarget() == Target.retail) &&
               PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, application.getCurrentLocation());
    }
    public static boolean checkTableRemind(final GalmelorApplication application, Order order) {
        boolean should = PBLPreferencesUtils.getHoldOrderTarget(0) == Target.table.ordinal();
        return should &&
               !order.isTargetReminded() &&
               !order.hasTable() && order.getTarget() == Target.without_table &&
               PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tables, application.getCurrentLocation());
    }

    private void handleHoldButton() {
        if (getApp().getTerminalShortId() != null && !getApp().getTerminalShortId().isEmpty()) {
            if (getCurrentOrder() != null && getCurrentOrder().getTerminalShortId().isEmpty()) {
                showToast(R.string.error_terminal_id_short, 2, new Object[0]);
            } else if (!PBLNetworkUtils.isCorrectWifi(getApp())) {
                PBUtils.showWifiAlertOrderDialog(this, PBLNetworkUtils.getWifiMessage(getApp()));
            } else if (getCurrentOrder() != null && !getCurrentOrder().getOrderItems(true).isEmpty()) {
                if (getApp().getCurrentCashier() == null) {
                    final Intent intent = LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_log_cashier),
                            null, null, null);
                    intent.putExtra("action_hold_order", true);
                    openActivityForResult(intent, LockPatternActivity.class, this::handleLogCashierDirectly);
                } else if (checkAskKitchenSend(getCurrentOrder())) {
                    showKitchenSendAskDialog(1);
                } else {
                    holdOrder();
                }
            } else {
                showToast(R.string.bistro_toast_order_empty, 0, new Object[0]);
            }
        } else {
            showToast(R.string.error_terminal_id_short, 2, new Object[0]);
        }
    }

    public static void refreshAfterFilter(ComposeOrderActivity activity) {
        activity.refreshMenuAfterFilter();
    }

    public static BistroViewModel viewModelOf(ComposeOrderActivity activity) {
        return activity.bistroViewModel;
    }

    public static BistroViewModel viewModelForEditorAction(ComposeOrderActivity activity) {
        return activity.bistroViewModel;
    }

    public static BistroViewModel viewModelForCategoryCheck(ComposeOrderActivity activity) {
        return activity.bistroViewModel;
    }

    private void startPaymentFlow(final User cashierUser) {
        if (busy) {
            return;
        }
        if (!PBLDateUtils.isOldDate()) {
            BaseOrderActivity.runTimeAlert(getApp());
        }
        else {
            getCurrentOrder().setCashier(cashierUser);
            getCurrentOrder().setUser(cashierUser);
            if (checkTableRemind(getApp(), getCurrentOrder())) {
                showTableRemindDialog(2);
            }
            else if (checkDeliveryRemind(getApp(), getCurrentOrder())) {
                openClientsPopup(2, OrderClient.OrderClientType . recipient);
            }
            else if (checkCateringRemind(getCurrentOrder())) {
                openClientsPopup(2, OrderClient.OrderClientType . catering);
            } else if (getCurrentOrder().isCollective()) {
                PBUtils.showCollectivePayOrderDialog(this);
            } else {
                openPayPopup();
            }
        }
    }

    public static BistroViewModel viewModelForSmallCategoryCheck(ComposeOrderActivity activity) {
        return activity.bistroViewModel;
    }

    public static BistroViewModel viewModelForClearChoices(ComposeOrderActivity activity) {
        return activity.bistroViewModel;
    }

    public static BistroViewModel viewModelForRestartLoader(ComposeOrderActivity activity) {
        return activity.bistroViewModel;
    }

    public static BistroViewModel viewModelForFilterCheck(ComposeOrderActivity activity) {
        return activity.bistroViewModel;
    }

    public static BistroViewModel viewModelForFilterChange(ComposeOrderActivity activity) {
        return activity.bistroViewModel;
    }

    private void refresh() {
        updateOrder(true);
        if (getCurrentOrder() != null && !getCurrentOrder().hasActiveOrderItems()) {
            refreshOpenOrderSize();
            setOrderItemServedOrder(1);
        } else {
            hideKeyboard();
        }
    }

    private static IntentFilter createSyncIntentFilter() {
        final IntentFilter syncIntentFilter = new IntentFilter();
        syncIntentFilter.addAction("action_sync_device_new_held_order");
        syncIntentFilter.addAction("action_sync_device_remove_order");
        syncIntentFilter.addAction("action_sync_service_new_held_order");
        syncIntentFilter.addAction("action_sync_service_remove_order");
        syncIntentFilter.addAction("action_sync_activity_remove_order");
        syncIntentFilter.addAction("action_sync_service_users");
        syncIntentFilter.addAction("action_change_menu");
        syncIntentFilter.addAction("action_reload_categories_and_items");
        syncIntentFilter.addAction("action_show_alert_dialog");
        syncIntentFilter.addAction("action_show_alert_dialog_fiscalization_unknown");
        syncIntentFilter.addAction("action_show_alert_dialog_printing_errorn");
        syncIntentFilter.addAction("action_disabled_module");
        syncIntentFilter.addAction("action_update_order");
        syncIntentFilter.addAction("action_reload_open_orders");
        syncIntentFilter.addAction("action_weight");
        syncIntentFilter.addAction("action_hold_order");
        syncIntentFilter.addAction("action_scanned_object");
        syncIntentFilter.addAction("action_sync_new_user_alerts");
        syncIntentFilter.addAction("action_find_object_by_scanner_show_progress");
        syncIntentFilter.addAction("action_find_object_by_scanner_hide_progress");
        syncIntentFilter.addAction("action_reload_avatar");
        syncIntentFilter.addAction("action_new_call_waiter");
        syncIntentFilter.addAction("action_new_message");
        syncIntentFilter.addAction("action_new_cart");
        syncIntentFilter.addAction("action_new_kitchen_notification");
        syncIntentFilter.addAction("action_pay_order_collective");
        syncIntentFilter.addAction("action_refresh_target");
        syncIntentFilter.addAction("action_new_reservation");
        syncIntentFilter.addAction("action_new_reservation_online");
        syncIntentFilter.addAction("notification_data");

        syncIntentFilter.addAction("close_fiscal_daily_report");
        syncIntentFilter.addAction("action_obdera_localhost_not_working");
        syncIntentFilter.addAction("action_obdera_add_new");
        return syncIntentFilter;
    }

    public final void onOrderItemIntent(final Intent result) {
        if (result != null && result.hasExtra("bundle_main_activity_item")) {
            String orderItemString = result.getStringExtra("bundle_main_activity_item");
            final OrderItem item = (OrderItem)(getApp().getPassableBean(orderItemString));
            if (orderItemString != null && ((ComposeOrderViewModel)bistroViewModel).getOrderDetailsFragment() != null) {
                if (item.getOrderItemParent() != null) {
                    ((ComposeOrderViewModel)bistroViewModel).getOrderDetailsFragment().scrollToItem(item.getOrderItemParent().getId());
                } else {
                    ((ComposeOrderViewModel)bistroViewModel).getOrderDetailsFragment().scrollToItem(item.getId());
                }
            }
        }
        refresh();
        CFDEvent.showOrder(getCurrentOrder(), getApp());
    }

    public final ViewGroup setupButtonGroup(int containerId, ButtonType buttonType) {
        ViewGroup container = (ViewGroup) findViewById(containerId);
        View view = ButtonType.getView(buttonType, container, getApp());
        if (view instanceof ImageView) {
            view.setPadding(0, 0, 0, 0);
        }
        container.removeAllViews();
        container.setTag(buttonType);
        container.setOnClickListener(customizableButtonClickListener);
        container.setOnLongClickListener(longClickListener);
        container.addView(view);
        return container;
    }
}
