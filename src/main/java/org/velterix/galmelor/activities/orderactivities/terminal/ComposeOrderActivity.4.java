package org.velterix.galmelor.activities.orderactivities.terminal;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import com.google.common.collect.Lists;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.helpers.CopyCardConfirmationEvent;
import com.galmelor.poslib.helpers.InfoEvent;
import com.galmelor.poslib.interfaces.CodeAssign;
import com.galmelor.poslib.interfaces.OnConnectionChangeState;
import com.galmelor.poslib.interfaces.OnNotificationChangeState;
import com.galmelor.poslib.interfaces.OnUserChangeListener;
import com.galmelor.poslib.tasks.ScanBarcodeContainer;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLUtils;
import java.util.Collection;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.activities.viewmodels.ComposeOrderViewModel;
import org.velterix.galmelor.enums.RecommendationSource;
import org.velterix.galmelor.fragments.dialogs.CardConfirmationCopyDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ItemDescriptionDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ItemSizeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.KitchenSendAskDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.SetDescriptionDialogFragment;
import org.velterix.galmelor.fragments.terminal.OrderSummaryFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment.DisplayMenuCategoriesFragment;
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
import org.velterix.galmelor.utils.PBUtils;
import org.velterix.galmelor.views.ItemParameterNavigationPopupWindow;
import org.welroria.generated.MealSizeTableWelroRia;

public class ComposeOrderActivity extends BaseOrderActivity implements OnMenuItemSelectedListener
        , OnItemSizeSelectedListener
        , Constants
        , OnDiscountAppliedListener
        , OnUserChangeListener
        , PickTimeDialogFragment.OnPickTimeListener
        , OnGetSafeFullOrderListener
        , OnRefreshedTerminalId
        , GetOpenOrdersCountTask.OnGetOpenOrdersCountListener
        , OnItemParameterChangeListener
        , OnRemoveOrderConfirmation
        , CustomizableButtonHost
        , OnConnectionChangeState
        , CustomizeOrderItemIngredientsTask.OnGetOrderItemIngredientsTaskListener
        , OnBackFromTableRemindDialogFragment
        , OnRefundNoteAdded
        , OnLoadUserAlertsListener
        , OnNotificationChangeState
        , OnCodeAssignListener
        , OnKitchenSendListener
        , CustomizeOrderItemIngredientsTask.OnGetUpMenuCartItemIngredientsTaskListener
        , EmenuAddIngredientsListener
        , CheckTimeItemInterface
        , OnGuestNumberListener
        , OnRemoveOrderListener
        , OnMemberWeightAssigned
        , OnRemoveOrderItemListener {


    public static final String TAG = ComposeOrderActivity.class.getSimpleName();

    @BindView(R.id.item_serve_order) Button buttonItemServeOrder;

    @BindView(R.id.item_guest_no) Button buttonItemGuestNo;


    @BindView(R.id.edit_menu_filter) EditText filterText;
    public ItemParameterNavigationPopupWindow itemParameterPopup = null;

    public int currentMenuFragment;

    @Override
    public void createSet(Intent intent) {
        String orderItemId = intent != null ? intent.getStringExtra("bundle_order_item_id") : null;
        if (orderItemId != null) {
            OrderItem orderItem = (OrderItem) getApp().getPassableBean(orderItemId);
            // When up-menu ids are present, the item goes to the up-menu handler and is not added
            // to the current order here. The order is still refreshed and the customer display
            // updated below.
            if (getUpMenuIds() != null) {
                PBActivityUtils.handleUpMenuItem(null, null, orderItem, this);
            } else {
                RecommendationSource recommendationSource = (RecommendationSource) intent.getSerializableExtra("bundle_recommendation");
                getCurrentOrder().addOrderItem(orderItem);
                // Items that already carry an automatic discount are not checked again, so the
                // discount is not applied twice.
                if (!orderItem.hasAutomaticDiscount()) {
                    checkAutomaticDiscount(orderItem, recommendationSource);
                }
                Calc.calculateOrder(getCurrentOrder());
                // The price check runs after Calc.calculateOrder, because the limit is tested
                // against freshly computed totals. On overflow the item stays in the order, the
                // view is refreshed with updateOrder(false), and the method returns. That skips
                // recommendations, scrolling, the customer-display event and the quantity reset at
                // the end.
                if (getCurrentOrder().isOrderMaxPriceExceeded(orderItem)) {
                    showToast(R.string.max_price_exceeded, 2);
                    updateOrder(false);
                    return;
                }

                // Automatic recommendations are added only for the normal and fromRecommendation
                // sources. The recommendations screen opens only for normal, so an item added from
                // that screen does not reopen it.
                if (recommendationSource == RecommendationSource.normal || recommendationSource == RecommendationSource.fromRecommendation) {
                    PBDbUtils.addAutomaticRecommendations(orderItem, orderItem.getMealSize(), this, getCurrentOrder().getTarget());
                    if (recommendationSource == RecommendationSource.normal && PBDbUtils.hasPromosOrRecommendations(orderItem, orderItem.getMealSize(), getCurrentOrder().getTarget())) {
                        Intent itemRecommendations = new Intent(this, ItemRecommendationsActivity.class);
                        itemRecommendations.putExtra("parameter_order_item_served_order", getOrderItemServedOrder());
                        itemRecommendations.putExtra("parameter_order_item_guest_no", getOrderItemGuestNo());
                        prepareCurrentOrderToPass(itemRecommendations);
                        prepareBeanToPass(itemRecommendations, orderItem.getMealSize(), "bundle_meal_size_id", PBLCommunicationUtils.getPassMealSizeForRecommendations(orderItem.getMealSize().getId()));
                        prepareBeanToPass(itemRecommendations, orderItem, "bundle_order_item_id", PBLCommunicationUtils.getPassOrderItemKey(orderItem.getId()));
                        openActivityForResult(itemRecommendations, ItemRecommendationsActivity.class, i -> {
                        });
                    }
                }

                boolean needsScale = false;
                for (OrderItem member : orderItem.getActiveSetMembers()) {
                    if (recommendationSource == RecommendationSource.normal || recommendationSource == RecommendationSource.fromRecommendation) {
                        PBDbUtils.addAutomaticRecommendations(member, member.getMealSize(), this, getCurrentOrder().getTarget());
                    }
                }
                // Weight dialogs are opened for the set members in reverse list order, so the
                // dialog for the first member ends up on top and the operator answers them in the
                // set's own order. Members that are not weighable skip the dialog and go straight
                // to onMemberWeight.
                for (OrderItem member : Lists.reverse(orderItem.getActiveSetMembers())) {
                    if (member.isWeighable()) {
                        PBActivityUtils.showWeightDialog(member, this, recommendationSource);
                        needsScale = true;
                    } else {
                        onMemberWeight(member, recommendationSource);
                    }
                }
                // The scale device threads start only after the loop, and only if at least one
                // member needs weighing. A set with no weighable members never starts the selected
                // scales.
                if (needsScale) {
                    for (Device scale : PBLDeviceUtils.getSelectedScale(getApp().getTerminalShortId())) {
                        PBLDeviceUtils.startDeviceThread(getApp(), scale);
                    }
                }
            }
            updateOrder(true);
            CFDEvent.itemAdded(getCurrentOrder(), getApp());
            if(((ComposeOrderViewModel)bistroViewModel).getOrderDetailsFragment() != null) {
                ((ComposeOrderViewModel)bistroViewModel).getOrderDetailsFragment().scrollToItem(orderItem.getId());
            }
        }
        // The quantity always goes back to 1.0 here, even when the intent carries no order item.
        // The button is then redrawn on the UI thread, so this method may be called from a
        // background thread.
        setOrderItemQuantity(1.0);
        runOnUiThread(this::updateQuantityButton);
    }

    @Override
    public void customizeOrderItem(Intent intent) {
        if (intent == null) {
            return;
        }
        updateOrder(true);
        // The item id extra must be a valid UUID string, or UUID.fromString throws.
        if (((ComposeOrderViewModel)bistroViewModel).getOrderDetailsFragment() != null && intent.hasExtra("bundle_order_item_id")) {
            ((ComposeOrderViewModel)bistroViewModel).getOrderDetailsFragment().scrollToItem(UUID.fromString(intent.getStringExtra("bundle_order_item_id")));
        }
        // A null order or one with active items only hides the keyboard. An order left with no
        // active items refreshes the open-order count and resets the serve order to 1.
        if (getCurrentOrder() == null || getCurrentOrder().hasActiveOrderItems()) {
            hideKeyboard();
        } else {
            refreshOpenOrderSize();
            setOrderItemServedOrder(1);
        }
        showOrderOnCustomerDisplay2();
    }

    public final void showOrderOnCustomerDisplay2() {
        CFDEvent.showOrder(getCurrentOrder(), getApp());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume-down in kiosk mode is consumed to deactivate the device admin and goes no
        // further.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN && getApp() != null && getApp().isCheckKioskMode()) {
            PBUtils.deactivateAdmin(this);
            return true;
        }
        if (PBLUtils.isNovitusNext()) {
            // On Novitus Next hardware only device id 1 gets these special mappings. DEL is
            // dispatched at once and bypasses the barcode buffer. MENU opens settings unless a
            // settings activity is already in the pool. ENTER starts payment.
            if (event.getDeviceId() == 1) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    return super.dispatchKeyEvent(event);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                    if (!getApp().bistroActivityPoolContainsBistroActivity(SettingsActivity.class)) {
                        Intent settingsIntent = new Intent(this, SettingsActivity.class);
                        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        prepareCurrentOrderToPass(settingsIntent);
                        openActivityForResult(settingsIntent, SettingsActivity.class, i -> dispatchOrderIntent(i), this::refreshModulesAndOrderSize);
                    }
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    pay();
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                    filterText.requestFocus();
                }
                // After a mapped key, focus is cleared from any view whose class is not a
                // supertype of EditText, so typing keeps focus in text fields.
                View v = getCurrentFocus();
                if (v != null && !v.getClass().isAssignableFrom(EditText.class)) {
                    v.clearFocus();
                }
            }
        }
        // Any key event with a device id other than -1 is handed to the barcode scanner buffer,
        // and the event is then still dispatched normally.
        if (event.getDeviceId() != -1) {
            ScanBarcodeContainer.addKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    public final void openOrderHistoryActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("tag_fragment_order_history_main", true);
        intent.putExtra("bundle_current_menu_fragment", currentMenuFragment);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        prepareCurrentOrderToPass(intent);
        openActivityForResult(intent, SettingsActivity.class, i -> dispatchOrderIntent(i), this::refreshModulesAndOrderSize);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    @Override
    public void emenuSimpleAccess(Intent intent) {
        updateOrder(false);
        // Without a logged-in cashier, every pooled EmenuActivity is unregistered, matched by
        // simple class name, and a toast is shown.
        if (getCurrentCashier() == null) {
            for (BistroActivity activity : getApp().getBistroActivityPool()) {
                if (EmenuActivity.class.getSimpleName().equals(activity.getClass().getSimpleName())) {
                    getApp().unregisterActivity(activity);
                }
            }
            showToast(R.string.bistro_toast_no_cashier, 2);
        }
    }

    public final void startOrderHistoryActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("bundle_current_menu_fragment", currentMenuFragment);
        intent.putExtra("tag_fragment_order_history_main", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        prepareCurrentOrderToPass(intent);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }


    @Override
    public void finishWithSetGuestNumber(int guestNumber) {
        getCurrentOrder().setGuestsNumber(guestNumber);
        updateOrder(false);
    }

    public final void showItemParameterPopup(View anchor, String parameterName, double parameterValue, boolean isIntParameter) {
        // A new popup is built only when none is showing, so repeated taps never stack two
        // parameter popups.
        if (itemParameterPopup == null || !itemParameterPopup.isVisible()) {
            itemParameterPopup = new ItemParameterNavigationPopupWindow(this, anchor, parameterName, parameterValue, isIntParameter);
            itemParameterPopup.showAsDropDown();
        }
    }

    public OrderSummaryFragment getOrderSummaryFragment() {
        return ((ComposeOrderViewModel)bistroViewModel).getOrderSummaryFragment();
    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleEvent(CopyCardConfirmationEvent event) {
        // The copy dialog is shown only for paid orders. If the dialog is already present, it is
        // updated in place rather than opened a second time.
        if (event.order != null && event.order.getStatus() == Status.paid) {
            CardConfirmationCopyDialogFragment copyDialogFragment = (CardConfirmationCopyDialogFragment) getSupportFragmentManager().findFragmentByTag(CardConfirmationCopyDialogFragment.class.getSimpleName());
            if (copyDialogFragment == null) {
                showDialogFragment(CardConfirmationCopyDialogFragment.newInstance(event.info, event.order), null);
            } else {
                copyDialogFragment.setOrder(event.order);
                copyDialogFragment.setPaymentTerminalInfo(event.info);
            }
        }
        // The sticky event is removed whether or not it was handled, so it is not redelivered on
        // the next registration.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleInfoEvent(InfoEvent event) {
        showToast(event.stringId, event.toastType);
    }

    public void handleIngredients(Intent intent) {
        // This looks up the pooled ComposeOrderActivity, which may be a different instance than
        // this one, and forwards the intent to it only if found.
        BistroActivity emenuActivity = getApp().getBistroActivity(ComposeOrderActivity.class);
        if (emenuActivity instanceof ComposeOrderActivity) {
            ((ComposeOrderActivity) emenuActivity).onOrderItemIntent(intent);
        }
    }

    @Override
    public void holdCurrentOrder(boolean withRefreshingOrder) {
        super.holdCurrentOrder(withRefreshingOrder);
        // After the base hold, the per-item defaults go back to 1 and the buttons show the new
        // values in the default locale's digits.
        setOrderItemServedOrder(1);
        setOrderItemQuantity(1.0);
        setOrderItemGuestNo(1);
        buttonItemServeOrder.setText(String.format(Locale.getDefault(), "%d", getOrderItemServedOrder()));
        buttonItemGuestNo.setText(String.format(Locale.getDefault(), "%d", getOrderItemGuestNo()));
    }

    @Override
    public void holdOrder() {
        // The reminders are checked in a fixed order: table, delivery recipient, then catering.
        // The first one that applies interrupts the hold, and the order is held and the user
        // logged out only when none applies.
        if (checkTableRemind(getApp(), getCurrentOrder())) {
            showTableRemindDialog(1);
            return;
        }
        if (ComposeOrderActivity.checkDeliveryRemind(getApp(), getCurrentOrder())) {
            openClientsPopup(1, OrderClient.OrderClientType.recipient);
            return;
        }
        if (ComposeOrderActivity.checkCateringRemind(getCurrentOrder())) {
            openClientsPopup(1, OrderClient.OrderClientType.catering);
            return;
        }

        holdCurrentOrder(true);
        autoLogout();
    }

    public final void showKitchenSendAskDialog(int currentPrinterAction) {
        // The dialog tag guard keeps a second kitchen-send dialog from opening. Showing it allows
        // state loss, so it can be shown after onSaveInstanceState.
        if (getSupportFragmentManager().findFragmentByTag(KitchenSendAskDialogFragment.class.getSimpleName()) == null) {
            setBistroDialogFragment(KitchenSendAskDialogFragment.newInstance(this));
            Bundle extras = new Bundle();
            extras.putInt("bundle_order_action", currentPrinterAction);
            getBistroDialogFragment().setArguments(extras);
            getBistroDialogFragment().showAllowingStateLoss(getSupportFragmentManager(), KitchenSendAskDialogFragment.class.getSimpleName());
        }
    }

    public void itemClickLongSelect(AbstractBean bean, View view) {
        if (bean == null) {
            return;
        }

        if (bean instanceof Item) {
            setBistroDialogFragment(new ItemDescriptionDialogFragment());
            Bundle extras = new Bundle();
            extras.putSerializable("bundle_item", bean);
            ((ItemDescriptionDialogFragment) getBistroDialogFragment()).setTriggeredView(view);
            ((ItemDescriptionDialogFragment) getBistroDialogFragment()).setCurrentFragment(((ComposeOrderViewModel)bistroViewModel).getCurrentDisplayMenuFragment());
            showDialogFragment(getBistroDialogFragment(), extras);
        } else if (bean instanceof ItemSet) {
            SetDescriptionDialogFragment setDescriptionDialogFragment = new SetDescriptionDialogFragment();
            setDescriptionDialogFragment.setTriggeredView(view);
            setDescriptionDialogFragment.setTriggeredFragment(((ComposeOrderViewModel)bistroViewModel).getCurrentDisplayMenuFragment());
            Bundle extras = new Bundle();
            extras.putSerializable("bundle_item_set", bean);
            showDialogFragment(setDescriptionDialogFragment, extras);
        }
    }


    public void itemClickSelect(AbstractBean bean, MealSize mealSize, View v) {
        ((ComposeOrderViewModel)bistroViewModel).setCurrentDisplayMenuFragment(getSupportFragmentManager().findFragmentById(R.id.layout_display_menu_container));
        if (bean instanceof Item) {
            Item item = ((Item) bean);
            if (item.isPizza()) {
                openPizzaModule(item);
            } else {
                // Inactive sizes are ignored. With more than one active size, time items take
                // their first time size, and other items use the given mealSize or open the size
                // picker. With exactly one active size it is used directly, and with none nothing
                // is added.
                int activeItemSizes = 0;
                Collection<MealSize> sizes = item.getSizes();
                for (MealSize size : sizes) {
                    if (size.isActive()) {
                        activeItemSizes++;
                    }
                }
                if (activeItemSizes > 1) {
                    if (item.isTimeItem()) {
                        onItemSizeSelected(item, item.getFirstTimeMealSize());
                    } else {
                        if (mealSize == null) {
                            // The size picker opens only if one is not already shown.
                            // showNowAllowingStateLoss commits it synchronously, so a fast second
                            // tap finds it by tag.
                            if (getSupportFragmentManager().findFragmentByTag(ItemSizeDialogFragment.class.getSimpleName()) == null) {
                                setBistroDialogFragment(new ItemSizeDialogFragment());
                                ((ItemSizeDialogFragment) getBistroDialogFragment()).setTriggeredView(v);
                                Bundle extras = new Bundle();
                                extras.putSerializable("bundle_main_activity_item", bean);
                                getBistroDialogFragment().setArguments(extras);
                                getBistroDialogFragment().showNowAllowingStateLoss(getSupportFragmentManager(), ItemSizeDialogFragment.class.getSimpleName());
                            }
                        } else {
                            onItemSizeSelected(item, mealSize);
                        }
                    }
                } else if (activeItemSizes == 1) {
                    for (MealSize size : sizes) {
                        if (size.isActive()) {
                            onItemSizeSelected(item, size);
                        }
                    }
                }
                if (((ComposeOrderViewModel)bistroViewModel).getCurrentDisplayMenuFragment() instanceof DisplayMenuCategoriesFragment) {
                    ((DisplayMenuCategoriesFragment) ((ComposeOrderViewModel)bistroViewModel).getCurrentDisplayMenuFragment()).refresh();
                }
            }
        } else {
            // A set click picks the first active meal size of this set. The query is filtered by
            // the current menu when one can be read, and falls back to any menu if reading it
            // throws.
            StringBuilder where = new StringBuilder();
            where.append("item_set_id").append("='").append(bean.getId()).append("'");
            where.append(" AND ").append("active").append("=1");
            try {
                UUID menuId = getApp().getCurrentMenu().getId();
                where.append(" AND ").append("menu_id").append("='").append(menuId).append("'");
            } catch (Exception e) {
                Log.e(TAG, "error retrieving menu", e);
            }
            MealSize mealSize1 = MealSizeTableWelroRia.getFirst(where.toString(), null);
            // This throws if no active meal size matches, so a set with none cannot be ordered.
            Objects.requireNonNull(mealSize1);
            // When a number is present, a code-assign request for the set runs behind a progress
            // layout instead of opening the set creator.
            if (getNumber() != null) {
                mealSize1.getItemSet().refresh();
                setCodeAssignRequestTask(new CodeAssignRequestTask((CodeAssign) bean, getNumber(), getApp()));
                showProgressLayout(null);
                getCodeAssignRequestTask().subscribe(this);
                if (getInfoView() != null) {
                    runOnUiThread(this::removeInfoView);
                }
            } else if (PBActivityUtils.openSetCreator(mealSize1, this)) {
                setOrderItemQuantity(1.0);
                runOnUiThread(this::refreshQuantityButton);
            }
        }
    }

    public final void openClientsPopup(final int currentPrinterAction, OrderClient.OrderClientType orderClientType) {
        // The order is flagged as reminded before the popup opens, so this reminder has been
        // triggered regardless of how the popup ends.
        getCurrentOrder().setTargetReminded(true);
        // Printer action 2 uses request code 9521 and every other action uses 9520.
        // onOpenClientsResult receives that code together with the result.
        int request = currentPrinterAction == 2 ? 9521 : 9520;
        Intent intent = new Intent(this, ClientsPopupActivity.class);
        // The recipient type opens tab 1 and catering opens tab 4. Any other type passes no tab
        // extra.
        if (orderClientType == OrderClient.OrderClientType.recipient) {
            intent.putExtra("bundle_tab", 1);
        } else if (orderClientType == OrderClient.OrderClientType.catering) {
            intent.putExtra("bundle_tab", 4);
        }
        prepareCurrentOrderToPass(intent);
        intent.putExtra("bundle_activity", ComposeOrderActivity.class.getSimpleName());
        intent.setAction("action_activity_clients");
        openActivityForResult(intent, ClientsPopupActivity.class, intent1 -> onOpenClientsResult(request, intent1));
    }
}
