package org.velterix.galmelor.activities.orderactivities.terminal;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.helpers.CopyCardConfirmationPrintedEvent;
import com.galmelor.poslib.interfaces.CodeAssign;
import com.galmelor.poslib.interfaces.OnConnectionChangeState;
import com.galmelor.poslib.interfaces.OnNotificationChangeState;
import com.galmelor.poslib.interfaces.OnUserChangeListener;
import com.galmelor.poslib.tasks.LoadUsersTask;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.views.CircularImageView;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.ComposeOrderViewModel;
import org.velterix.galmelor.enums.RecommendationSource;
import org.velterix.galmelor.fragments.dialogs.CardConfirmationCopyDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.fragments.terminal.UpmenuAddIngredientsDialogFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.AbstractDisplayMenuFragment;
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
import org.velterix.galmelor.tasks.GetSafeFullOrderTask;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardAddPointsAsyncTask;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardRevertPaymentAsyncTask;
import org.velterix.galmelor.tasks.orders.GetOpenOrdersCountTask;
import org.velterix.galmelor.utils.PBActivityUtils;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.generated.DisabledModuleTableWelroRia;

public class ComposeOrderActivity extends BaseOrderActivity implements OnMenuItemSelectedListener,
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
                                                                       CustomizeOrderItemIngredientsTask.OnGetOrderItemIngredientsTaskListener,
                                                                       OnBackFromTableRemindDialogFragment,
                                                                       OnRefundNoteAdded, OnLoadUserAlertsListener,
                                                                       OnNotificationChangeState,
                                                                       OnCodeAssignListener,
                                                                       OnKitchenSendListener,
                                                                       CustomizeOrderItemIngredientsTask.OnGetUpMenuCartItemIngredientsTaskListener,
                                                                       EmenuAddIngredientsListener,
                                                                       CheckTimeItemInterface,
                                                                       OnGuestNumberListener,
                                                                       OnRemoveOrderListener,
                                                                       OnMemberWeightAssigned,
                                                                       OnRemoveOrderItemListener {
  @BindView(R.id.menu_mode_selector)
  ImageButton refundableDepositButton;
  @BindView(R.id.edit_menu_filter)
  EditText filterText;
  @BindView(R.id.item_serve_order)
  Button buttonItemServeOrder;
  @BindView(R.id.item_quantity)
  Button buttonItemQuantity;
  @BindView(R.id.item_guest_no)
  Button buttonItemGuestNo;
  @BindView(R.id.user_cashier_text)
  TextView userText;
  @BindView(R.id.user_cashier_image)
  CircularImageView cashierImage;
  @BindView(R.id.user_id)
  View loggedUsersButton;
  @BindView(R.id.button_chat)
  ImageButton chatButton;
  public boolean busy = false;
  public boolean showOccupiedTables = false;
  public LoyaltyCardAddPointsAsyncTask loyaltyCardAddPointsTask;
  public LoyaltyCardRevertPaymentAsyncTask loyaltyCardRevertPaymentTask;

  @Override
  public void onSetDiscount() {
  }

  @Override
  public void reloadContent(String action, Order order) {
    if (action != null) {
      switch (action) {
      case "action_activity_remove_order_from_orders":
        if (((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment() != null) {
          ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment()
              .hideNote(true);
          ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment()
              .hideCollective(true);
          ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment()
              .hideOrderPager(true);
        }
        break;
      case "action_activity_previous_orders":
      case "action_sync_service_new_held_order":
      case "action_sync_device_new_held_order":
        if (getCurrentOrder() != null) {
          // Only a rejected order that is the one being edited gets reset. Other held or synced
          // orders just refresh the open-order count.
          if (getCurrentOrder()
              .equals(order)) {
            if (getCurrentOrder()
                .getStatus()
              .equals(Status.rejected)) {
              // Resets the item defaults to served order 1, quantity 1 and guest 1, and shows them
              // on the buttons before the order is dropped from the open orders and replaced.
              setOrderItemServedOrder(1);
              setOrderItemQuantity(1D);
              setOrderItemGuestNo(1);
              // The "0.##" pattern drops trailing zeros, so a quantity of 1.0 shows as "1" and 2.5
              // shows as "2.5".
              buttonItemQuantity.setText(new DecimalFormat("0.##").format(getOrderItemQuantity()));
              buttonItemServeOrder.setText(String.format(Locale.getDefault(), "%d", getOrderItemServedOrder()));
              buttonItemGuestNo.setText(String.format(Locale.getDefault(), "%d", getOrderItemGuestNo()));
              removeOrderFromOpenOrders(getCurrentOrder(), false);
              updateOrder(true);
            }
          }
        }
        refreshOpenOrderSize();
        break;
      case "action_sync_device_remove_order":
      case "action_sync_service_remove_order":
        refreshOpenOrderSize();
        break;
      case "action_sync_service_users":
        new LoadUsersTask(this, getApp().getTerminalShortId()).start();
        break;
      case "action_disabled_module":
        showOccupiedTables = PBLPreferencesUtils.isShowOccupiedTables();
        // Reloads every disabled module without paging (0, 0). They are only applied when a
        // location is set, so with no location the module check is skipped.
        List<DisabledModule> disabledModules = DisabledModuleTableWelroRia.getAll(null, 0, 0);
        if (getApp().getCurrentLocation() != null) {
          getApp().getCurrentLocation()
              .setDisabledModules(disabledModules);
          checkModules();
        }
        break;
      case "action_reload_categories_and_items":
        Log.i("RELOAD categories", "reload");
        if (((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment() != null) {
          ((AbstractDisplayMenuFragment) ((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment()).reloadFragmentContent();
        }
        break;
      case "action_update_order":
        // This switch branch dereferences the details fragment without a null check, so it must
        // exist whenever this action is delivered.
        updateOrder(false);
        ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment()
            .scrollToBottom();
        break;
      case "action_hold_order":
        // Holding an order replaces it with a new empty one before the view refreshes.
        startNewOrder();
        updateOrder(false);
        break;
      case "action_reload_open_orders":
        refreshOpenOrderSize();
        compareProgressStatus(getCurrentOrder(), order);
        break;
      case "action_reload_avatar":
        if (((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment() != null
            && ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment()
            .isAdded()) {
          ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment()
              .showLogo();
        }
        break;
      }
    }
    // Every call refreshes the order at the end, even for a null or unknown action.
    updateOrder(true);
  }

  /**
   * In landscape, widens the filter field and hides the item buttons while a filter is typed.
   */
  public final void adjustLandscapeLayout() {
    // Layout changes apply only in landscape. In portrait the buttons and the filter width stay as
    // they are.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      if (filterText.getText()
          .length() > 0) {
        buttonItemGuestNo.setVisibility(View.GONE);
        buttonItemQuantity.setVisibility(View.GONE);
        buttonItemServeOrder.setVisibility(View.GONE);
        refundableDepositButton.setVisibility(View.GONE);
        // While a filter is typed the field grows to 300dp and the item buttons are hidden to make
        // room for it.
        ViewGroup.LayoutParams layoutParams = filterText.getLayoutParams();
        layoutParams.width = PBLDisplayUtils.convertDpToPixel(300.0F,
          this);
        filterText.setLayoutParams(layoutParams);
      } else {
        // Clearing the filter shows only the quantity button directly. The other buttons are
        // restored through the module check, so disabled modules stay hidden.
        buttonItemQuantity.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = filterText.getLayoutParams();
        layoutParams.width = PBLDisplayUtils.convertDpToPixel(150.0F,
          this);
        filterText.setLayoutParams(layoutParams);
        checkModules();
      }
    }
  }

  @Override
  public void remindTablesFromHold(Intent extras) {
    if (extras != null) {
      applyOpenTablesIntent(extras);
      if (!"action_activity_previous_orders".equals(extras.getAction())) {
        onHoldOrder();
      }
    }
  }

  @Override
  public void remindTablesFromPay(Intent extras) {
    if (extras != null) {
      applyOpenTablesIntent(extras);
      if (!"action_activity_previous_orders".equals(extras.getAction())) {
        onPayOrder();
      }
    }
  }

  @Override
  public void disapprove() {

  }

  public final void updateButtonBackgrounds() {
    // The first visible button gets the middle background when a trial printer occupies the left
    // position, and the left background otherwise. The chat button is that first button only when
    // the communicator module is enabled.
    if (PBLPrinterUtils.isTrialPrinterPresent(getApp())) {
      if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.communicator,
        getApp().getCurrentLocation())) {
        chatButton.setBackgroundResource(R.drawable.button_customizable_middle);
      } else {
        findViewById(R.id.activity_button_container_0).setBackgroundResource(R.drawable.button_customizable_middle);
      }
    } else {
      if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.communicator,
        getApp().getCurrentLocation())) {
        chatButton.setBackgroundResource(R.drawable.button_customizable_left);
      } else {
        findViewById(R.id.activity_button_container_0).setBackgroundResource(R.drawable.button_customizable_left);
      }
    }
  }

  @Override
  public void setLoyaltyCardAddPointsAsyncTask(LoyaltyCardAddPointsAsyncTask loyaltyCardAddPointsTask) {
    this.loyaltyCardAddPointsTask = loyaltyCardAddPointsTask;
  }

  @Override
  public void setLoyaltyCardRevertPaymentAsyncTask(LoyaltyCardRevertPaymentAsyncTask loyaltyCardRevertPaymentTask) {
    this.loyaltyCardRevertPaymentTask = loyaltyCardRevertPaymentTask;
  }

  public void setOpenOrderButtonBlue() {
    // The update is posted to the handler so it runs on that handler's thread and can be called
    // from background callbacks.
    getHandler().post(this::updatePreviousOrdersButtonBackground);
  }

  public void setOpenOrderButtonRed() {
    getHandler().post(this::updatePreviousOrdersButtonBackgroundRed);
  }

  @Override
  public boolean isTerminal() {
    return true;
  }

  @Override
  public void finishWithoutSetGuestNumber() {
  }

  // Refresh is deferred while the pay popup is active and happens once it closes.
  public void setPayPopupActive(boolean bool) {
    this.busy = bool;
    if (!busy) {
      refresh();
    }
  }

  @Override
  public void startServices() {
    super.startServices();
    List<Printer> printers = PBLPrinterUtils.retrieveSelectedPrinters(getApp());
    // Only printers marked as selected get an add-printer intent.
    for (Printer printer : printers) {
      if (printer.isSelected()) {
        PBLPrinterUtils.sendAddPrinterIntent(getApp(), printer);
      }
    }
  }

  public final void requestSafeFullOrder(Intent callerIntent, Order passedOrder) {
    boolean fullOrder = callerIntent.getBooleanExtra("bundle_full_order",
      false);
    // A lightweight order fetches its full version at most once at a time. A new task starts only
    // when no task exists or the previous one has finished. A full order is passed straight to the
    // callback.
    if (!fullOrder && (getGetSafeFullOrderTask() == null || getGetSafeFullOrderTask()
        .isFinished())) {
      showLoadingDialog(null);
      setGetSafeFullOrderTask(new GetSafeFullOrderTask(passedOrder, getApp(), null));
      getGetSafeFullOrderTask().subscribe(this);
    } else if (fullOrder) {
      onGetSafeFullOrder(passedOrder, null);
    }
  }

  public final void handleRemoveOrderConfirmed(Intent callerIntent) {
    if (callerIntent != null) {
      User user = (User) callerIntent.getSerializableExtra("user");
      if (user != null) {
        onRemoveOrderConfirmed(user);
      }
    }
  }

  @Override
  public void takeoverOrder(Intent data) {
    if (data == null) {
      return;
    }
    // The order is looked up by the id passed in the intent and may be null if nothing is
    // registered under that id.
    Order order = getApp().getPassableOrder(data.getStringExtra("bundle_order_id"));
    onTakeoverOrder(order);
  }

  public final void handleOrderIntent(Intent callerIntent) {
    if (callerIntent == null) {
      return;
    }

    // Orders opened from reports are handled as previous orders. Every other intent loads the
    // passed order, and a new order is started when none results.
    if ("action_activity_open_orders_from_reports".equals(callerIntent.getAction())) {
      handlePrevOrders(callerIntent);
    } else {
      Intent extras = callerIntent;
      handlePassedOrder(extras);
      if (getCurrentOrder() == null) {
        startNewOrder();
      }
      updateOrder(true);

      updateButtonBackgrounds();
      checkModules();
      refreshOpenOrderSize();
    }
  }

  public final void removeRefundNote(Intent data) {
    if (getCurrentOrder() == null) {
      return;
    }

    // Only the refund note is removed. The data argument is not read.
    Note refundNote = getCurrentOrder().getRefundNote();
    if (refundNote != null) {
      getCurrentOrder().removeNote(refundNote);
    }
  }

  @Override
  public void updateCashier(User cashier) {
    super.updateCashier(cashier);
    updateCashierButton();
  }

  public void updateCashierButton() {
    User user = getApp().getCurrentCashier();
    // With no cashier, the button is deselected and shows the no-cashier message instead of an
    // avatar.
    if (user == null) {
      loggedUsersButton.setSelected(false);
      cashierImage.setVisibility(View.GONE);
      userText.setText(getString(R.string.bistro_toast_no_cashier));
    } else {
      PBLDisplayUtils.displayImage(user.getImageMediumPath(), cashierImage, ImageType.USER, getApp());
      userText.setText(getApp().getCurrentCashier()
          .getFullNameOrEmail());
      cashierImage.setVisibility(View.VISIBLE);
      loggedUsersButton.setSelected(true);
    }
  }

  @Override
  public void updateFilterText(String filter) {
    filterText.setText(filter);
  }

  @Override
  public void updateOrder(boolean animation) {
    AbstractBean localCurrentCashier = getCurrentCashier();
    // Abandons the current order and starts a fresh one when it is no longer open, or when it
    // belongs to another cashier and is neither collective nor a persisted collective. The
    // recursive call then passes this check, since the new order has no other owner.
    if ((getCurrentOrder() != null) && ((getCurrentOrder().getStatus() != Status.open) ||
      ((getCurrentOrder()
          .getUser() != null) && (localCurrentCashier != null) && !getCurrentOrder()
          .isCollective() && !localCurrentCashier.equals(getCurrentOrder()
              .getUser()) && !getCurrentOrder()
          .isPersistedCollective()))) {
      startNewOrder();
      updateOrder(false);
    }

    // The base update runs only after the order has been swapped, so every fragment below reloads
    // from the order that will actually stay on screen.
    super.updateOrder(animation);
    // Both fragments must be present before any of them is touched, because the summary reads the
    // same order the details fragment has just reloaded.
    if (((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment() != null
        && ((ComposeOrderViewModel) bistroViewModel).getOrderSummaryFragment() != null) {
      ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment()
          .reloadOrder(getCurrentOrder());
      ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment()
          .changeNote(getCurrentOrder());
      ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment()
          .changeCollective(getCurrentOrder());
      ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment()
          .changeOrderClient(getCurrentOrder());
      ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment()
          .changePager(getCurrentOrder());
      ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment()
          .changeOrderRecipient(getCurrentOrder());
      ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment()
          .changeOrderPredictedTime(getCurrentOrder());
      ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment()
          .updateOrderDetails();
      ((ComposeOrderViewModel) bistroViewModel).getOrderSummaryFragment()
          .updateOrderSummary(getCurrentOrder());
      ((ComposeOrderViewModel) bistroViewModel).getOrderSummaryFragment()
          .refreshButtonState();
    }
  }

  // Forwards to the registered compose activity instance, which may differ from this one.
  public final void dispatchSafeFullOrder(Intent intent,
    Order passedOrder) {
    // The activity is taken from the app registry, so calls reach the live instance. Nothing
    // happens when none is registered.
    BistroActivity activity = getApp().getBistroActivity(ComposeOrderActivity.class);
    if (activity instanceof ComposeOrderActivity) {
      ((ComposeOrderActivity) activity).requestSafeFullOrder(intent,
        passedOrder);
    }
  }

  public final void dispatchOrderIntent(Intent intent) {
    BistroActivity activity = getApp().getBistroActivity(ComposeOrderActivity.class);
    if (activity instanceof ComposeOrderActivity) {
      ((ComposeOrderActivity) activity).handleOrderIntent(intent);
    }
  }

  public final void dispatchSecondaryIntent(Intent intent) {
    BistroActivity activity = getApp().getBistroActivity(ComposeOrderActivity.class);
    if (activity instanceof ComposeOrderActivity) {
      ((ComposeOrderActivity) activity).startOrderFromIntent(intent);
    }
  }

  @Override
  public ComposeOrderViewModel getViewModel() {
    // ViewModelProvider returns the same instance for this activity on each call, so repeated
    // calls share state.
    return new ViewModelProvider(this).get(ComposeOrderViewModel.class);
  }

  @Override
  public void onMenuItemSelected(AbstractBean bean, MealSize mealSize, View imageView) {
    if (bean != null) {
      // The flag marks the activity busy only for the duration of the synchronous item selection.
      busy = true;
      itemClickSelect(bean, mealSize, imageView);
      busy = false;
    }
  }

  @Override
  public void onMenuItemSelected(AbstractBean bean, MealSize mealSize, double quantity) {
    if (bean != null) {
      // The given quantity applies to this one selection and is then reset to 1 for the next item.
      setOrderItemQuantity(quantity);
      itemClickSelect(bean, mealSize, null);
      setOrderItemQuantity(1D);
    }
  }

  @Override
  public void onMenuItemSelected(AbstractBean bean) {
    // Treated like a click without a size or image view.
    onMenuItemSelected(bean, null, null);
  }

  // The event is sticky, so a print that finished while the activity was not subscribed still
  // closes the dialog. Removing it afterwards stops the same dismissal from being delivered again.
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void handleEvent(CopyCardConfirmationPrintedEvent event) {
    CardConfirmationCopyDialogFragment dialogFragment =
      (CardConfirmationCopyDialogFragment) getSupportFragmentManager().findFragmentByTag(CardConfirmationCopyDialogFragment.class.getSimpleName());
    if (dialogFragment != null) {
      // Allows state loss because the event may arrive after the activity state was saved.
      dialogFragment.dismissAllowingStateLoss();
    }
    EventBus.getDefault().removeStickyEvent(event);
  }

  @Override
  public void onMenuItemLongClick(AbstractBean bean, View imageView) {
    if (bean != null) {
      itemClickLongSelect(bean, imageView);
    }
  }

  @Override
  public void addItemToOrder(OrderItem orderItem) {
    if (((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment() != null) {
      ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment()
          .addItemToOrder(orderItem);
    }
  }

  public void openPizzaModule(OrderItem orderItem) {
    // Collective orders cannot be customized in the pizza module, so a toast is shown instead.
    if (getCurrentOrder() != null && getCurrentOrder().isCollective()) {
      showToast(R.string.takeover_group_order_error_info, 2);
    } else {
      Intent intent = new Intent(this, PizzaActivity.class);
      prepareBeanToPass(intent, orderItem, "bundle_order_item_id",
        PBLCommunicationUtils.getPassOrderItemKey(orderItem.getId()));
      intent.putExtra("bundle_recommendation", RecommendationSource.autoRecommendation);
      prepareCurrentOrderToPass(intent);
      openActivityForResult(intent, PizzaActivity.class, this::handlePizza);
    }
  }

  @Override
  public void onGroupsLoaded(CartItem mCartItem, HashMap<IngredientGroupsItem, List<Ingredient>> ingredients) {
    // Acts only while up-menu items are queued and the activity is still alive, since a window or
    // dialog cannot be shown on a finishing activity.
    if (getUpMenuIds() != null && !getUpMenuIds().isEmpty()) {
      if (!isDestroyed() && !isFinishing()) {
        if (getUpMenuView() != null) {
          WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
          WindowManager.LayoutParams windowsParams = PBDisplayUtils.getInfoButtonLayout(false);

          // The overlay view is re-added with this window's token so it stays attached above the
          // current window.
          windowsParams.token = getWindow().getDecorView()
              .getRootView()
              .getWindowToken();
          windowManager.removeView(getUpMenuView());
          windowManager.addView(getUpMenuView(), windowsParams);
        }

        boolean shouldShow = !ingredients.isEmpty();
        if (shouldShow) {
          UpmenuAddIngredientsDialogFragment fragment =
            UpmenuAddIngredientsDialogFragment.newInstance(this, mCartItem, ingredients);
          fragment.showAllowingStateLoss(getSupportFragmentManager(),
            UpmenuAddIngredientsDialogFragment.class.getSimpleName());
        } else {
          // With no ingredient groups, the cart item's stored ingredients are deleted and
          // processing moves on to the next up-menu item.
          WelroRiaDatabaseHelper.getDB()
              .delete("cart_items_ingredients",
                "cart_item_id=?", new String[] {mCartItem.getId()
                    .toString()});
          PBActivityUtils.handleNextUpMenuItem(this);
          showToast(R.string.upmenu_error_ingredient, 2);
        }
      }
    }
  }

  @Override
  public void onDeactivated(CodeAssign codeAssign) {

  }
}
