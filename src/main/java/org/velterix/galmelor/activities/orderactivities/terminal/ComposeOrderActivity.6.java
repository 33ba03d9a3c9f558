package org.velterix.galmelor.activities.orderactivities.terminal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.Button;

import butterknife.BindView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.calc.PromoDiscountVerifier;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.exceptions.NegativeOrderValueException;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.interfaces.OnConnectionChangeState;
import com.galmelor.poslib.interfaces.OnNotificationChangeState;
import com.galmelor.poslib.interfaces.OnUserChangeListener;
import com.galmelor.poslib.tasks.RunnableHolder;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLUtils;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.ComposeOrderViewModel;
import org.velterix.galmelor.enums.RecommendationSource;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.SetItemPriceDialogFragment;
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
import org.velterix.galmelor.tasks.CodeAssignRequestTask;
import org.velterix.galmelor.tasks.CustomizeOrderItemIngredientsTask;
import org.velterix.galmelor.tasks.orders.GetOpenOrdersCountTask;
import org.velterix.galmelor.utils.PBActivityUtils;
import org.velterix.galmelor.utils.PBDbUtils;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.generated.CartItemIngredientTableWelroRia;

/**
 * Order-composition screen: receives callbacks for menu picks, size and price choices,
 * ingredients, discounts, order switching and user alerts, and routes each item through the
 * ingredients, recommendations or direct-add path.
 */
public class ComposeOrderActivity
        extends BaseOrderActivity
        implements OnMenuItemSelectedListener,
                   OnItemSizeSelectedListener,
                   Constants,
                   OnDiscountAppliedListener,
                   OnUserChangeListener,
                   PickTimeDialogFragment.OnPickTimeListener,
                   OnGetSafeFullOrderListener,
                   OnRefreshedTerminalId,
                   GetOpenOrdersCountTask.OnGetOpenOrdersCountListener,
                   OnItemParameterChangeListener,
                   OnRemoveOrderConfirmation,
                   CustomizableButtonHost,
                   OnConnectionChangeState,
                   CustomizeOrderItemIngredientsTask.OnGetUpMenuCartItemIngredientsTaskListener,
                   OnBackFromTableRemindDialogFragment,
                   OnRefundNoteAdded,
                   OnLoadUserAlertsListener,
                   OnNotificationChangeState,
                   OnCodeAssignListener,
                   OnKitchenSendListener,
                   CustomizeOrderItemIngredientsTask.OnGetOrderItemIngredientsTaskListener,
                   EmenuAddIngredientsListener,
                   CheckTimeItemInterface,
                   OnGuestNumberListener,
                   OnRemoveOrderListener,
                   OnMemberWeightAssigned,
                   OnRemoveOrderItemListener {

    public static final String TAG;

    @BindView(R.id.item_guest_no)
    Button buttonItemGuestNo;
    @BindView(R.id.item_quantity)
    Button buttonItemQuantity;
    @BindView(R.id.item_serve_order)
    Button buttonItemServeOrder;

    @Override
    public void onDiscountAppliedToOrder(Order order,
                                         Discount selectedDiscount,
                                         User user) {
        // The discount is built against the current order but checked and added against the passed
        // order; the two are expected to be the same object.
        AppliedDiscount createDiscount = PromoDiscountVerifier.createAppliedDiscount(selectedDiscount, getCurrentOrder(), null, user);
        // Discounts larger than the open price plus deposit are rejected before they touch the
        // order, e.g. 60 off a 50 order throws.
        if (CalcHelper.getGlobalDiscountValue(order, createDiscount) > CalcHelper.getBaseOpenPriceWithDeposit(order)) {
            throw new NegativeOrderValueException();
        }
        order.addAppliedDiscount(createDiscount);
        // Some discounts pass the pre-check and still make the total negative during
        // recalculation. The discount stays on the order but is deactivated, the order is
        // recalculated without it, and the exception is rethrown to the caller.
        try {
            updateOrder(false);
        } catch (NegativeOrderValueException e) {
            showToast(R.string.bistro_error_order_value_discount, 2);
            createDiscount.setActive(false);
            updateOrder(false);
            throw e;
        }
        CFDEvent.showDiscount(order, getApp());
    }

    @Override
    public void onDiscountRemovedFromOrder(Order order,
                                           Discount discount) {
        // Every active applied discount built from this discount is deactivated, not just the
        // first, and each one triggers its own recalculation.
        for (AppliedDiscount appliedDiscount : order.getActiveDiscounts()) {
            if (appliedDiscount.getDiscount().equals(discount)) {
                appliedDiscount.setActive(false);
                updateOrder(false);
            }
        }
        CFDEvent.showDiscount(order, getApp());
    }

    @Override
    public void onFailed() {
        PBActivityUtils.onCodeFailed(this);
    }

    @Override
    public void onGetSafeFullOrder(Order order, Bundle extras) {

        // A null order clears the screen with reloadContent(null, null); otherwise the current
        // order is replaced, and the previous one is held first if it differs.
        if (order != null) {
            if (getCurrentOrder() != null && getCurrentOrder().equals(order)) {
                setCurrentOrder(order);
            } else if (getCurrentOrder() != null && !getCurrentOrder().equals(order)) {
                User cashier;
                Date updateDate;
                RunnableHolder runnableHolder;

                //Reset order values during order changing
                setOrderItemServedOrder(1);
                setOrderItemQuantity(1);
                setOrderItemGuestNo(1);
                buttonItemGuestNo.setText(String.format(Locale.getDefault(), "%d", getOrderItemGuestNo()));
                buttonItemServeOrder.setText(String.format(Locale.getDefault(), "%d", getOrderItemServedOrder()));
                buttonItemQuantity.setText(new DecimalFormat("0.##").format(getOrderItemQuantity()));

                // Without a logged-in cashier the method returns here, so the previous order is
                // not held, the order is not switched, and the loading dialog stays visible.
                if ((cashier = getApp().getCurrentCashier()) == null) {
                    return;
                }

                // An empty previous order is not sent at all; only orders with items are held and
                // announced to the kitchen.
                if (!getCurrentOrder().getOrderItems(true).isEmpty()) {
                    updateDate = PBLDateUtils.getDate();

                    // A missing progress status counts as created, so the next check moves it to
                    // enqueued and stamps the kitchen start time.
                    if (getCurrentOrder().getProgressStatus() == null) {
                        getCurrentOrder().setProgressStatus(ProgressStatus.created);
                    }

                    if (getCurrentOrder().getProgressStatus().equals(ProgressStatus.created)) {
                        getCurrentOrder().setKitchenStartedAt(updateDate);
                        // A predicted time that was already chosen (prediction type set) is kept;
                        // otherwise the kitchen start time becomes the prediction.
                        if (getCurrentOrder().getPredictionType() == null) {
                            getCurrentOrder().setPredictedAt(updateDate);
                        }
                        getCurrentOrder().setProgressStatus(ProgressStatus.enqueued);
                    }

                    getCurrentOrder().setUpdatedAt(updateDate);

                    if (getCurrentOrder().getUser() == null) {
                        getCurrentOrder().setUser(cashier);
                        getCurrentOrder().setCashier(cashier);
                    }

                    // The kitchen notification runs as a pre-runnable, so it fires before the HELD
                    // send in sendOrderThread.
                    runnableHolder = new RunnableHolder().addPreRunnables(getNotifyKitchenRunnable(getCurrentOrder(), false));

                    sendOrderThread(getCurrentOrder(), SendOrderType.HELD, updateDate, runnableHolder, true);
                }

                // Takeover must run before setCurrentOrder so the order the screen shows already
                // carries the new owner.
                if (!cashier.equals(order.getUser())) {
                    PBLDbUtils.takeoverOrder(cashier, order, true, getApp());
                }
                setCurrentOrder(order);
            } else {
                setCurrentOrder(order);
            }

            reloadContent("action_activity_previous_orders", getCurrentOrder());
        } else {
            reloadContent(null, null);
        }

        refreshOpenOrderSize();
        hideLoadingDialog();
        // The customer display update is delayed by one second, after the content reload has been
        // posted.
        getHandler().postDelayed(() -> showOrderOnCustomerDisplay(), 1000);
    }

    @Override
    public void onGroupsLoaded(OrderItem orderItem, HashMap<IngredientGroupsItem, List<Ingredient>> ingredientGroups, RecommendationSource source) {

        // Recommendations open only for items added normally; items that come from a
        // recommendation do not cascade into further recommendation screens.
        if (source == RecommendationSource.normal && PBDbUtils.hasPromosOrRecommendations(orderItem, orderItem.getMealSize(), getCurrentOrder().getTarget())) {
            Intent intent = new Intent(this, ItemRecommendationsActivity.class);
            intent.putExtra("parameter_order_item_served_order", getOrderItemServedOrder());
            intent.putExtra("parameter_order_item_guest_no", getOrderItemGuestNo());
            prepareCurrentOrderToPass(intent);
            prepareBeanToPass(intent,
                    orderItem.getMealSize(),
                    "bundle_meal_size_id",
                    PBLCommunicationUtils.getPassMealSizeForRecommendations(orderItem.getMealSize().getId()));
            prepareBeanToPass(intent,
                    orderItem,
                    "bundle_order_item_id",
                    PBLCommunicationUtils.getPassOrderItemKey(orderItem.getId()));
            openActivityForResult(intent, ItemRecommendationsActivity.class, this::handleRecommendations, this::handleRecommendations);
        } else {
            checkItemSetRecommendations();
        }
        // The ingredient popup opens right after the recommendations screen was launched, so both
        // can be pending at once. An empty group map opens nothing.
        if (!ingredientGroups.isEmpty()) {
            // The multi-ingredient popup is used only when the ingredients module is enabled;
            // otherwise the single-group popup activity opens.
            if (orderItem.isMultipleIngredientsItem() && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients, getApp().getCurrentLocation())) {
                openMultipleIngredientPopup(orderItem);
            } else {
                Intent intent = new Intent(this, ItemIngredientsPopupActivity.class);
                prepareCurrentOrderToPass(intent);
                intent.putExtra("bundle_ingredients_group", ingredientGroups);
                prepareBeanToPass(intent,
                        orderItem,
                        "bundle_main_activity_item",
                        PBLCommunicationUtils.getPassOrderItemToItemIngredients(orderItem.getId()));
                openActivityForResult(intent, ItemIngredientsPopupActivity.class, this::handleIngredients);
            }
        }
    }

    @Override
    public void onHoldOrder() {
        // The order is held before auto-logout so it is saved under the current cashier.
        holdCurrentOrder(true);
        autoLogout();
    }

    @Override
    public void onIngredientsAdded(CartItem item) {
        try {
            // Outside an up-menu sequence this callback does nothing.
            if (getUpMenuIds() == null) {
                return;
            }
            // Existing ingredient rows for the cart item are deleted before the new list is
            // persisted, so saving twice replaces the rows instead of doubling them.
            WelroRiaDatabaseHelper.getDB().delete("cart_items_ingredients",
                    "cart_item_id" +
                            "='" + item.getId().toString() + "'", null);
            CartItemIngredientTableWelroRia.persist(item.getIngredients());
            // Advances to the next up-menu item only after the ingredients were stored; an
            // SQLException skips the advance and is only logged.
            PBActivityUtils.handleNextUpMenuItem(this);
        } catch (SQLException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    @Override
    public void onItemPriceSelected(Item item, MealSize mealSize, RecommendationSource source) {
        // Called after a prompt-price dialog. A null result means the item was not added, and none
        // of the follow-up steps run.
        final OrderItem orderItem = addItemToOrder(item, mealSize, getOrderItemQuantity(), getOrderItemServedOrder(), getOrderItemGuestNo());
        if (orderItem == null) {
            return;
        }

        // Automatic recommendations are added for normal and recommendation-sourced items, but the
        // recommendations screen opens only for normal ones.
        if (source == RecommendationSource.normal || source == RecommendationSource.fromRecommendation) {
            PBDbUtils.addAutomaticRecommendations(orderItem, mealSize, this, getCurrentOrder().getTarget());
        }
        // Ingredient customization takes priority. When the item needs minimum ingredients or a
        // side-dish question, the task runs off the UI thread and recommendations are left to its
        // callback.
        if (orderItem.getItem() != null && (PBLDbUtils.hasGroupWithMinIngredients(orderItem) || orderItem.getItem().isAskAboutSideDish())
                && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients, getApp().getCurrentLocation())) {
            CustomizeOrderItemIngredientsTask task = new CustomizeOrderItemIngredientsTask(this, orderItem, source);
            getThreadPoolExecutor().execute(task);
        } else if (source == RecommendationSource.normal && PBDbUtils.hasPromosOrRecommendations(orderItem, mealSize, getCurrentOrder().getTarget())) {
            Intent intent = new Intent(this, ItemRecommendationsActivity.class);
            intent.putExtra("parameter_order_item_served_order", getOrderItemServedOrder());
            intent.putExtra("parameter_order_item_guest_no", getOrderItemGuestNo());
            prepareCurrentOrderToPass(intent);
            prepareBeanToPass(intent,
                    mealSize,
                    "bundle_meal_size_id",
                    PBLCommunicationUtils.getPassMealSizeForRecommendations(mealSize.getId()));
            prepareBeanToPass(intent,
                    orderItem,
                    "bundle_order_item_id",
                    PBLCommunicationUtils.getPassOrderItemKey(orderItem.getId()));
            openActivityForResult(intent, ItemRecommendationsActivity.class, this::handleRecommendations, this::handleRecommendations);
        } else {
            checkItemSetRecommendations();
        }
        // The quantity is reset to 1 after every add, so a quantity entered beforehand applies to
        // a single item only.
        checkAutomaticDiscount(orderItem, source);
        setOrderItemQuantity(1);
        runOnUiThread(() -> resetQuantityButton());
    }

    @Override
    public void onItemSizeSelected(Item item, MealSize mealSize) {
        // Priority order: a pending number assigns a code to the size, then the up-menu flow, then
        // weighing, then a price prompt, and only then a plain add.
        if (getNumber() != null) {
            mealSize.setItem(item);
            setCodeAssignRequestTask(new CodeAssignRequestTask(mealSize, getNumber(), getApp()));
            showProgressLayout(null);
            getCodeAssignRequestTask().subscribe(this);
            if (getInfoView() != null) {
                runOnUiThread(() -> clearInfoViewAndNumber());
            }
        } else if (getUpMenuIds() != null) {
            PBActivityUtils.handleUpMenuItem(item, mealSize, null, this);
        } else if (item.isWeighable()) {
            // Every scale selected for this terminal is started before the scanner opens, so a
            // weight reading can arrive while it is shown.
            for (Device device : PBLDeviceUtils.getSelectedScale(getApp().getTerminalShortId())) {
                PBLDeviceUtils.startDeviceThread(getApp(), device);
            }
            runOnUiThread(() -> showBarcodeScanner(item, mealSize));
        } else if (item.isPromptPrice()) {
            // Prompt-price items are added later through onItemPriceSelected, with the source
            // recorded as normal.
            setBistroDialogFragment(new SetItemPriceDialogFragment());
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundle_item", item);
            bundle.putSerializable("bundle_meal_size", mealSize);
            bundle.putSerializable("bundle_recommendation", RecommendationSource.normal);
            getBistroDialogFragment().setArguments(bundle);
            getBistroDialogFragment().showAllowingStateLoss(getSupportFragmentManager(), SetItemPriceDialogFragment.class.getSimpleName());
        } else {
            // Same path as onItemPriceSelected with the source fixed to normal, except that the
            // quantity button is shown rather than reset.
            final OrderItem orderItem = addItemToOrder(item, mealSize, getOrderItemQuantity(), getOrderItemServedOrder(), getOrderItemGuestNo());
            if (orderItem != null) {
                PBDbUtils.addAutomaticRecommendations(orderItem, mealSize, this, getCurrentOrder().getTarget());
                if (orderItem.getItem() != null && (PBLDbUtils.hasGroupWithMinIngredients(orderItem) || orderItem.getItem().isAskAboutSideDish())
                        && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients, getApp().getCurrentLocation())) {
                    CustomizeOrderItemIngredientsTask task = new CustomizeOrderItemIngredientsTask(this, orderItem, RecommendationSource.normal);
                    getThreadPoolExecutor().execute(task);
                } else if (PBDbUtils.hasPromosOrRecommendations(orderItem, mealSize, getCurrentOrder().getTarget())) {
                    Intent intent = new Intent(this, ItemRecommendationsActivity.class);
                    intent.putExtra("parameter_order_item_served_order", getOrderItemServedOrder());
                    intent.putExtra("parameter_order_item_guest_no", getOrderItemGuestNo());
                    prepareCurrentOrderToPass(intent);
                    prepareBeanToPass(intent,
                            mealSize,
                            "bundle_meal_size_id",
                            PBLCommunicationUtils.getPassMealSizeForRecommendations(mealSize.getId()));
                    prepareBeanToPass(intent,
                            orderItem,
                            "bundle_order_item_id",
                            PBLCommunicationUtils.getPassOrderItemKey(orderItem.getId()));
                    openActivityForResult(intent, ItemRecommendationsActivity.class, this::handleRecommendations, this::handleRecommendations);
                } else {
                    checkItemSetRecommendations();
                }
                checkAutomaticDiscount(orderItem, RecommendationSource.normal);
                setOrderItemQuantity(1);
                runOnUiThread(() -> showQuantityButton());
            }
        }
    }

    @Override
    public void onLoadUserAlerts(List<UserNotification> userNotifications, boolean newTopNotificationsLoaded, String terminalId) {
        // Only the first notification in the list is shown. Each type needs the order-details view
        // to exist; without it the notification stays undisplayed and is not persisted.
        if (userNotifications != null && !userNotifications.isEmpty()) {

            UserNotification userNotification = userNotifications.get(0);
            if (UserNotification.UserAlertType.waiter.equals(userNotification.getType())
                    && ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment() != null
                    && ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment().getView() != null) {

                UUID receiverUserId = userNotification.getReceiverUserId();
                // Waiter calls are shown only to their receiver; other cashiers' calls are left
                // unmarked.
                if (receiverUserId != null && getCurrentCashier() != null && receiverUserId.equals(getCurrentCashier().getId())) {
                    TSnackbar
                            .make(((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment().getView(),
                                    Html.fromHtml(userNotification.generateCallWaiterMessageForSnackbar(this)),
                                    5000)
                            .show();
                    userNotification.setDisplayed(true);
                    userNotification.persist();
                }
            } else if (UserNotification.UserAlertType.chat.equals(userNotification.getType())
                    && ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment() != null
                    && ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment().getView() != null) {

                // The sender is refreshed from the database before its name is read for the
                // snackbar text.
                userNotification.getSenderUser().refresh();

                TSnackbar
                        .make(((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment().getView(),
                                userNotification.getSenderUser().getFullNameOrEmail() + ": " + userNotification.getMessage(),
                                5000)
                        .show();
                userNotification.setDisplayed(true);
                userNotification.persist();
            } else if (UserNotification.UserAlertType.kitchen.equals(userNotification.getType())
                    && ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment() != null
                    && ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment().getView() != null) {

                TSnackbar
                        .make(((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment().getView(),
                                Html.fromHtml(userNotification.generateKitchenMessage(this)),
                                5000)
                        .show();
                userNotification.setDisplayed(true);
                userNotification.persist();
            } else if (UserNotification.UserAlertType.public_api.equals(userNotification.getType())
                    && ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment() != null
                    && ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment().getView() != null) {

                TSnackbar
                        .make(((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment().getView(),
                                Html.fromHtml(userNotification.generatePublicApiTypeTextWithOrder(this) + " " + userNotification.generatePublicApiMessageWithOrder(this)),
                                5000)
                        .show();
                userNotification.setDisplayed(true);
                userNotification.persist();
            }
        }
    }

    @Override
    public void onMemberWeight(OrderItem orderItem, RecommendationSource recommendationSource) {
        // Called after a weighed item gets its weight, and follows the same
        // ingredient-then-recommendations order as a plain add.
        if (orderItem.getItem() != null && (PBLDbUtils.hasGroupWithMinIngredients(orderItem) || orderItem.getItem().isAskAboutSideDish())
                && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients, getApp().getCurrentLocation())) {
            CustomizeOrderItemIngredientsTask task = new CustomizeOrderItemIngredientsTask(this, orderItem, recommendationSource);
            getThreadPoolExecutor().execute(task);
        } else if (recommendationSource == RecommendationSource.normal && PBDbUtils.hasPromosOrRecommendations(orderItem, orderItem.getMealSize(), getCurrentOrder().getTarget())) {
            Intent intent = new Intent(this, ItemRecommendationsActivity.class);
            intent.putExtra("parameter_order_item_served_order", getOrderItemServedOrder());
            intent.putExtra("parameter_order_item_guest_no", getOrderItemGuestNo());
            prepareCurrentOrderToPass(intent);
            prepareBeanToPass(intent,
                    orderItem.getMealSize(),
                    "bundle_meal_size_id",
                    PBLCommunicationUtils.getPassMealSizeForRecommendations(orderItem.getMealSize().getId()));
            prepareBeanToPass(intent,
                    orderItem,
                    "bundle_order_item_id",
                    PBLCommunicationUtils.getPassOrderItemKey(orderItem.getId()));
            // The recommendations result is ignored here, and no checkItemSetRecommendations
            // fallback or automatic discount is applied on this path.
            openActivityForResult(intent, ItemRecommendationsActivity.class, result -> {
            });
        }

    }
}
