package org.velterix.galmelor.activities.orderactivities.terminal;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.ConnectionState;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.NotificationState;
import com.galmelor.poslib.enums.ScannedBarcodeType;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.helpers.ItemWithSizeObject;
import com.galmelor.poslib.interfaces.OnConnectionChangeState;
import com.galmelor.poslib.interfaces.OnNotificationChangeState;
import com.galmelor.poslib.interfaces.OnUserChangeListener;
import com.galmelor.poslib.tasks.RunnableHolder;
import com.galmelor.poslib.tasks.reports.CashReportStartAsync;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbGetOrder;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.ComposeOrderViewModel;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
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
import org.velterix.galmelor.utils.PBActivityUtils;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.ItemSetTableWelroRia;
import org.welroria.generated.ItemTableWelroRia;

/**
 * Terminal screen for composing the current order.
 */
public class ComposeOrderActivity extends BaseOrderActivity implements OnMenuItemSelectedListener, OnItemSizeSelectedListener,
        Constants, OnDiscountAppliedListener, OnUserChangeListener, PickTimeDialogFragment.OnPickTimeListener,
        OnGetSafeFullOrderListener, OnRefreshedTerminalId, GetOpenOrdersCountTask.OnGetOpenOrdersCountListener,
        OnItemParameterChangeListener, OnRemoveOrderConfirmation, CustomizableButtonHost, OnConnectionChangeState,
        CustomizeOrderItemIngredientsTask.OnGetOrderItemIngredientsTaskListener, OnBackFromTableRemindDialogFragment,
        OnRefundNoteAdded, OnLoadUserAlertsListener, OnNotificationChangeState, OnCodeAssignListener,
        OnKitchenSendListener, CustomizeOrderItemIngredientsTask.OnGetUpMenuCartItemIngredientsTaskListener,
        EmenuAddIngredientsListener, CheckTimeItemInterface, OnGuestNumberListener, OnRemoveOrderListener, OnMemberWeightAssigned,
        OnRemoveOrderItemListener {

    public static final String TAG;

    /** Chat button */
    @BindView(R.id.button_chat)
    ImageButton      chatButton;

    /** Item quantity button */
    @BindView(R.id.item_quantity)
    Button           buttonItemQuantity;

    /** Toggle previous orders button */
    @BindView(R.id.button_previous_orders)
    Button           previousOrdersButton;

    /** Set to true while item data is being loaded */
    public boolean                        busy         = false;

    /** Task fetching the count of opened orders */
    public GetOpenOrdersCountTask         openOrdersCountTask;

    /** Selects the background of the previous orders button when the tables module is enabled */
    public boolean                        showOccupiedTables = false;

    public double                         menuSize     = 1.0;

    public ViewGroup buttonContainer;

    /**
     * Finishes adding an order item on the UI thread: assigns a pending time item code,
     * refreshes the order and shows the item in the order details
     */
    public final void completeItemAdd(final OrderItem orderItem, boolean pKeepQty) {
        // A pending time item code is used up only by an order item that is itself a time item.
        // The code is first cleared from the other items of the order, so it ends up on this item
        // alone.
        if (getTimeItemCode() != null && getTimeItemView() != null && orderItem.isTimeItem()) {
            WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
            // The overlay has to be removed from the WindowManager before the reference is set to
            // null below, or the view can no longer be reached to take it off the screen.
            wm.removeView(getTimeItemView());
            getCurrentOrder().clearAssignedCode(getTimeItemCode());
            orderItem.setAssignedCode(getTimeItemCode());
            WelroRiaUpdateBuilder updateBuilder = new WelroRiaUpdateBuilder();
            updateBuilder.put("assigned_code", getTimeItemCode());
            // Only the assigned_code column is written to the database; the in-memory item was
            // already updated on the line above.
            orderItem.update(updateBuilder);

            setTimeItemCode(null);
            setTimeItemView(null);
        }

        updateOrder(pKeepQty);

        // When the quantity is kept, the item is not added to the details fragment one by one; the
        // updateOrder call above is left to show the order.
        if (!pKeepQty && ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment() != null) {
            ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment().addItemToOrder(orderItem);
        }
    }

    public final void updateQuantityButton() {
        DecimalFormat format = new DecimalFormat("0.##");
        buttonItemQuantity.setText(format.format(getOrderItemQuantity()));
    }

    /**
     * Removes info view from the screen (info view is a floating view with a button)
     */
    public final void removeInfoView() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.removeView(getInfoView());
        setNumber(null);
        setInfoView(null);
    }

    public final void refreshQuantityButton() {
        DecimalFormat format = new DecimalFormat("0.##");
        buttonItemQuantity.setText(format.format(getOrderItemQuantity()));
    }

    public final void handleIntentActions(Intent intent) {
        updateCashier((User) intent.getSerializableExtra("bundle_user_popup_tab"));
        // The extras are checked one after another, so a single intent can hold the order, start
        // payment and add a loyalty card. Each boolean action runs only if it is present and set
        // to true.
        if (intent.getExtras() != null && intent.getExtras().containsKey("action_hold_order") && intent.getExtras()
                .getBoolean("action_hold_order")) {
            handleHoldButton();
        }
        if (intent.getExtras() != null && intent.getExtras().containsKey("action_pay_order") && intent.getExtras()
                .getBoolean("action_pay_order")) {
            pay();
        }
        if (intent.getExtras() != null && intent.getExtras().containsKey("action_add_card")) {
            onRetrievedObject(ScannedBarcodeType.loyaltyCard, intent.getExtras().getSerializable("action_add_card"), null);
        }
    }

    /**
     * Handles clicks on the order buttons
     *
     * @param v view that was clicked
     * @return always false
     */
    public final boolean handleViewClick(View v) {
        // Never changed, so the method always returns false.
        boolean stop = false;
        switch (v.getId()) {
            case R.id.button_hold:
                openOrderHistoryActivity();
                break;
            case R.id.button_previous_orders:
                startOrderHistoryActivity();
                break;
            case R.id.item_quantity:
                showItemParameterPopup(v, "parameter_order_item_quantity", getOrderItemQuantity(), true);
                break;
            case R.id.item_guest_no:
                showItemParameterPopup(v, "parameter_order_item_guest_no", getOrderItemGuestNo(), true);
                break;
            case R.id.item_serve_order:
                showItemParameterPopup(v, "parameter_order_item_served_order", getOrderItemServedOrder(), true);
                break;
        }
        return stop;
    }

    public final void showConnectionIcon(ConnectionState state) {
        ImageView userStateIcon = buttonContainer.findViewById(R.id.custom_icon);
        userStateIcon.setImageResource(state.getConnectionIcon());
    }

    /**
     * Starts the cashier or tablet cash report for the payment time passed in the intent
     */
    public final void startCashReport(Intent intent) {
        BistroActivity bistroActivity = getApp().getBistroActivity(ComposeOrderActivity.class);
        // Runs only when the registered bistro activity is a ComposeOrderActivity and the intent
        // has extras. The report is started for the cashier of that registered activity, which may
        // be a different instance from this one.
        if (bistroActivity instanceof ComposeOrderActivity && intent.getExtras() != null) {
            User currentCashier = bistroActivity.getCurrentCashier();
            long paidAt = intent.getExtras().getLong("paid_at");
            if (currentCashier != null) {
                // A stored report type other than 0 starts the cashier report; 0, which is also
                // the default when nothing is stored, starts the tablet report.
                if (PBLPreferencesUtils.getDefaultCashReportType(0) != 0) {
                    CashReportStartAsync.startCashierReport(bistroActivity.getApp(), bistroActivity, currentCashier, paidAt);
                } else {
                    CashReportStartAsync.startTabletReport(paidAt, currentCashier, bistroActivity.getApp());
                }
            }
        }
    }

    /**
     * Display order on customer display device
     */
    public final void showOrderOnCustomerDisplay() {
        CFDEvent.showOrder(getCurrentOrder(), getApp());
    }

    public final void resetQuantityButton() {
        DecimalFormat format = new DecimalFormat("0.##");
        buttonItemQuantity.setText(format.format(getOrderItemQuantity()));
    }

    /**
     * Removes info view from the screen and clears the references to it and to the number
     */
    public final void clearInfoViewAndNumber() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.removeView(getInfoView());
        setInfoView(null);
        setNumber(null);
    }

    /**
     * Opens the barcode scanner dialog for the selected item and size
     *
     * @param itemSize selected meal size
     * @param item selected item
     */
    public final void showBarcodeScanner(Item item, MealSize itemSize) {
        PBActivityUtils.showBarcodeScannerDialog(new ItemWithSizeObject(item, itemSize), this);
    }

    public final void showQuantityButton() {
        DecimalFormat format = new DecimalFormat("0.##");
        buttonItemQuantity.setText(format.format(getOrderItemQuantity()));
    }

    /**
     * Loads an item or item set with its meal sizes and selects it on the UI thread
     * @param clickedId desired bean id
     * @param view clicked view
     */
    public final void loadItemForView(final UUID clickedId, final View view) {
        // The flag is cleared at the end even if the lookup throws a NullPointerException, because
        // that exception is caught below. Any other exception leaves busy set to true.
        busy = true;

        try {
            // The id is looked up as an Item first and then as an ItemSet. The two branches below
            // pick meal sizes by type: items get only active sizes that are not hidden on the
            // menu, while item sets get all of their sizes.
            AbstractBean item = ItemTableWelroRia.getFull(clickedId);
            if (item == null) {
                item = ItemSetTableWelroRia.getFull(clickedId);
            }
            if (item != null) {
                if (item instanceof Item) {
                    ((Item) item).setSizes(PBLDbGetOrder
                            .getMealSizes("active=1 AND hide_on_menu=0 AND item_id = '" + item.getId() + "'"));
                } else {
                    ((ItemSet) item).setMealSizes((PBLDbGetOrder.getMealSizes("item_set_id ='" + item.getId() + "'")));
                }
                final AbstractBean finalItem = item;
                // This method runs off the UI thread, so selection is posted to it. finalItem
                // exists because the lambda needs an effectively final variable.
                runOnUiThread(() -> selectBeanOnClick(finalItem, view));
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "unable to retrieve item_set for id " + clickedId, e);
        }

        busy = false;
    }

    public final void selectBeanOnClick(AbstractBean abstractBean, View itemView) {
        itemClickSelect(abstractBean, null, itemView);
    }

    /**
     * Updates the chat button icon and optionally shows a toast about the current chat notification state
     * @param notificationState notification state
     * @param showToast if true shows toast
     */
    public final void updateChatNotification(NotificationState notificationState, boolean showToast) {
        chatButton.setImageResource(notificationState.getConnectionIcon());
        if (showToast && notificationState == NotificationState.yours) {
            showToast(R.string.chat_info_about_yours, 3);
        }
    }

    /**
     * Mark an Order object as deleted, send for synchronization and, if necessary, notify the kitchen
     * @param pOrder          to be deleted
     * @param pDeletingUser   to be logged
     * @param pApplication    this application
     */
    public final void removeOrderAndNotifyKitchen(Order pOrder, User pDeletingUser, GalmelorApplication pApplication) {
        pOrder.setDeletedByUser(pDeletingUser);
        PBLDbUtils.removeInvoiceFromOrder(pOrder);

        // One timestamp is taken once and shared by every item's kitchen status and by the REMOVE
        // send, so all records of this deletion carry the same time.
        Date deleteDate = PBLDateUtils.getDate();

        boolean notificationNeeded = false;
        // The true argument is passed on to getOrderItems; every returned item is marked for
        // kitchen removal, and its active set members are marked separately in the inner loop.
        List<OrderItem> orderItemList = pOrder.getOrderItems(true);

        for (OrderItem orderItem : orderItemList) {
            // setKitchenStatus returns true when this item's kitchen status changed in a way the
            // kitchen must hear about; one such item is enough to attach the kitchen notification
            // to the removal send.
            if (orderItem.setKitchenStatus(KitchenStatus.remove, pApplication, deleteDate)) {
                notificationNeeded = true;
            }

            // active set members are marked for removal in the kitchen too
            for (OrderItem setItem : orderItem.getActiveSetMembers()) {
                if (setItem.setKitchenStatus(KitchenStatus.remove, pApplication, deleteDate)) {
                    notificationNeeded = true;
                }
            }
        }
        // Runs after the loop, once every item and set member has its remove status, and before
        // the order is sent.
        pOrder.persistUserWhoRemovedToOrderItems(pDeletingUser);

        if (notificationNeeded) {
            // The kitchen notification is added as a pre-runnable, so it runs before the REMOVE
            // send that sendOrderThread performs; with nothing to notify, the order is sent
            // without a holder.
            RunnableHolder runnableHolder = new RunnableHolder().addPreRunnables(getNotifyKitchenRunnable(pOrder, true));
            sendOrderThread(pOrder, SendOrderType.REMOVE, deleteDate, runnableHolder, true);
        } else {
            sendOrderThread(pOrder, SendOrderType.REMOVE, deleteDate, null, true);
        }
    }

    public final void onOpenClientsResult(int requestCode, Intent data) {
        handleOpenClients(data, requestCode);
    }
    public final void onOpenClientsRequestResult(Intent data) {
        // 9464 is used as the request code when none is given by the caller.
        handleOpenClients(data, 9464);
    }
    public final void onPayPopupClosed(Intent data) {
        setPayPopupActive(false);
        updateOrder(false);
    }

    /**
     * Removes info view from the screen and clears the references to the number and to the info view
     */
    public final void removeInfoViewAndNumber() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.removeView(getInfoView());
        setNumber(null);
        setInfoView(null);
    }

    /**
     * Re-applies the info button layout to the terminal up menu view
     */
    public final void repositionUpMenuView() {
        WindowManager systemService = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams userInfoViewlayoutParams = PBDisplayUtils.getInfoButtonLayout(true);
        // The up menu view is attached with this activity's window token; when its layout is
        // updated, it stays tied to the same window.
        userInfoViewlayoutParams.token = getWindow().getDecorView().getRootView().getWindowToken();
        systemService.updateViewLayout(getUpMenuView(), userInfoViewlayoutParams);
    }

    /**
     * Opens the split orders popup with the current order, unless the current order is collective
     *
     * @param intent calling intent
     */
    public final void openSplitOrdersPopup(Intent intent) {
        // A collective order cannot be split. For every other order, a missing current order still
        // opens the popup, just without any order attached.
        if (getCurrentOrder() != null && getCurrentOrder().isCollective()) {
            showToast(R.string.takeover_group_order_error_info, 2);
            return;
        }
        // The intent passed in is not used; a new one is always built here.
        intent = new Intent(ComposeOrderActivity.this, SplitOrdersPopupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (getCurrentOrder() != null) {
            prepareCurrentOrderToPass(intent);
        }
        openActivityForResult(intent, LockPatternActivity.class, result -> dispatchSecondaryIntent(result));
    }

    @Override
    public OrderItem addItemToOrder(Item item, MealSize ptMealSize, double quantity, int guestNumber, int paidStatus) {
        long addStart = System.nanoTime();

        if (item == null || ptMealSize == null) {
            Log.e(TAG, "can't add NULL item or meal size to current order");
            return null;
        }

        showCashierLoginReminder();

        // Read before super.addItemToOrder, because that call leaves a current order in place. A
        // null order here means this item opens a new order, and completeItemAdd is then told to
        // keep the quantity and not add the item to the details list on its own.
        final boolean keepQty = getCurrentOrder() == null;
        final OrderItem orderItem = super.addItemToOrder(item, ptMealSize, quantity, guestNumber, paidStatus);

        // The totals have to be recalculated before the max price check, which works on the
        // order's current sums.
        Calc.calculateOrder(getCurrentOrder());

        // The item is already in the order and its totals are recalculated by this point.
        // Returning null only skips the UI update and the customer display event; it does not take
        // the item back out.
        if (getCurrentOrder().isOrderMaxPriceExceeded(orderItem)) {
            showToast(R.string.max_price_exceeded, 2);
            return null;
        }

        // Called from a worker thread, so views are only touched on the UI thread. The customer
        // display event below is fired without waiting for that update to finish.
        runOnUiThread(() -> completeItemAdd(orderItem, keepQty));
        CFDEvent.itemAdded(getCurrentOrder(), getApp());

        long time = System.nanoTime() - addStart;
        // nanoTime difference divided by 1,000,000 gives milliseconds; for example, 12,500,000 ns
        // is logged as 12.
        Log.w("GalmeLor", "AddItemToOrder time: " + time / 1000000);
        return orderItem;
    }

    @Override
    public void approve() {
        // The lock pattern check is used only when permission is required for destroying this
        // order's transaction. Otherwise the removal is confirmed right away with the current
        // cashier.
        if (shouldAskForPermission("destroy", "Order", getCurrentOrder().getTransactionId())) {
            openActivityForResult(
                    LockPatternActivity.getOpeningIntent(ComposeOrderActivity.this, getString(R.string.pattern_operation_clear_order), null, "destroy",
                            "Order", getCurrentOrder().getTransactionId()),
                    LockPatternActivity.class, intent -> forwardTerminalIntent((Intent) intent),
                    intent -> forwardUpdateIntent((Intent) intent));
        } else {
            onRemoveOrderConfirmed(getApp().getCurrentCashier());
        }
    }

    @Override
    public boolean assignTimeItem(String timeItemCode) {
        // none: returns whether the order already has an item with this code. many: the user picks
        // an item from an overlay, so true means the choice was handed to the user. one: the code
        // is assigned right away and the order is refreshed.
        switch (getCurrentOrder().containsNotAssignedTimeItems()) {
            case none:
                return getCurrentOrder().hasAssignedTimeItem(timeItemCode);
            case many:
                showTimeItemOverlay(timeItemCode);
                return true;
            case one:
                getCurrentOrder().assignTimeItem(timeItemCode);
                updateOrder(false);
                return true;
        }
        return false;
    }

    /**
     * @param intent calling intent
     */
    @Override
    public void automaticDiscount(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("bundle_main_activity_item")) {
                String itemId = intent.getStringExtra("bundle_main_activity_item");

                final OrderItem orderItem = (OrderItem) getApp().getPassableBean(itemId);

                // If itemId is null the scroll is skipped. If the item is a set member, the scroll
                // goes to its parent, because the details list scrolls to the parent row.
                if (itemId != null && ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment() != null) {
                    if (orderItem.getOrderItemParent() != null) {
                        ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment().scrollToItem(orderItem.getOrderItemParent().getId());
                    } else {
                        ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment().scrollToItem(orderItem.getId());
                    }
                }
            }
        }
        refresh();
        CFDEvent.showOrder(getCurrentOrder(), getApp());
    }

    public final void updatePreviousOrdersButtonBackground(){
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tables, getApp().getCurrentLocation()) && showOccupiedTables) {
            previousOrdersButton.setBackgroundResource(R.drawable.selector_selection_button_mid);
        } else {
            previousOrdersButton.setBackgroundResource(R.drawable.selector_selection_button_right);
        }
    }

    /**
     * @param intent calling intent
     */
    @Override
    public void booking(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("bundle_order_id")) {
            String orderId = intent.getStringExtra("bundle_order_id");
            // The current order is replaced even if the passed id is unknown, and the UI is
            // refreshed after that.
            setCurrentOrder(getApp().getPassableOrder(orderId));
        }
        updateOrder(false);
    }
}
