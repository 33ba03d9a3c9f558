/*
 * Runs the terminal screen where an order is composed: a menu fragment picked from preferences,
 * order details and summary fragments kept in a ComposeOrderViewModel, and buttons for hold, pay,
 * previous orders and the per-item quantity, guest and serving order. Selections from the filter
 * field or the menu flow through itemClickSelect and onItemSizeSelected into addItemToOrder, then
 * on to ingredient, recommendation, set or price screens whose results come back through handlers
 * such as createSet, pizza and openPayment. The current order, the item parameters and the busy
 * flag are shared by all of these paths. Receivers and the EventBus subscription set up in
 * onCreate are released in onDestroy.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.androidadvance.topsnackbar.TSnackbar;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.calc.PromoDiscountVerifier;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.RefundSettings;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.enums.ConnectionState;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.NotificationState;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.PredictionType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.ScannedBarcodeType;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.exceptions.NegativeOrderValueException;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.helpers.CopyCardConfirmationEvent;
import com.galmelor.poslib.helpers.CopyCardConfirmationPrintedEvent;
import com.galmelor.poslib.helpers.InfoEvent;
import com.galmelor.poslib.helpers.ItemWithSizeObject;
import com.galmelor.poslib.helpers.ScannedBarcodeTypeContainer;
import com.galmelor.poslib.interfaces.CodeAssign;
import com.galmelor.poslib.interfaces.OnConnectionChangeState;
import com.galmelor.poslib.interfaces.OnNotificationChangeState;
import com.galmelor.poslib.interfaces.OnUserChangeListener;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.sync.SyncDevicesUtils;
import com.galmelor.poslib.tasks.GetOpenOrdersTask;
import com.galmelor.poslib.tasks.LoadUsersTask;
import com.galmelor.poslib.tasks.RunnableHolder;
import com.galmelor.poslib.tasks.ScanBarcodeContainer;
import com.galmelor.poslib.tasks.reports.CashReportDriverStartAsync;
import com.galmelor.poslib.tasks.reports.CashReportStartAsync;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbGetOrder;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentSettings;
import com.galmelor.poslib.views.CircularImageView;
import com.google.common.collect.Lists;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.CustomizableButtonHandler;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.activities.viewmodels.BistroViewModel;
import org.velterix.galmelor.activities.viewmodels.ComposeOrderViewModel;
import org.velterix.galmelor.adapters.itemmenu.ItemsWithSizesAdapter;
import org.velterix.galmelor.enums.ButtonType;
import org.velterix.galmelor.enums.RecommendationSource;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.fragments.dialogs.CardConfirmationCopyDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ClientCallDialogFragment;
import org.velterix.galmelor.fragments.dialogs.CodeAssignDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ItemDescriptionDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ItemSizeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.KitchenSendAskDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PayTerminalDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RefundDialogFragment;
import org.velterix.galmelor.fragments.dialogs.SetDescriptionDialogFragment;
import org.velterix.galmelor.fragments.dialogs.SetItemPriceDialogFragment;
import org.velterix.galmelor.fragments.dialogs.TableRemindDialogFragment;
import org.velterix.galmelor.fragments.terminal.OrderDetailsFragment;
import org.velterix.galmelor.fragments.terminal.OrderSummaryFragment;
import org.velterix.galmelor.fragments.terminal.UpmenuAddIngredientsDialogFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.AbstractDisplayMenuFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.DisplayMenuAlphabeticallyFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.DisplayMenuItemsFromCategoriesFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.DisplayMenuItemsWithSizesFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.DisplayMenuTilesAndTextFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.DisplayMenuTilesFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment.AbstractDisplayMenuCategoriesFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment.DisplayMenuBigCategoriesFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment.DisplayMenuCategoriesFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment.DisplayMenuCategoriesToItemsFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment.DisplayMenuImageCategoriesAndItemsFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment.DisplayMenuSmallCategoriesFragment;
import org.velterix.galmelor.gestures.SettingsGestureListener;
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
import org.velterix.galmelor.tasks.CodeAssignRequestTask;
import org.velterix.galmelor.tasks.CustomizeOrderItemIngredientsTask;
import org.velterix.galmelor.tasks.GetSafeFullOrderTask;
import org.velterix.galmelor.tasks.chat.LoadUserAlertsTask;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardAddPointsAsyncTask;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardRevertPaymentAsyncTask;
import org.velterix.galmelor.tasks.orders.GetOpenOrdersCountTask;
import org.velterix.galmelor.utils.PBActivityUtils;
import org.velterix.galmelor.utils.PBDbUtils;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBKDSUtils;
import org.velterix.galmelor.utils.PBStringUtils;
import org.velterix.galmelor.utils.PBUtils;
import org.velterix.galmelor.views.ItemParameterNavigationPopupWindow;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.CartItemIngredientTableWelroRia;
import org.welroria.generated.ClientTableWelroRia;
import org.welroria.generated.DisabledModuleTableWelroRia;
import org.welroria.generated.ItemSetTableWelroRia;
import org.welroria.generated.ItemTableWelroRia;
import org.welroria.generated.MealSizeTableWelroRia;
import org.welroria.generated.UserRolesTableWelroRia;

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
    // Log tag for errors in this class; the add-item timing log and the kitchen-type failure log
    // use their own literal tag instead.
    public static final String TAG = ComposeOrderActivity.class.getSimpleName();
    @BindView(R.id.button_previous_orders) Button previousOrdersButton;
    @BindView(R.id.button_hold) Button holdButton;
    @BindView(R.id.button_printer) ImageButton printerButton;
    @BindView(R.id.button_chat) ImageButton chatButton;
    @BindView(R.id.button_occupied_tables) ImageButton occupiedTablesButton;
    // Bound to the menu_mode_selector id but used as the refundable-deposit button: onCreate wires
    // its click to openRefundableDeposit, and checkModules shows it only while the
    // refundable_deposits module is enabled for the current location.
    @BindView(R.id.menu_mode_selector) ImageButton refundableDepositButton;
    @BindView(R.id.button_pay) Button payButton;
    @BindView(R.id.edit_menu_filter) EditText filterText;
    @BindView(R.id.compose_order_container) View mainView;
    @BindView(R.id.user_cashier_image) CircularImageView cashierImage;
    @BindView(R.id.user_cashier_text) TextView userText;
    // Its selected state mirrors whether a cashier is logged in; updateCashierButton toggles it,
    // and a click on it (the user_id case in buttonsComposeOrder) opens the users popup.
    @BindView(R.id.user_id) View loggedUsersButton;
    // The three parameter buttons show the base class values for guest number, quantity and
    // serving order; a tap increments the value in buttonsComposeOrder, and a long tap opens the
    // parameter popup through handleViewClick.
    @BindView(R.id.item_guest_no) Button buttonItemGuestNo;
    @BindView(R.id.item_quantity) Button buttonItemQuantity;
    @BindView(R.id.item_serve_order) Button buttonItemServeOrder;
    // Shared long-click handler for hold, previous orders and the three parameter buttons; it
    // delegates to handleViewClick, which returns false, so the long press is not reported as
    // consumed.
    public final View.OnLongClickListener buttonLongClickListener;
    // Attached to the filter field in onCreate; pressing done adds the first matching menu entry
    // to the order.
    public final TextView.OnEditorActionListener filterEditorActionListener;
    // Attached to the filter field in onCreate; it turns each edit into a menu filter for the
    // current display fragment.
    public final TextWatcher filterTextWatcher;
    // Created by loadUserNotifications only when a cashier is logged in, and unsubscribed in
    // onDestroy so its result cannot reach a destroyed activity.
    public LoadUserAlertsTask loadUserAlertsTask;

    /** Task fetching the count of opened orders */
    public GetOpenOrdersCountTask         openOrdersCountTask;

    // Menu size preference last applied to the menu; onResume compares it with the stored
    // preference and rebuilds the display fragment when they differ. The 1.0 default matches the
    // fallback passed to getMenuSize.
    public double                         menuSize     = 1.0;
    // The two loyalty-card tasks are handed in through the setter overrides near the end of the
    // class and kept only so onDestroy can unsubscribe them.
    public LoyaltyCardAddPointsAsyncTask loyaltyCardAddPointsTask;
    public LoyaltyCardRevertPaymentAsyncTask loyaltyCardRevertPaymentTask;
    // Container of the connection button, set through setButtonContainer in onCreate;
    // showConnectionIcon looks up its custom_icon image, and onChangeState skips updates while
    // this is still null.
    public ViewGroup buttonContainer;
    // At most one visible popup at a time: showItemParameterPopup only creates a new one when none
    // is visible, and taps on a parameter button update the visible one instead of opening
    // another.
    public ItemParameterNavigationPopupWindow itemParameterPopup = null;

    /** Set to true while item data is being loaded */
    public boolean                        busy         = false;

    /** Selects the background of the previous orders button when the tables module is enabled */
    public boolean                        showOccupiedTables = false;
    public double quantity = 1.0;
    // Attached to every customizable button container by setupButtonGroup; onCreate sets it to a
    // listener that returns false, so long presses on those containers are not consumed.
    public View.OnLongClickListener longClickListener;
    // Assigned in onCreate before the three button groups are set up; setupButtonGroup attaches
    // whatever value this holds at that moment, so a call before the assignment would attach null.
    public View.OnClickListener customizableButtonClickListener;

    // Builds the listener fields; their bodies read filterText and the view model only when they
    // fire, which happens after onCreate has bound the views and attached the listeners.
    public ComposeOrderActivity() {
        // A long click passes the pressed view to handleViewClick, which picks the action by view
        // id.
        buttonLongClickListener = this::handleViewClick;
        // On "done" in the filter field, adds the first matching menu entry to the order
        filterEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Acts only on the IME done action with non-empty text; the final return false
                // leaves the default IME handling of the done key in place.
                if (actionId == EditorInfo.IME_ACTION_DONE && !TextUtils.isEmpty(filterText.getText())) {
                    // The current display fragment is cast to AbstractDisplayMenuFragment, so
                    // every menu display fragment must extend it; the first row of its adapter is
                    // taken as the best match for the typed text.
                    BaseAdapter itemsAdapter = ((AbstractDisplayMenuFragment) ((ComposeOrderViewModel) viewModelForEditorAction(ComposeOrderActivity.this))
                            .getCurrentDisplayMenuFragment()).getItemsAdapter();
                    if (itemsAdapter != null && !itemsAdapter.isEmpty()) {
                        UUID uuid;
                        // Cursor adapters give the id of row 0, the sizes adapter gives the item
                        // inside its first ItemWithSizeObject, and any other adapter type yields
                        // no id, so nothing is added.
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
                            // The id may belong to an item or to an item set, so the item table is
                            // tried first and the set table only when no item matches.
                            Item item = ItemTableWelroRia.getFull(uuid);
                            if (item != null) {
                                // Loads active sizes of this item whose supplier code or barcode
                                // contains the typed text. Placeholders: 1 item_id, 2 the uuid, 3
                                // supplier_code, 4 barcode, 5 the escaped filter wrapped in
                                // percent signs, 6 active; typing 59 gives the pattern %59%.
                                List<MealSize> sizes = MealSizeTableWelroRia.get(String.format("%1$s ='%2$s' AND %6$s=1 AND (%3$s LIKE '%5$s' OR %4$s LIKE '%5$s' ESCAPE '$')",
                                        "item_id", uuid, "supplier_code", "barcode",
                                        "%" + PBStringUtils.escapeFilterString(filterText.getText().toString()) + "%", "active"),
                                        null, 0, 0);
                                // The item's own sizes are reloaded with the menu rules (active
                                // and not hidden on the menu), which can differ from the barcode
                                // matches found above.
                                item.setSizes(PBLDbGetOrder.getMealSizes("active=1 AND hide_on_menu=0 AND item_id = '"
                                        + item.getId() + "'"));
                                // Size choice: the sizes view already knows the size of its first
                                // row; otherwise exactly one barcode or supplier-code match
                                // decides the size; otherwise onMenuItemSelected runs the normal
                                // size selection. Each branch clears the filter afterwards so the
                                // next entry starts fresh.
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
                                    // Sets load all their meal sizes by set id, without the active
                                    // filter used for items, then go through the normal selection
                                    // path.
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
                // A call with start, before and count all zero changes nothing, for example
                // setting an already empty field to empty text, so it is ignored.
                if (count == 0 && before == 0 && start == 0) {
                    return;
                }
                // For the two category-list displays, the checked category is cleared and the
                // loader restarted with false, so the list reflects the new text rather than the
                // earlier category choice.
                if (((ComposeOrderViewModel) viewModelForCategoryCheck(ComposeOrderActivity.this)).getCurrentDisplayMenuFragment() instanceof DisplayMenuCategoriesFragment || ((ComposeOrderViewModel) viewModelForSmallCategoryCheck(ComposeOrderActivity.this)).getCurrentDisplayMenuFragment() instanceof DisplayMenuSmallCategoriesFragment) {
                    ((AbstractDisplayMenuCategoriesFragment) ((ComposeOrderViewModel) viewModelForClearChoices(ComposeOrderActivity.this)).getCurrentDisplayMenuFragment()).getCategoriesList().clearChoices();
                    ((AbstractDisplayMenuCategoriesFragment) ((ComposeOrderViewModel) viewModelForRestartLoader(ComposeOrderActivity.this)).getCurrentDisplayMenuFragment()).restartLoader(false);
                }
                // Only fragments implementing OnMenuFilterListener receive the filter; selected
                // categories reset to -1 first, and the menu filter is stored before the fragment
                // is told.
                if (((ComposeOrderViewModel) viewModelForFilterCheck(ComposeOrderActivity.this)).getCurrentDisplayMenuFragment() instanceof OnMenuFilterListener) {
                    setSelectedCategories(-1);
                    String newFilter = s.toString();
                    // Whitespace-only text becomes null, so typing two spaces clears the filter
                    // exactly like an empty field does.
                    if (newFilter.trim().isEmpty()) {
                        newFilter = null;
                    }
                    setMenuFilter(newFilter);
                    ((OnMenuFilterListener) ((ComposeOrderViewModel) viewModelForFilterChange(ComposeOrderActivity.this)).getCurrentDisplayMenuFragment()).menuFilterChanged(newFilter, true);
                }
                // The landscape layout depends on whether the field holds text, so it is
                // re-evaluated after every edit.
                adjustLandscapeLayout();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    // Callback for the clear-order permission lock: passes the lock result to the compose activity
    // registered in the application, which reads the confirming user from it and removes the
    // order.
    private void forwardTerminalIntent(final Intent result) {
        BistroActivity activity = getApp().getBistroActivity(ComposeOrderActivity.class);
        if (activity instanceof ComposeOrderActivity) {
            ((ComposeOrderActivity) activity).handleRemoveOrderConfirmed(result);
        }
    }

    // Requires a logged-in cashier; the deposit screen gets the current order, and when it returns
    // removeRefundNote drops any refund note from the current order.
    private void openRefundableDeposit(final View v) {
        if (getApp().getCurrentCashier() == null) {
            showToast(R.string.bistro_toast_no_cashier, 2, new Object[0]);
        } else {
            Intent cashReport = new Intent(this, RefundableDepositActivity.class);
            prepareCurrentOrderToPass(cashReport);
            openActivityForResult(cashReport, RefundableDepositActivity.class, this::removeRefundNote);
        }
    }

    // The other callback passed alongside forwardTerminalIntent for the same lock: the registered
    // compose activity removes the current order's refund note.
    private void forwardUpdateIntent(final Intent result) {
        BistroActivity activity = getApp().getBistroActivity(ComposeOrderActivity.class);
        if (activity instanceof ComposeOrderActivity) {
            ((ComposeOrderActivity) activity).removeRefundNote(result);
        }
    }

    // True when the ask-before-kitchen preference is on and the order is still in hold or created
    // status; hold and pay then show the kitchen send dialog instead of going on.
    public static boolean checkAskKitchenSend(final Order order) {
        return PBLPreferencesUtils.isAskSendOrderToKitchen() &&
               (order.getProgressStatus() == ProgressStatus.hold ||
                order.getProgressStatus() == ProgressStatus.created);
    }
    // The three reminder checks share a pattern: the hold-order target preference (default 0) must
    // equal the target's ordinal, the order must not be reminded yet, and its target must be
    // without_table or retail. openClientsPopup sets the reminded flag, so each order is reminded
    // once.
    public static boolean checkCateringRemind(final Order order ) {
        boolean should = PBLPreferencesUtils.getHoldOrderTarget(0) == Target.catering.ordinal();
        return should &&
               !order.isTargetReminded() &&
               (order.getTarget() == Target.without_table || order.getTarget() == Target.retail);
    }
    // Like the catering check but for the delivery ordinal, and only when the delivery_settlement
    // module is enabled for the current location.
    public static boolean checkDeliveryRemind(GalmelorApplication application, Order order) {
        boolean should = PBLPreferencesUtils.getHoldOrderTarget(0) == Target.delivery.ordinal();
        return should &&
               !order.isTargetReminded() &&
               (order.getTarget() == Target.without_table || order.getTarget() == Target.retail) &&
               PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, application.getCurrentLocation());
    }
    // Table variant: additionally the order must have no table, its target must be exactly
    // without_table (retail does not qualify) and the tables module must be enabled.
    public static boolean checkTableRemind(final GalmelorApplication application, Order order) {
        boolean should = PBLPreferencesUtils.getHoldOrderTarget(0) == Target.table.ordinal();
        return should &&
               !order.isTargetReminded() &&
               !order.hasTable() && order.getTarget() == Target.without_table &&
               PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tables, application.getCurrentLocation());
    }

    // Checks run in this order: terminal short id set on the app, then on the order, correct
    // Wi-Fi, non-empty order, logged-in cashier, kitchen ask. A missing cashier opens the login
    // lock flagged action_hold_order, so logCashierDirectly resumes the hold after login.
    private void handleHoldButton() {
        if (getApp().getTerminalShortId() != null && !getApp().getTerminalShortId().isEmpty()) {
            // An order whose own terminal short id is empty cannot be held; onRefreshedTerminalID
            // fills it in once the terminal id is known.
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

    // Static accessors to the protected view model field, used by the listeners built in the
    // constructor and by the customizable button handler; each returns the same object.
    public static BistroViewModel viewModelOf(ComposeOrderActivity activity) {
        return activity.bistroViewModel;
    }

    public static BistroViewModel viewModelForEditorAction(ComposeOrderActivity activity) {
        return activity.bistroViewModel;
    }

    public static BistroViewModel viewModelForCategoryCheck(ComposeOrderActivity activity) {
        return activity.bistroViewModel;
    }

    // Ignored while busy, which covers item loading and an open pay popup. When
    // PBLDateUtils.isOldDate() is false, runTimeAlert is shown and payment stops.
    private void startPaymentFlow(final User cashierUser) {
        if (busy) {
            return;
        }
        if (!PBLDateUtils.isOldDate()) {
            BaseOrderActivity.runTimeAlert(getApp());
        }
        else {
            // The paying cashier becomes both cashier and user of the order before any reminder or
            // payment screen reads it.
            getCurrentOrder().setCashier(cashierUser);
            getCurrentOrder().setUser(cashierUser);
            if (checkTableRemind(getApp(), getCurrentOrder())) {
                // Reminders take priority over payment in the order table, delivery, catering;
                // action 2 is passed as the order action, while holdOrder passes 1 for the same
                // dialogs.
                showTableRemindDialog(2);
            }
            else if (checkDeliveryRemind(getApp(), getCurrentOrder())) {
                // Action 2 makes openClientsPopup use request code 9521, which openClients later
                // maps back to onPayOrder so payment continues after the client is chosen.
                openClientsPopup(2, OrderClient.OrderClientType . recipient);
            }
            else if (checkCateringRemind(getCurrentOrder())) {
                openClientsPopup(2, OrderClient.OrderClientType . catering);
            } else if (getCurrentOrder().isCollective()) {
                // A collective order gets its own dialog instead of the regular pay popup.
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

    // After an order changes: redraw with animation; an order without active items also triggers a
    // new open-orders count and resets serving order to 1, otherwise the keyboard is hidden.
    private void refresh() {
        updateOrder(true);
        if (getCurrentOrder() != null && !getCurrentOrder().hasActiveOrderItems()) {
            refreshOpenOrderSize();
            setOrderItemServedOrder(1);
        } else {
            hideKeyboard();
        }
    }

    // Actions registered for orderReceiver in onCreate; a broadcast whose action is missing here
    // never reaches the receiver.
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

    // Result of the ingredient popups, reached through handleIngredients: the returned value is a
    // key into the application's passable beans, and the details list scrolls to the set parent
    // when the item is a set member, else to the item itself.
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
        // Refresh and the customer display update run whether or not an item came back.
        refresh();
        CFDEvent.showOrder(getCurrentOrder(), getApp());
    }

    // Replaces a container's content with the view for the button type and stores the type as the
    // container's tag, which customizableButtonClickListener reads to dispatch the click. Image
    // views lose their padding so they fill the container.
    public final ViewGroup setupButtonGroup(int containerId, ButtonType buttonType) {
        ViewGroup container = (ViewGroup) findViewById(containerId);
        View view = ButtonType.getView(buttonType, container, getApp());
        if (view instanceof ImageView) {
            view.setPadding(0, 0, 0, 0);
        }
        // Clearing first keeps exactly one view per container when the type changes later through
        // onCustomizableButtonTypeChanged.
        container.removeAllViews();
        container.setTag(buttonType);
        container.setOnClickListener(customizableButtonClickListener);
        container.setOnLongClickListener(longClickListener);
        container.addView(view);
        return container;
    }
    /** Chat button */
    /** Item quantity button */
    /** Toggle previous orders button */

    /**
     * Finishes adding an order item on the UI thread: assigns a pending time item code,
     * refreshes the order and shows the item in the order details
     */
    public final void completeItemAdd(final OrderItem orderItem, boolean pKeepQty) {
        // A scanned time-item code waiting on its overlay is bound to the new item when it is a
        // time item: the overlay window is removed, the code cleared from other items, stored on
        // this one and written to assigned_code, then both pending values reset.
        if (getTimeItemCode() != null && getTimeItemView() != null && orderItem.isTimeItem()) {
            WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
            wm.removeView(getTimeItemView());
            getCurrentOrder().clearAssignedCode(getTimeItemCode());
            orderItem.setAssignedCode(getTimeItemCode());
            WelroRiaUpdateBuilder updateBuilder = new WelroRiaUpdateBuilder();
            updateBuilder.put("assigned_code", getTimeItemCode());
            orderItem.update(updateBuilder);

            setTimeItemCode(null);
            setTimeItemView(null);
        }

        // keepQty doubles as the animation flag here; it is true only when no order existed before
        // the add.
        updateOrder(pKeepQty);

        // Incremental insertion into the details list happens only when the order already existed
        // before the add; a new order is shown by the animated reload instead.
        if (!pKeepQty && ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment() != null) {
            ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment().addItemToOrder(orderItem);
        }
    }

    // Pattern 0.## prints at most two decimals and no trailing zeros: 1.0 shows as 1, 0.5 as 0.5,
    // and 2.125 as 2.12 since DecimalFormat rounds half-even.
    public final void updateQuantityButton() {
        DecimalFormat format = new DecimalFormat("0.##");
        buttonItemQuantity.setText(format.format(getOrderItemQuantity()));
    }

    /**
     * Removes info view from the screen (info view is a floating view with a button)
     */
    public final void removeInfoView() {
        // The info view is a window added through WindowManager, so it is removed there; clearing
        // the number stops later selections from sending a code-assign request instead of adding
        // items.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.removeView(getInfoView());
        setNumber(null);
        setInfoView(null);
    }

    // Same formatting as updateQuantityButton; posted from itemClickSelect after the set creator
    // opens and quantity is reset.
    public final void refreshQuantityButton() {
        DecimalFormat format = new DecimalFormat("0.##");
        buttonItemQuantity.setText(format.format(getOrderItemQuantity()));
    }

    // Result of the work-time lock opened by logCashierDirectly: sets the cashier from
    // bundle_user_popup_tab, then replays the pending hold, pay or add-card action that was copied
    // onto the intent.
    public final void handleIntentActions(Intent intent) {
        updateCashier((User) intent.getSerializableExtra("bundle_user_popup_tab"));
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
        // Long-press actions: hold opens order history for a result, previous orders starts order
        // history without one, and the three parameter buttons open their popup with
        // isIntParameter true. Other ids do nothing.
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

    // Must run on the main thread; onChangeState posts it through the handler.
    public final void showConnectionIcon(ConnectionState state) {
        ImageView userStateIcon = buttonContainer.findViewById(R.id.custom_icon);
        userStateIcon.setImageResource(state.getConnectionIcon());
    }

    /**
     * Starts the cashier or tablet cash report for the payment time passed in the intent
     */
    public final void startCashReport(Intent intent) {
        // Uses the cashier of the registered compose activity; a report type preference of 0 (the
        // default) starts the tablet report, any other value the cashier report, both for the
        // paid_at time in the extras. Nothing runs without a cashier or extras.
        BistroActivity bistroActivity = getApp().getBistroActivity(ComposeOrderActivity.class);
        if (bistroActivity instanceof ComposeOrderActivity && intent.getExtras() != null) {
            User currentCashier = bistroActivity.getCurrentCashier();
            long paidAt = intent.getExtras().getLong("paid_at");
            if (currentCashier != null) {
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
        // Also posted with a one-second delay from onGetSafeFullOrder after an order is loaded.
        CFDEvent.showOrder(getCurrentOrder(), getApp());
    }

    // Same formatting as updateQuantityButton; posted from onItemPriceSelected after quantity
    // returns to 1.
    public final void resetQuantityButton() {
        DecimalFormat format = new DecimalFormat("0.##");
        buttonItemQuantity.setText(format.format(getOrderItemQuantity()));
    }

    /**
     * Removes info view from the screen and clears the references to it and to the number
     */
    public final void clearInfoViewAndNumber() {
        // Same steps as removeInfoView with the two resets in the other order; used after a size
        // pick has turned into a code-assign request.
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
        // Used for weighable items right after the selected scales are started in
        // onItemSizeSelected.
        PBActivityUtils.showBarcodeScannerDialog(new ItemWithSizeObject(item, itemSize), this);
    }

    // Same formatting as updateQuantityButton; posted from onItemSizeSelected after a regular add
    // resets quantity to 1.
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
        // Runs on the application executor from onMenuItemSelected(UUID, View); busy is set during
        // the database work so startPaymentFlow refuses to start meanwhile.
        busy = true;

        try {
            // Item table first, then the item set table, the same lookup order as the filter's
            // done action.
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
                // Selection shows dialogs and changes fragments, so it is posted to the UI thread
                // with the loaded bean.
                runOnUiThread(() -> selectBeanOnClick(finalItem, view));
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "unable to retrieve item_set for id " + clickedId, e);
        }

        // busy is cleared here although the posted selection may still be waiting in the UI queue.
        busy = false;
    }

    // No size is passed, so items with several active sizes open the size dialog.
    public final void selectBeanOnClick(AbstractBean abstractBean, View itemView) {
        itemClickSelect(abstractBean, null, itemView);
    }

    /**
     * Updates the chat button icon and optionally shows a toast about the current chat notification state
     * @param notificationState notification state
     * @param showToast if true shows toast
     */
    public final void updateChatNotification(NotificationState notificationState, boolean showToast) {
        // The icon comes from the state; the toast appears only for the yours state and only when
        // the caller asks for it.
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
        // Runs on the thread pool from onRemoveOrderConfirmed. Kitchen status remove is set on
        // each item and each active set member; if any setKitchenStatus call returns true, the
        // kitchen is notified before the REMOVE send.
        pOrder.setDeletedByUser(pDeletingUser);
        PBLDbUtils.removeInvoiceFromOrder(pOrder);

        // One date is shared by every kitchen status change and by the send, so they carry the
        // same timestamp.
        Date deleteDate = PBLDateUtils.getDate();

        boolean notificationNeeded = false;
        List<OrderItem> orderItemList = pOrder.getOrderItems(true);

        for (OrderItem orderItem : orderItemList) {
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
        // The removing user is recorded on the order items before the order is sent.
        pOrder.persistUserWhoRemovedToOrderItems(pDeletingUser);

        if (notificationNeeded) {
            // The notify runnable is added as a pre-runnable of the send when any status change
            // asked for notification.
            RunnableHolder runnableHolder = new RunnableHolder().addPreRunnables(getNotifyKitchenRunnable(pOrder, true));
            sendOrderThread(pOrder, SendOrderType.REMOVE, deleteDate, runnableHolder, true);
        } else {
            sendOrderThread(pOrder, SendOrderType.REMOVE, deleteDate, null, true);
        }
    }

    // Receives the request code chosen in openClientsPopup(int, type): 9521 when the popup came
    // from pay, 9520 otherwise; openClients maps them back to onPayOrder and onHoldOrder.
    public final void onOpenClientsResult(int requestCode, Intent data) {
        handleOpenClients(data, requestCode);
    }
    // Popups opened from the tab shortcuts use 9464, which openClients maps to neither hold nor
    // pay.
    public final void onOpenClientsRequestResult(Intent data) {
        handleOpenClients(data, 9464);
    }
    // setPayPopupActive(false) clears busy and already runs refresh, so updateOrder runs a second
    // time here.
    public final void onPayPopupClosed(Intent data) {
        setPayPopupActive(false);
        updateOrder(false);
    }

    /**
     * Removes info view from the screen and clears the references to the number and to the info view
     */
    public final void removeInfoViewAndNumber() {
        // Used by openPizzaModule after a pending number sends a code-assign request for a pizza
        // item.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.removeView(getInfoView());
        setNumber(null);
        setInfoView(null);
    }

    /**
     * Re-applies the info button layout to the terminal up menu view
     */
    public final void repositionUpMenuView() {
        // The layout needs the activity window token; updateViewLayout keeps the existing up-menu
        // view, whereas onGroupsLoaded for cart items removes and re-adds it.
        WindowManager systemService = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams userInfoViewlayoutParams = PBDisplayUtils.getInfoButtonLayout(true);
        userInfoViewlayoutParams.token = getWindow().getDecorView().getRootView().getWindowToken();
        systemService.updateViewLayout(getUpMenuView(), userInfoViewlayoutParams);
    }

    /**
     * Opens the split orders popup with the current order, unless the current order is collective
     *
     * @param intent calling intent
     */
    public final void openSplitOrdersPopup(Intent intent) {
        // Callback for the split-order permission lock; the incoming intent is replaced by a fresh
        // one for the split popup, whose result goes to the registered compose activity through
        // dispatchSecondaryIntent.
        if (getCurrentOrder() != null && getCurrentOrder().isCollective()) {
            showToast(R.string.takeover_group_order_error_info, 2);
            return;
        }
        intent = new Intent(ComposeOrderActivity.this, SplitOrdersPopupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (getCurrentOrder() != null) {
            prepareCurrentOrderToPass(intent);
        }
        openActivityForResult(intent, SplitOrdersPopupActivity.class, result -> dispatchSecondaryIntent(result));
    }

    @Override
    public OrderItem addItemToOrder(Item item, MealSize ptMealSize, double quantity, int guestNumber, int paidStatus) {
        // Start of the timing log at the end: the nanosecond difference divided by 1,000,000 gives
        // milliseconds, so 12,500,000 ns logs 12.
        long addStart = System.nanoTime();

        if (item == null || ptMealSize == null) {
            Log.e(TAG, "can't add NULL item or meal size to current order");
            return null;
        }

        showCashierLoginReminder();

        // Captured before the base call so it records whether an order existed before this add;
        // completeItemAdd uses it for the animation and to skip incremental insertion.
        final boolean keepQty = getCurrentOrder() == null;
        final OrderItem orderItem = super.addItemToOrder(item, ptMealSize, quantity, guestNumber, paidStatus);

        // The order is recalculated so the maximum price check sees the new item; when exceeded a
        // toast is shown and null is returned, so callers skip recommendations, discounts and
        // quantity reset.
        Calc.calculateOrder(getCurrentOrder());

        if (getCurrentOrder().isOrderMaxPriceExceeded(orderItem)) {
            showToast(R.string.max_price_exceeded, 2);
            return null;
        }

        // Details list and code binding are done on the UI thread; the customer display event
        // follows right after.
        runOnUiThread(() -> completeItemAdd(orderItem, keepQty));
        CFDEvent.itemAdded(getCurrentOrder(), getApp());

        long time = System.nanoTime() - addStart;
        Log.w("GalmeLor", "AddItemToOrder time: " + time / 1000000);
        return orderItem;
    }

    @Override
    public void approve() {
        // Clearing confirmation: when the destroy permission for this transaction needs a check
        // the lock screen decides, otherwise the current cashier confirms directly, and a null
        // cashier ends in the no-cashier toast inside onRemoveOrderConfirmed.
        if (shouldAskForPermission("destroy", "Order", getCurrentOrder().getTransactionId())) {
            openActivityForResult(
                    LockPatternActivity.getOpeningIntent(ComposeOrderActivity.this, getString(R.string.pattern_operation_clear_order), null, "destroy",
                            "Order", getCurrentOrder().getTransactionId()),
                    LockPatternActivity.class, intent -> forwardTerminalIntent(intent),
                    intent -> forwardUpdateIntent(intent));
        } else {
            onRemoveOrderConfirmed(getApp().getCurrentCashier());
        }
    }

    @Override
    public boolean assignTimeItem(String timeItemCode) {
        // Binding a scanned time-item code: with no unassigned time items the result tells whether
        // the code is already on the order; with many, showTimeItemOverlay takes over and true is
        // returned; with exactly one, it is assigned and the order redrawn.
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
        // Same flow as onOrderItemIntent: scroll to the returned item or its set parent, then
        // refresh and update the customer display.
        if (intent != null) {
            if (intent.hasExtra("bundle_main_activity_item")) {
                String itemId = intent.getStringExtra("bundle_main_activity_item");

                final OrderItem orderItem = (OrderItem) getApp().getPassableBean(itemId);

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

    // The mid background is used while the occupied-tables button is visible, which checkModules
    // decides with the same condition; otherwise the right-hand background ends the row. Posted
    // from setOpenOrderButtonBlue.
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
        // Booking result: a passed order id replaces the current order through the passable-order
        // store, then the order is redrawn without animation.
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("bundle_order_id")) {
            String orderId = intent.getStringExtra("bundle_order_id");
            setCurrentOrder(getApp().getPassableOrder(orderId));
        }
        updateOrder(false);
    }
    // Menu display type currently shown (0 to 9, see changeMenuDisplayFragment); saved in the
    // instance state and passed to order history screens.
    public int currentMenuFragment;

    // Click dispatcher for the compose screen, keyed by view id; ids not listed fall to the
    // default and do nothing.
    public void buttonsComposeOrder(View v) {
        switch (v.getId()) {
            // An order whose getOrderItems() is empty is refused if it still has items with
            // points; otherwise parameters reset to 1, its print events are deleted, it leaves
            // open orders and the screen resets without confirmation.
            case R.id.button_clear_order:
                Order order = getCurrentOrder();
                User currentCashier = getCurrentCashier();
                if (order != null) {
                    if (order.getOrderItems().size() == 0) {
                        if (order.hasItemsWithPoints()) {
                            showToast(R.string.loyalty_card_remove_items_with_discount, 2);
                            return;
                        } else {
                            setOrderItemServedOrder(1);
                            setOrderItemQuantity(1.0);
                            setOrderItemGuestNo(1);
                            buttonItemQuantity.setText(new DecimalFormat("0.##").format(getOrderItemQuantity()));
                            buttonItemServeOrder.setText(String.format(Locale.getDefault(), "%d", getOrderItemServedOrder()));
                            buttonItemGuestNo.setText(String.format(Locale.getDefault(), "%d", getOrderItemGuestNo()));
                            deleteOrderPrintEvents(order.getId());
                            removeOrderFromOpenOrders(order, false);
                            updateOrder(true);
                            reloadContent(null, order);
                            refreshOpenOrderSize();
                            CFDEvent.completeOrder(getApp());
                            autoLogout();
                            break;
                        }
                    }
                    // A non-empty order needs a refund reason when the settings ask for one: with
                    // a cashier the reason dialog opens, without one the login lock opens;
                    // otherwise clearOrder asks for confirmation.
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
                        clearOrder(getCurrentOrder());
                    }
                }
                break;
            case R.id.button_previous_orders:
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
                // Test receipt printing needs a non-empty order and a cashier; the permission lock
                // is used only when the permission asks and a trial copy was already printed,
                // otherwise printing starts directly.
                if (getCurrentOrder() == null || getCurrentOrder() != null && getCurrentOrder().getOrderItems(true).size() == 0) {
                    showToast(R.string.bistro_toast_order_empty, 0);
                    break;
                }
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
                if (getCurrentCashier() == null) {
                    showToast(R.string.bistro_toast_no_cashier, 2);
                } else {
                    // Chat opens with no intent and an empty bundle, and both callbacks are
                    // handleOpenChat.
                    openActivityForResult(null, ChatActivity.class, new Bundle(),
                            this::handleOpenChat, this::handleOpenChat);
                }
                break;
            case R.id.button_settings:
                // Only one settings screen at a time: nothing happens when the activity pool
                // already holds one.
                if (!getApp().bistroActivityPoolContainsBistroActivity(SettingsActivity.class)) {
                    Intent settingsIntent = new Intent(this, SettingsActivity.class);
                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    prepareCurrentOrderToPass(settingsIntent);
                    openActivityForResult(settingsIntent, SettingsActivity.class, this::dispatchOrderIntent, this::refreshModulesAndOrderSize);
                }
                break;
            case R.id.item_quantity:
                // Below 999 each tap adds one (3 becomes 4, 998.5 becomes 999.5); at 999 or more
                // the value stays.
                if (getOrderItemQuantity() < 999.0)
                    setOrderItemQuantity(getOrderItemQuantity() + 1.0);

                // A visible popup gets the new value and restarts instead of a second popup
                // opening.
                if (itemParameterPopup != null && itemParameterPopup.isVisible()) {
                    itemParameterPopup.getItemParameterNavigation().updateSequenceLabel(getOrderItemQuantity());
                    itemParameterPopup.restart();
                } else
                    showItemParameterPopup(v, "parameter_order_item_quantity", getOrderItemQuantity(), false);

                buttonItemQuantity.setText(new DecimalFormat("0.##").format(getOrderItemQuantity()));
                break;
            case R.id.item_serve_order:
                // Serving order caps at 20: 19 becomes 20 and 20 stays 20.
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
                // Clearing the filter resets category lists too, restarting their loader with
                // true, while the text watcher passes false.
                if (!filterText.getText().toString().isEmpty() || !TextUtils.isEmpty(getMenuFilter())) {
                    filterText.setText("");
                    setMenuFilter(null);
                    if (((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment() instanceof DisplayMenuCategoriesFragment) {
                        ((DisplayMenuCategoriesFragment) ((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment()).getCategoriesList().clearChoices();
                        ((DisplayMenuCategoriesFragment) ((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment()).restartLoader(true);
                    } else if (((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment() instanceof DisplayMenuSmallCategoriesFragment) {
                        ((DisplayMenuSmallCategoriesFragment) ((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment()).getCategoriesList().clearChoices();
                        ((DisplayMenuSmallCategoriesFragment) ((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment()).restartLoader(true);
                    }
                }
                // The keyboard is hidden and focus dropped even when the field was already empty.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);
                filterText.clearFocus();

                adjustLandscapeLayout();
                break;
            case R.id.item_guest_no:
                // Guest number caps at 20, and the details list scrolls to the new guest only when
                // the value actually grows.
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
                // The users popup starts without a result callback; it only receives the current
                // order.
                Intent intentUsers = new Intent(this, UsersPopupActivity.class);
                prepareCurrentOrderToPass(intentUsers);
                startActivity(intentUsers);
                break;
            default:
                break;
        }
    }

    // Magenta variant of updatePreviousOrdersButtonBackground with the same condition; posted from
    // setOpenOrderButtonRed.
    public final void updatePreviousOrdersButtonMagentaBackground() {
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tables, getApp().getCurrentLocation()) && showOccupiedTables) {
            previousOrdersButton.setBackgroundResource(R.drawable.selector_selection_button_mid_magenta);
        } else {
            previousOrdersButton.setBackgroundResource(R.drawable.selector_selection_button_right_magenta);
        }
    }

    // Maps the display type to a fragment; unknown values fall back to the categories fragment
    // like 0. Types 1, 2, 5, 7, 8 and 9 reset selected categories to -1, and only type 8 receives
    // the bundle as arguments.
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

        // Switching to the class already shown does nothing, so onResume can call this freely;
        // onResume clears the recorded fragment first when it wants a rebuild for a new menu size.
        if (((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment() != null && fragment.getClass().equals(((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment().getClass())) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (isAnimated)
            transaction.setCustomAnimations(R.animator.anim_left, R.animator.anim_right);

        ((ComposeOrderViewModel) bistroViewModel).setCurrentDisplayMenuFragment(getSupportFragmentManager().findFragmentById(R.id.layout_display_menu_container));
        // What is removed is looked up in the container rather than taken from the view model
        // record.
        if (((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment() != null)
            transaction.remove(((ComposeOrderViewModel) bistroViewModel).getCurrentDisplayMenuFragment());

        // commitAllowingStateLoss lets the switch run after state has been saved, accepting that
        // the change may be lost on restore.
        transaction.add(R.id.layout_display_menu_container, fragment, fragment.getClass().getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commitAllowingStateLoss();

        ((ComposeOrderViewModel) bistroViewModel).setCurrentDisplayMenuFragment(fragment);
        // Recorded so onResume can compare it with the preference and onSaveInstanceState can
        // store it.
        currentMenuFragment = menuDisplayType;
    }

    // Shows or hides module-dependent buttons and picks left, mid or right backgrounds so each row
    // of visible buttons has proper ends; for example, with multiple_guests off the guest button
    // disappears and the serve-order button takes the left background.
    public void checkModules() {
        DisabledModule.ModuleType guestsModule = DisabledModule.ModuleType.multiple_guests;
        if (PBLUtils.isModuleEnabled(guestsModule, getApp().getCurrentLocation())) {
            buttonItemServeOrder.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_selection_button_mid));
            buttonItemGuestNo.setVisibility(View.VISIBLE);
        } else {
            buttonItemServeOrder.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_selection_button_left));
            buttonItemGuestNo.setVisibility(View.GONE);
        }
        DisabledModule.ModuleType depositsModule = DisabledModule.ModuleType.refundable_deposits;
        if (PBLUtils.isModuleEnabled(depositsModule, getApp().getCurrentLocation())) {
            // In landscape the deposit button ends the row and takes the right background; in
            // portrait its layout background stays.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                refundableDepositButton.setBackgroundResource(R.drawable.selector_selection_button_right);
            refundableDepositButton.setVisibility(View.VISIBLE);
        } else {
            refundableDepositButton.setVisibility(View.GONE);
        }

        // Quantity background with serving order shown: mid when landscape and the deposit button
        // follows it, right otherwise. Without serving order the same rule applies if guests are
        // enabled, and with neither module it is left.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.serving_order, getApp().getCurrentLocation())) {
            buttonItemServeOrder.setVisibility(View.VISIBLE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                    PBLUtils.isModuleEnabled(depositsModule, getApp().getCurrentLocation())) {
                buttonItemQuantity.setBackgroundResource(R.drawable.selector_selection_button_mid);
            } else {
                buttonItemQuantity.setBackgroundResource(R.drawable.selector_selection_button_right);
            }
        } else {
            if (PBLUtils.isModuleEnabled(guestsModule, getApp().getCurrentLocation()))
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                        PBLUtils.isModuleEnabled(depositsModule, getApp().getCurrentLocation())) {
                    buttonItemQuantity.setBackgroundResource(R.drawable.selector_selection_button_mid);
                } else {
                    buttonItemQuantity.setBackgroundResource(R.drawable.selector_selection_button_right);
                }
            else
                buttonItemQuantity.setBackgroundResource(R.drawable.selector_selection_button_left);

            buttonItemServeOrder.setVisibility(View.GONE);
        }

        // Same condition as updatePreviousOrdersButtonBackground, so the occupied-tables button
        // and the previous-orders background change together.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tables, getApp().getCurrentLocation()) && showOccupiedTables) {
            occupiedTablesButton.setVisibility(View.VISIBLE);
            previousOrdersButton.setBackgroundResource(R.drawable.selector_selection_button_mid);
        } else {
            occupiedTablesButton.setVisibility(View.GONE);
            previousOrdersButton.setBackgroundResource(R.drawable.selector_selection_button_right);
        }

        // Without open orders the hold and previous-orders buttons are hidden and pay takes the
        // full red background instead of the half one.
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
        // The printer button appears only when a trial printer is present.
        if (PBLPrinterUtils.isTrialPrinterPresent(getApp())) {
            printerButton.setVisibility(View.VISIBLE);
        } else {
            printerButton.setVisibility(View.GONE);
        }
        // Container 0 gets the middle background when chat is shown and the left one when it is
        // not.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.communicator, getApp().getCurrentLocation())) {
            chatButton.setVisibility(View.VISIBLE);
            findViewById(R.id.activity_button_container_0).setBackgroundResource(R.drawable.button_customizable_middle);
        } else {
            chatButton.setVisibility(View.GONE);
            findViewById(R.id.activity_button_container_0).setBackgroundResource(R.drawable.button_customizable_left);
        }
        // The summary fragment re-checks its own module-dependent parts.
        if (((ComposeOrderViewModel) bistroViewModel).getOrderSummaryFragment() != null) {
            ((ComposeOrderViewModel) bistroViewModel).getOrderSummaryFragment().onModuleAvailabilityChanged();
        }
    }

    // Orders with payments get the payment-removal dialog; otherwise the destroy permission lock
    // or a plain confirmation dialog decides. A null order is ignored.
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





    @Override
    public void createSet(Intent intent) {
        // Result of the set creator. During an up-menu batch the returned set goes to the up-menu
        // handler; otherwise it is added, discounted, recalculated and checked against the maximum
        // price, then recommendations and weighing run for its members.
        String orderItemId = intent != null ? intent.getStringExtra("bundle_order_item_id") : null;
        if (orderItemId != null) {
            OrderItem orderItem = (OrderItem) getApp().getPassableBean(orderItemId);
            if (getUpMenuIds() != null) {
                PBActivityUtils.handleUpMenuItem(null, null, orderItem, this);
            } else {
                RecommendationSource recommendationSource = (RecommendationSource) intent.getSerializableExtra("bundle_recommendation");
                getCurrentOrder().addOrderItem(orderItem);
                // An item that already carries an automatic discount is not checked again.
                if (!orderItem.hasAutomaticDiscount()) {
                    checkAutomaticDiscount(orderItem, recommendationSource);
                }
                Calc.calculateOrder(getCurrentOrder());
                // Exceeding the maximum order price stops here after a toast and a redraw,
                // skipping recommendations, weighing and scrolling.
                if (getCurrentOrder().isOrderMaxPriceExceeded(orderItem)) {
                    showToast(R.string.max_price_exceeded, 2);
                    updateOrder(false);
                    return;
                }

                // Automatic recommendations apply to normal and fromRecommendation sources, but
                // the recommendations screen opens only for normal sources that have promos or
                // recommendations.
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

                // Records whether any member waits for a scale reading, so the scales are started
                // once after the loop.
                boolean needsScale = false;
                for (OrderItem member : orderItem.getActiveSetMembers()) {
                    if (recommendationSource == RecommendationSource.normal || recommendationSource == RecommendationSource.fromRecommendation) {
                        PBDbUtils.addAutomaticRecommendations(member, member.getMealSize(), this, getCurrentOrder().getTarget());
                    }
                }
                // Members are visited in reverse order; weighable ones open a weight dialog, the
                // others go straight to onMemberWeight for ingredients and recommendations.
                for (OrderItem member : Lists.reverse(orderItem.getActiveSetMembers())) {
                    if (member.isWeighable()) {
                        PBActivityUtils.showWeightDialog(member, this, recommendationSource);
                        needsScale = true;
                    } else {
                        onMemberWeight(member, recommendationSource);
                    }
                }
                if (needsScale) {
                    // Starts the scales selected for this terminal's short id.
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
        // Quantity returns to 1 even when no order item id came back.
        setOrderItemQuantity(1.0);
        runOnUiThread(this::updateQuantityButton);
    }

    @Override
    public void customizeOrderItem(Intent intent) {
        // Result of the customize popups: redraw, scroll to the customized item, then either hide
        // the keyboard or, for an order left without active items, refresh the open-order count
        // and reset serving order.
        if (intent == null) {
            return;
        }
        updateOrder(true);
        if (((ComposeOrderViewModel)bistroViewModel).getOrderDetailsFragment() != null && intent.hasExtra("bundle_order_item_id")) {
            ((ComposeOrderViewModel)bistroViewModel).getOrderDetailsFragment().scrollToItem(UUID.fromString(intent.getStringExtra("bundle_order_item_id")));
        }
        if (getCurrentOrder() == null || getCurrentOrder().hasActiveOrderItems()) {
            hideKeyboard();
        } else {
            refreshOpenOrderSize();
            setOrderItemServedOrder(1);
        }
        showOrderOnCustomerDisplay2();
    }

    // Used by customizeOrderItem and, one second delayed, by startOrderFromIntent.
    public final void showOrderOnCustomerDisplay2() {
        CFDEvent.showOrder(getCurrentOrder(), getApp());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume down in kiosk mode deactivates the device admin and is consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN && getApp() != null && getApp().isCheckKioskMode()) {
            PBUtils.deactivateAdmin(this);
            return true;
        }
        // When this device check holds, keys from device id 1 are remapped: delete passes through,
        // menu opens settings (once), enter pays and search focuses the filter field.
        if (PBLUtils.isNovitusNext()) {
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
                // After a mapped key, focus is cleared from any view that is not an EditText,
                // so typing keeps focus in text fields.
                View v = getCurrentFocus();
                if (v != null && !(v instanceof EditText)) {
                    v.clearFocus();
                }
            }
        }
        // Events not from the virtual keyboard (device id -1) are also fed to the scanner key
        // buffer before normal dispatch.
        if (event.getDeviceId() != -1) {
            ScanBarcodeContainer.addKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    public final void openOrderHistoryActivity() {
        // Opens settings on the order history page with a result callback, unlike
        // startOrderHistoryActivity which starts it without one; the shown menu type travels
        // along.
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("tag_fragment_order_history_main", true);
        intent.putExtra("bundle_current_menu_fragment", currentMenuFragment);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        prepareCurrentOrderToPass(intent);
        openActivityForResult(intent, SettingsActivity.class, i -> dispatchOrderIntent(i), this::refreshModulesAndOrderSize);
        // The slide animations replace the default transition for this screen change.
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    @Override
    public void emenuSimpleAccess(Intent intent) {
        // Without a cashier, each registered e-menu activity is unregistered from the application
        // pool and a no-cashier toast is shown.
        updateOrder(false);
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
        // Same extras as openOrderHistoryActivity, but started without callbacks, so the result is
        // not handled here.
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
        // Guest count set from the dialog is stored on the order and shown without animation.
        getCurrentOrder().setGuestsNumber(guestNumber);
        updateOrder(false);
    }

    public final void showItemParameterPopup(View anchor, String parameterName, double parameterValue, boolean isIntParameter) {
        // A new popup is made only when none is visible, so a second call while one shows leaves
        // the old value on screen.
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
        // Sticky card confirmation event: only paid orders show the copy dialog; an open dialog is
        // updated with the new order and terminal info instead of a second one opening.
        if (event.order != null && event.order.getStatus() == Status.paid) {
            CardConfirmationCopyDialogFragment copyDialogFragment = (CardConfirmationCopyDialogFragment) getSupportFragmentManager().findFragmentByTag(CardConfirmationCopyDialogFragment.class.getSimpleName());
            if (copyDialogFragment == null) {
                showDialogFragment(CardConfirmationCopyDialogFragment.newInstance(event.info, event.order), null);
            } else {
                copyDialogFragment.setOrder(event.order);
                copyDialogFragment.setPaymentTerminalInfo(event.info);
            }
        }
        // Removed in every case so the sticky event is not redelivered on the next registration.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleInfoEvent(InfoEvent event) {
        // Turns an info event into a toast with the event's string and toast type.
        showToast(event.stringId, event.toastType);
    }

    public void handleIngredients(Intent intent) {
        // Ingredient popup result, forwarded to the compose activity registered in the
        // application.
        BistroActivity emenuActivity = getApp().getBistroActivity(ComposeOrderActivity.class);
        if (emenuActivity instanceof ComposeOrderActivity) {
            ((ComposeOrderActivity) emenuActivity).onOrderItemIntent(intent);
        }
    }

    @Override
    public void holdCurrentOrder(boolean withRefreshingOrder) {
        // After the base hold the item parameters return to 1 and the guest and serve-order
        // buttons show them.
        super.holdCurrentOrder(withRefreshingOrder);
        setOrderItemServedOrder(1);
        setOrderItemQuantity(1.0);
        setOrderItemGuestNo(1);
        buttonItemServeOrder.setText(String.format(Locale.getDefault(), "%d", getOrderItemServedOrder()));
        buttonItemGuestNo.setText(String.format(Locale.getDefault(), "%d", getOrderItemGuestNo()));
    }

    @Override
    public void holdOrder() {
        // Same reminder order as payment (table, delivery, catering) but with action 1, so popups
        // resume holding; with none due the order is held with refresh and the cashier logged out
        // automatically.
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
        // Shown at most once by tag; bundle_order_action is 1 when it comes from hold and 2 from
        // pay.
        if (getSupportFragmentManager().findFragmentByTag(KitchenSendAskDialogFragment.class.getSimpleName()) == null) {
            setBistroDialogFragment(KitchenSendAskDialogFragment.newInstance(this));
            Bundle extras = new Bundle();
            extras.putInt("bundle_order_action", currentPrinterAction);
            getBistroDialogFragment().setArguments(extras);
            getBistroDialogFragment().showAllowingStateLoss(getSupportFragmentManager(), KitchenSendAskDialogFragment.class.getSimpleName());
        }
    }

    public void itemClickLongSelect(AbstractBean bean, View view) {
        // Long press opens a description dialog: items get ItemDescriptionDialogFragment, stored
        // as the bistro dialog; sets get SetDescriptionDialogFragment. Both receive the pressed
        // view and the current menu fragment. Other beans do nothing.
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


    // Central selection path. The recorded menu fragment is refreshed from the container first.
    // Pizza items go to the pizza module; other items count active sizes; sets go to code
    // assignment or the set creator.
    public void itemClickSelect(AbstractBean bean, MealSize mealSize, View v) {
        ((ComposeOrderViewModel)bistroViewModel).setCurrentDisplayMenuFragment(getSupportFragmentManager().findFragmentById(R.id.layout_display_menu_container));
        if (bean instanceof Item) {
            Item item = ((Item) bean);
            if (item.isPizza()) {
                openPizzaModule(item);
            } else {
                int activeItemSizes = 0;
                Collection<MealSize> sizes = item.getSizes();
                // Active sizes are counted; sizes [S active, M inactive, L active] give 2, which
                // opens the size dialog when no size was given.
                for (MealSize size : sizes) {
                    if (size.isActive()) {
                        activeItemSizes++;
                    }
                }
                if (activeItemSizes > 1) {
                    // Time items with several sizes skip the dialog and use their first time size.
                    if (item.isTimeItem()) {
                        onItemSizeSelected(item, item.getFirstTimeMealSize());
                    } else {
                        if (mealSize == null) {
                            // The size dialog opens only when none is already shown under its tag.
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
                    // The loop adds every active size, but activeItemSizes is 1 in this branch, so
                    // exactly one add happens. Items with no active size add nothing.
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
            // Set selection loads the set's first active meal size for the current menu; when the
            // menu lookup fails the menu clause is left out and any active size of the set
            // matches.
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
            Objects.requireNonNull(mealSize1);
            // A pending scanned number binds to the set through a code-assign request instead of
            // adding it, and the info overlay is removed.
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
        // Marks the order reminded first so the reminder checks do not fire again; tab 1 opens for
        // recipients, tab 4 for catering, and the request code is 9521 for pay or 9520 otherwise.
        getCurrentOrder().setTargetReminded(true);
        int request = currentPrinterAction == 2 ? 9521 : 9520;
        Intent intent = new Intent(this, ClientsPopupActivity.class);
        if (orderClientType == OrderClient.OrderClientType.recipient) {
            intent.putExtra("bundle_tab", 1);
        } else if (orderClientType == OrderClient.OrderClientType.catering) {
            intent.putExtra("bundle_tab", 4);
        }
        prepareCurrentOrderToPass(intent);
        intent.putExtra("bundle_activity", ComposeOrderActivity.class.getSimpleName());
        intent.setAction("action_activity_clients");
        openActivityForResult(intent, ClientsPopupActivity.class, result -> onOpenClientsResult(request, result));
    }


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// The customizable buttons start the clients popup (9464) and the cashier lock
			// (19476) with these request codes.
			case 9464:
				if (resultCode == RESULT_OK) {
					handleOpenClients(data, requestCode);
				}
				break;
			case 19476:
				if (resultCode == RESULT_OK) {
					handleLogCashierDirectly(data);
				}
				break;
			// The lines panel starts the customize popup (9467) and the set summary (9469); the set
			// composer's result (9468) is BaseOrderActivity's.
			case 9467:
			case 9469:
				handleCustomizeOrderItem(data);
				break;
			// Payment terminal results 9525, 9526 and 9527 reach the pay terminal dialog only when
			// it is shown: login, payment with the result data, and settings. With no dialog they
			// are dropped.
			case 9525:
			case 9526:
			case 9527: {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(PayTerminalDialogFragment.class.getSimpleName());
				if (fragment instanceof PayTerminalDialogFragment) {
					switch (requestCode) {
						case 9525:
							((PayTerminalDialogFragment) fragment).handleSumUpLogin();
							break;
						case 9526:
							((PayTerminalDialogFragment) fragment).handleSumUpPayment(data);
							break;
						case 9527:
							((PayTerminalDialogFragment) fragment).handleSumUpSettings();
							break;
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving with a non-empty order is refused with a toast.
		if (getCurrentOrder() != null) {
			if (!getCurrentOrder().isOrderEmpty()) {
				showToast(R.string.bistro_toast_order_not_empty_exit, 2);
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onChangeState(final ConnectionState connectionState) {
		// Posted through the handler so the icon view is changed on its thread; ignored before the
		// button container exists.
		if (this.buttonContainer != null) {
			getHandler().post(() -> ComposeOrderActivity.this.showConnectionIcon(connectionState));
		}
	}

	@Override
	public void onConflict() {
		// Code conflicts, failures and successes of a code-assign request are all handled by
		// PBActivityUtils.
		PBActivityUtils.onCodeConflict(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window feature and flags are set before super.onCreate and setContentView, since
		// requestWindowFeature must come before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// orderReceiver is registered not exported, so only this app's broadcasts of the sync
		// actions reach it.
		if (orderReceiver != null) {
			IntentFilter intentFilter = createSyncIntentFilter();
			ContextCompat.registerReceiver(this, orderReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
		// First start, or a recreation while device sync is not running, performs one-time setup:
		// version alert, KDS start, menu init (a failure logs out), target preference migration
		// and storing the terminal module in preferences.
		if (savedInstanceState == null || !SyncDevicesUtils.isRunning()) {
			getApp().runWrongVersionAlert();
			PBKDSUtils.startKDSes(getApp());
			try {
				getApp().initMenu();
			} catch (Exception e) {
				Log.e(TAG, "error retrieving menu, logging out", e);
				finishLogout();
				return;
			}
			migrateTargetPreferences();
			Preferences preferences = Preferences.getPreferences();
			if (preferences != null) {
				preferences.setModule(com.galmelor.poslib.enums.Module.terminal.getIndex()).persist();
			}
		}
		// Fragments exist only after setContentView; the view model records the details and
		// summary fragments by id before ButterKnife binds the fields.
		setContentView(R.layout.activity_compose_order_linear);
		ComposeOrderViewModel composeOrderViewModel = (ComposeOrderViewModel) bistroViewModel;
		composeOrderViewModel.setOrderDetailsFragment((OrderDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_order_details));
		composeOrderViewModel.setOrderSummaryFragment((OrderSummaryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_order_summary));

		ButterKnife.bind(this);

		if (PBLUtils.isDemo()) {
			findViewById(R.id.demo_marker).setVisibility(View.VISIBLE);
		}

		refundableDepositButton.setOnClickListener(this::openRefundableDeposit);

		// The search text restored below is set after the watcher is attached, so it filters the
		// menu; the menu filter is also stored directly.
		if (filterText != null) {
			filterText.addTextChangedListener(filterTextWatcher);
			filterText.setOnEditorActionListener(filterEditorActionListener);
		}

		if (savedInstanceState != null && filterText != null) {
			filterText.setText(savedInstanceState.getString("bundle_current_searchbar_text"));
			setMenuFilter(filterText.getText().toString());
			currentMenuFragment = savedInstanceState.getInt("bundle_current_menu_fragment");
		}

		// First draw of the order, before the button labels are filled from the item parameters.
		updateOrder(false);

		mainView.setOnTouchListener(new SettingsGestureListener(this));

		holdButton.setOnLongClickListener(buttonLongClickListener);
		previousOrdersButton.setOnLongClickListener(buttonLongClickListener);

		buttonItemServeOrder.setOnLongClickListener(buttonLongClickListener);
		buttonItemServeOrder.setText(String.format(Locale.getDefault(), "%d", getOrderItemServedOrder()));

		buttonItemGuestNo.setOnLongClickListener(buttonLongClickListener);
		buttonItemGuestNo.setText(String.format(Locale.getDefault(), "%d", getOrderItemGuestNo()));

		buttonItemQuantity.setOnLongClickListener(buttonLongClickListener);
		buttonItemQuantity.setText(new DecimalFormat("0.##").format(
				getOrderItemQuantity()));

		// Kitchen type comes from the KDS map entry for KITCHEN_TYPE_PORT; any failure or missing
		// entry falls back to a new KitchenType, so it is not null after this block.
		if (getApp().getKitchenType() == null) {
			try {
				getApp().setKitchenType(PBKDSUtils.getKDSes().get(Constants.KITCHEN_TYPE_PORT));
			} catch (Exception e) {
				Log.e("GalmeLor", e.toString(), e);
			}
			if (getApp().getKitchenType() == null) {
				getApp().setKitchenType(new KitchenType());
			}
		}

		updateCashierButton();

		// Services and user loading follow the same first-start condition as the setup above.
		if (savedInstanceState == null || !SyncDevicesUtils.isRunning()) {
			startServices();
			new LoadUsersTask(this, getApp().getTerminalShortId()).start();
		}
		// A new order starts only when none was restored or passed.
		if (getCurrentOrder() == null) {
			startNewOrder();
		}

		// The customizable button listeners must exist before setupButtonGroup attaches them
		// below; the handler is built once with the summary fragment recorded earlier.
		customizableButtonClickListener = new View.OnClickListener() {
			public final CustomizableButtonHandler handler = new CustomizableButtonHandler(ComposeOrderActivity.this,
					((ComposeOrderViewModel) ComposeOrderActivity.viewModelOf(ComposeOrderActivity.this))
							.getOrderSummaryFragment());

			@Override
			public void onClick(View view) {
				handler.handleButton((ButtonType) view.getTag());
			}
		};
		longClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return false;
			}
		};

		// Container 0 holds the connection button and registers this activity as the application's
		// listener through setButtonContainer; containers 1 and 2 get split and note.
		this.setButtonContainer(setupButtonGroup(R.id.activity_button_container_0, ButtonType.connection));

		setupButtonGroup(R.id.activity_button_container_1, ButtonType.split);
		setupButtonGroup(R.id.activity_button_container_2, ButtonType.note);

		getApp().setOnNotificationChangeState(this);

		showOccupiedTables = PBLPreferencesUtils.isShowOccupiedTables();

		refreshOpenOrderSize();

		checkModules();

		updateButtonBackgrounds();

		handleCrashes();

		menuSize = PBLPreferencesUtils.getMenuSize(1.0);

		// After a recreation during sync the fragment manager has restored the menu fragment, so
		// it is only recorded; otherwise the preferred display type is built without animation.
		if (savedInstanceState != null && SyncDevicesUtils.isRunning()) {
			((ComposeOrderViewModel) bistroViewModel).setCurrentDisplayMenuFragment(
					getSupportFragmentManager()
							.findFragmentById(R.id.layout_display_menu_container)
			);
		} else {
			changeMenuDisplayFragment(PBLPreferencesUtils.getCurrentMenuFragment(0), null, false);
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_get_screenshot");
		intentFilter.addAction("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED");
		// Exported, so broadcasts from other apps, such as the scanner data action, can reach
		// globalReceiver.
		ContextCompat.registerReceiver(this, globalReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);

		// onDestroy uses this registration to decide whether to unregister globalReceiver as well.
		EventBus.getDefault().register(this);

		PBLUtils.checkNotificationStateForUser(getApp(), getCurrentCashier(), false);
	}

	@Override
	public void onCustomizableButtonTypeChanged(int id, ButtonType type) {
		// Rebuilds the container with the new type; the type becomes its tag for click dispatch.
		setupButtonGroup(id, type);
	}

	@Override
	public void onDestroy() {
		// Unsubscribes the task callbacks held by this class so none reaches a destroyed activity.
		if (this.getCodeAssignRequestTask() != null) {
			this.getCodeAssignRequestTask().unsubscribe();
		}
		if (this.loadUserAlertsTask != null) {
			this.loadUserAlertsTask.unsubscribe();
		}

		if (this.openOrdersCountTask != null) {
			this.openOrdersCountTask.unsubscribe();
		}

		if (this.loyaltyCardRevertPaymentTask != null) {
			this.loyaltyCardRevertPaymentTask.unsubscribe();
		}

		if (this.loyaltyCardAddPointsTask != null) {
			this.loyaltyCardAddPointsTask.unsubscribe();
		}

		// when the activity finishes with a non-empty order that was not persisted yet,
		// persist it as removed
		try {
			// Only when finishing with a non-empty order never stored in the orders table and no
			// split popup open: items and set members become taken with no place, missing users
			// come from the cashier, the order is numbered, counted and barcoded as needed,
			// persisted as removed and sent as REMOVE.
			if (isFinishing() && getCurrentOrder() != null && !PBLDbUtils.isBeanPersisted("orders", getCurrentOrder())
					&& !getCurrentOrder().getOrderItems(true).isEmpty()
					&& !getApp().isContainsActivity(SplitOrdersPopupActivity.class.getSimpleName())) {
				Date currentDate = PBLDateUtils.getDate();
				for (OrderItem item : getCurrentOrder().getOrderItems(true)) {
					item.setProgressStatus(ProgressStatus.taken);
					item.setPlaceType(PlaceType.none);
					for (OrderItem member : item.getActiveSetMembers()) {
						member.setProgressStatus(ProgressStatus.taken);
						member.setPlaceType(PlaceType.none);
					}
				}
				if (getCurrentOrder().getUser() == null) {
					getCurrentOrder().setUser(getCurrentCashier());
				}
				if (getCurrentOrder().getCashier() == null) {
					getCurrentOrder().setCashier(getCurrentCashier());
				}
				getCurrentOrder().setDeletedByUser(getCurrentCashier());
				getCurrentOrder().persistUserWhoRemovedToOrderItems(getCurrentCashier());
				PBLDbUtils.removeInvoiceFromOrder(getCurrentOrder());
				PBLUtils.setProgressStatus(getCurrentOrder());
				// An order number of -1 means none was assigned yet; the creation time then comes
				// from the first item's date, falling back to now.
				if (getCurrentOrder().getOrderNo() == -1) {
					getCurrentOrder().setOrderNo(PBLDbUtils.getOrderNo());
					getCurrentOrder().setCreatedAt(getCurrentOrder().getFirstOrderItemDate(currentDate));
				}
				getCurrentOrder().setOrderItemsCount(getCurrentOrder().calcOrderItemsCount());
				if (getCurrentOrder().getBarcode() == null) {
					getCurrentOrder().generateOrderBarcode(getApp());
				}
				if (getCurrentOrder().getSecondaryOrderNo() == -1) {
					getCurrentOrder().setSecondaryOrderNo(this);
				}
				PBLDbUtils.persistOrder(getCurrentOrder(), currentDate);
				if (getCurrentOrder().getRefundNote() != null) {
					getCurrentOrder().getRefundNote().persistWithTime(currentDate);
				}
				sendOrderThread(getCurrentOrder(), SendOrderType.REMOVE, currentDate, null, false);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		// The application drops its references to this activity as connection and notification
		// listener.
		getApp().setListener(null);
		getApp().setOnNotificationChangeState(null);

		if (orderReceiver != null) {
			unregisterReceiver(orderReceiver);
		}
		if (EventBus.getDefault().isRegistered(this)) {
			unregisterReceiver(globalReceiver);
			EventBus.getDefault().unregister(this);
		}

		super.onDestroy();
	}

	@Override
	public void onDeviceResult(String action, Intent data) {

		// Weight results go to onRetrievedWeight, with 0.0 when the extra is missing.
		if (action.equals("action_weight")) {
			onRetrievedWeight(data.getDoubleExtra("bundle_weight", 0.0));
		}

		// Scanned objects arrive as a passable-bean key; unknown barcodes go to
		// onNotRetrievedObject with the raw number, others to onRetrievedObject with type, object
		// and number. A missing key or bean does nothing.
		if (action.equals("action_scanned_object")) {
			if (data.getExtras() != null
					&& data.getExtras().containsKey("bundle_scanned_object_id")) {
				ScannedBarcodeTypeContainer scannedObjectContainer = (ScannedBarcodeTypeContainer) getApp().getPassableBean(
						data.getExtras().getString("bundle_scanned_object_id"));

				if (scannedObjectContainer != null) {
					if (scannedObjectContainer.getType() == ScannedBarcodeType.unknown) {
						onNotRetrievedObject(scannedObjectContainer.getNumber());
					} else {
						onRetrievedObject(scannedObjectContainer.getType(), scannedObjectContainer.getObject(),
								scannedObjectContainer.getNumber());
					}
				}
			}
		}
	}

	public final void deleteOrderPrintEvents(UUID orderId) {
		// Deletes the order's rows in order_print_events; nothing happens when the database helper
		// returns no database.
		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
		if (db != null) {
			db.delete("order_print_events", "order_id=\"" + orderId + "\"", null);
		}
	}

	public final void openClientsPopup(int bundleTab) {
		// Tab shortcuts for car, catering, delivery, invoice, preorder and takeout use tabs 3, 4,
		// 1, 2, 5 and 6; an order is started first if none exists, and the result arrives with
		// code 9464.
		if (getCurrentOrder() == null) {
			startNewOrder();
		}
		Intent i = new Intent(this, ClientsPopupActivity.class);
		prepareCurrentOrderToPass(i);
		i.putExtra("bundle_tab", bundleTab);
		i.putExtra("bundle_activity", ComposeOrderActivity.class.getSimpleName());
		i.setAction("action_activity_clients");

		openActivityForResult(i, ClientsPopupActivity.class, intent -> onOpenClientsRequestResult(intent));
	}

	public final void showTableRemindDialog(int orderAction) {
		// Shown at most once by tag; bundle_order_action carries 1 for hold and 2 for pay.
		if (getSupportFragmentManager().findFragmentByTag(TableRemindDialogFragment.class.getSimpleName()) == null) {
			setBistroDialogFragment(TableRemindDialogFragment.newInstance(this));
			Bundle args = new Bundle();
			args.putInt("bundle_order_action", orderAction);
			getBistroDialogFragment().setArguments(args);
			getBistroDialogFragment().showAllowingStateLoss(getSupportFragmentManager(),
					TableRemindDialogFragment.class.getSimpleName());
		}
	}

	public void loadUserNotifications(JSONArray jData) {
		// Alerts are loaded for the logged-in cashier from the given JSON and delivered to
		// onLoadUserAlerts; without a cashier nothing loads.
		if (getCurrentCashier() != null) {
			loadUserAlertsTask = new LoadUserAlertsTask(getApp(), 0, 1,
				getCurrentCashier(), null, null, true, jData);
			loadUserAlertsTask.subscribe(this);
		}
	}

	@Override
	public void logCashierDirectly(Intent intent) {
		// After the login lock returns a user: when the start_cashier_worktime permission for that
		// user's active role is missing, always-confirm or inactive, a second lock starts work
		// time; otherwise the user becomes cashier at once.
		if (intent != null) {
			User user = (User) intent.getSerializableExtra("user");
			String where = "active=1 AND user_id =\"" + user.getId().toString() +"\"";
			TerminalPermission tp = PBLDbUtils.getPermission("start_cashier_worktime", "User",
					UserRolesTableWelroRia.getFirst(where, null));
			if (tp == null || tp.isAlwaysConfirm() || !tp.isActive()) {
				Intent workOpeningIntent = LockPatternActivity.getOpeningIntent(this,
						getString(R.string.pattern_operation_start_work_cashier), null,
						"start_cashier_worktime", "User");
				// The pending hold, pay and add-card actions are copied onto the work-time intent
				// so handleIntentActions can replay them after confirmation.
				workOpeningIntent.putExtra("work_type", WorkTime.WorkType.other);
				workOpeningIntent.putExtra(
						"bundle_user_popup_tab",
						user
				);
				if ((intent.getExtras() != null) && intent.getExtras().containsKey("action_hold_order")
						&& intent.getExtras().getBoolean("action_hold_order")) {
					workOpeningIntent.putExtra("action_hold_order", true);
				}

				if ((intent.getExtras() != null) && intent.getExtras().containsKey("action_pay_order")
						&& intent.getExtras().getBoolean("action_pay_order")) {
					workOpeningIntent.putExtra("action_pay_order", true);
				}

				if ((intent.getExtras() != null) && intent.getExtras().containsKey("action_add_card")) {
					workOpeningIntent.putExtra("action_add_card", intent.getExtras().getSerializable("action_add_card"));
				}

				openActivityForResult(workOpeningIntent, LockPatternActivity.class,
						data -> handleIntentActions(data));

			} else {
				// Without the extra lock, the pending actions run right away in the order hold,
				// pay, add card.
				updateCashier(user);

				if ((intent.getExtras() != null) && intent.getExtras().containsKey("action_hold_order")
						&& intent.getExtras().getBoolean("action_hold_order")) {
					handleHoldButton();
				}
				if ((intent.getExtras() != null) && intent.getExtras().containsKey("action_pay_order")
						&& intent.getExtras().getBoolean("action_pay_order")) {
					pay();
				}
				if ((intent.getExtras() != null) && intent.getExtras().containsKey("action_add_card")) {
					onRetrievedObject(ScannedBarcodeType.loyaltyCard, intent.getExtras().getSerializable("action_add_card"), null);
				}
			}
		}
	}

	public final void setButtonContainer(ViewGroup viewGroup) {
		// Registers this activity as the application's listener before storing the container.
		getApp().setListener(this);
		buttonContainer = viewGroup;
	}


    @Override
    public void onDiscountAppliedToOrder(Order order,
                                         Discount selectedDiscount,
                                         User user) {
        // A global discount larger than the open price with deposit throws before it is added; 60
        // off a 50 order throws NegativeOrderValueException.
        AppliedDiscount createDiscount = PromoDiscountVerifier.createAppliedDiscount(selectedDiscount, getCurrentOrder(), null, user);
        if (CalcHelper.getGlobalDiscountValue(order, createDiscount) > CalcHelper.getBaseOpenPriceWithDeposit(order)) {
            throw new NegativeOrderValueException();
        }
        order.addAppliedDiscount(createDiscount);
        // If the redraw throws the same exception, the discount is deactivated, the order redrawn
        // and the exception rethrown to the caller.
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
        // Each active applied discount created from this discount is deactivated, each followed by
        // a redraw; the customer display then shows the discounts.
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

        // Result of GetSafeFullOrderTask. For the same order the full copy simply replaces the
        // current one; for another order the parameters reset and, with a cashier, the current
        // non-empty order is held before the switch.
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

                // Without a logged-in cashier the switch stops after the parameter reset.
                if ((cashier = getApp().getCurrentCashier()) == null) {
                    return;
                }

                if (!getCurrentOrder().getOrderItems(true).isEmpty()) {
                    updateDate = PBLDateUtils.getDate();

                    // A created (or unset) order becomes enqueued with the kitchen start time, and
                    // it is sent as HELD with a kitchen notification before the new order takes
                    // its place.
                    if (getCurrentOrder().getProgressStatus() == null) {
                        getCurrentOrder().setProgressStatus(ProgressStatus.created);
                    }

                    if (getCurrentOrder().getProgressStatus().equals(ProgressStatus.created)) {
                        getCurrentOrder().setKitchenStartedAt(updateDate);
                        // The predicted time is stamped only when no prediction type is set, so a
                        // fixed time from onTimeSet is kept.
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

                    runnableHolder = new RunnableHolder().addPreRunnables(getNotifyKitchenRunnable(getCurrentOrder(), false));

                    sendOrderThread(getCurrentOrder(), SendOrderType.HELD, updateDate, runnableHolder, true);
                }

                // The loaded order is taken over when its user differs from the cashier.
                if (!cashier.equals(order.getUser())) {
                    PBLDbUtils.takeoverOrder(cashier, order, true, getApp());
                }
                setCurrentOrder(order);
            } else {
                setCurrentOrder(order);
            }

            // A null order from the task resets the content instead.
            reloadContent("action_activity_previous_orders", getCurrentOrder());
        } else {
            reloadContent(null, null);
        }

        refreshOpenOrderSize();
        hideLoadingDialog();
        // The customer display update is delayed one second.
        getHandler().postDelayed(() -> showOrderOnCustomerDisplay(), 1000);
    }

    @Override
    public void onGroupsLoaded(OrderItem orderItem, HashMap<IngredientGroupsItem, List<Ingredient>> ingredientGroups, RecommendationSource source) {

        // Called by CustomizeOrderItemIngredientsTask once groups load: recommendations open for
        // normal sources with promos, else set recommendations are checked; then, with any groups,
        // the multiple or single ingredient popup opens.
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
        if (!ingredientGroups.isEmpty()) {
            // The multiple-ingredient popup needs both the item flag and the ingredients module;
            // otherwise the single popup gets the loaded groups.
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
        holdCurrentOrder(true);
        autoLogout();
    }

    @Override
    public void onIngredientsAdded(CartItem item) {
        // Up-menu cart items only: the item's stored ingredients are replaced (deleted then
        // persisted) before the next up-menu item is handled.
        try {
            if (getUpMenuIds() == null) {
                return;
            }
            WelroRiaDatabaseHelper.getDB().delete("cart_items_ingredients",
                    "cart_item_id" +
                            "='" + item.getId().toString() + "'", null);
            CartItemIngredientTableWelroRia.persist(item.getIngredients());
            PBActivityUtils.handleNextUpMenuItem(this);
        } catch (SQLException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    @Override
    public void onItemPriceSelected(Item item, MealSize mealSize, RecommendationSource source) {
        // Price dialog result: the item is added with the current parameters; a null result
        // (missing input or exceeded maximum price) stops here.
        final OrderItem orderItem = addItemToOrder(item, mealSize, getOrderItemQuantity(), getOrderItemServedOrder(), getOrderItemGuestNo());
        if (orderItem == null) {
            return;
        }

        if (source == RecommendationSource.normal || source == RecommendationSource.fromRecommendation) {
            PBDbUtils.addAutomaticRecommendations(orderItem, mealSize, this, getCurrentOrder().getTarget());
        }
        // One follow-up is chosen: the ingredients task when a minimum ingredient group or
        // side-dish question applies and the ingredients module is on, else recommendations for
        // normal sources with promos, else set recommendations.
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
        // Automatic discount and quantity reset run after whichever follow-up was chosen.
        checkAutomaticDiscount(orderItem, source);
        setOrderItemQuantity(1);
        runOnUiThread(() -> resetQuantityButton());
    }

    @Override
    public void onItemSizeSelected(Item item, MealSize mealSize) {
        // Dispatch for a chosen size: a pending scanned number becomes a code-assign request; an
        // up-menu batch takes the item; weighable items start scales and open the barcode dialog;
        // prompt-price items open the price dialog; others are added.
        if (getNumber() != null) {
            // The size is linked to its item before it is sent for code assignment.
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
            for (Device device : PBLDeviceUtils.getSelectedScale(getApp().getTerminalShortId())) {
                PBLDeviceUtils.startDeviceThread(getApp(), device);
            }
            runOnUiThread(() -> showBarcodeScanner(item, mealSize));
        } else if (item.isPromptPrice()) {
            // The price dialog continues in onItemPriceSelected with a normal recommendation
            // source.
            setBistroDialogFragment(new SetItemPriceDialogFragment());
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundle_item", item);
            bundle.putSerializable("bundle_meal_size", mealSize);
            bundle.putSerializable("bundle_recommendation", RecommendationSource.normal);
            getBistroDialogFragment().setArguments(bundle);
            getBistroDialogFragment().showAllowingStateLoss(getSupportFragmentManager(), SetItemPriceDialogFragment.class.getSimpleName());
        } else {
            // Regular items follow the same chain as a priced item with a normal source:
            // recommendations, ingredients or recommendation screens, automatic discount and
            // quantity reset.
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
        // Only the first notification is shown, as a five-second top snackbar over the details
        // fragment, then marked displayed and persisted. Waiter calls show only when addressed to
        // the current cashier; chat, kitchen and public API alerts show regardless of receiver.
        if (userNotifications != null && !userNotifications.isEmpty()) {

            UserNotification userNotification = userNotifications.get(0);
            if (UserNotification.UserAlertType.waiter.equals(userNotification.getType())
                    && ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment() != null
                    && ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment().getView() != null) {

                UUID receiverUserId = userNotification.getReceiverUserId();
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

                // The sender is refreshed so its name or email is loaded before display.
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
        // Continues a set member after weighing, or directly when it is not weighable: the
        // ingredients task, or for normal sources a recommendations screen whose result is
        // ignored.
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
            openActivityForResult(intent, ItemRecommendationsActivity.class, result -> {
            });
        }

    }



	@Override
	public void onMenuItemSelected(final UUID uuid, final View view) {
		// Database loading moves to the application executor; loadItemForView posts the selection
		// back to the UI thread.
		getApp().getExecutorService().execute(() -> loadItemForView(uuid, view));
	}

	@Override
	public void onMenuItemLongClick(final UUID uuid, final View view) {

		// Unlike the click path, the long press loads item and sizes on the calling thread.
		AbstractBean item = ItemTableWelroRia.getFull(uuid);

		if (item == null)
			item = ItemSetTableWelroRia.getFull(uuid);

		if (item != null) {
			if (item instanceof Item)
				((Item) item).setSizes(PBLDbGetOrder.getMealSizes("active=1 AND hide_on_menu=0 AND item_id = '" + item.getId() + "'"));
			else
				((ItemSet) item).setMealSizes(PBLDbGetOrder.getMealSizes("item_set_id = '" + item.getId() + "'"));
			itemClickLongSelect(item, view);
		}
	}


	@Override
	public void onNotificationState(NotificationState state, boolean isChatTabActive) {
		// isChatTabActive is passed as the showToast flag of updateChatNotification; the update is
		// posted to the handler.
		if (chatButton != null) {
			getHandler().post(() -> updateChatNotification(state, isChatTabActive));
		}
	}

	@OnClick(R.id.button_occupied_tables)
	public void onOccupiedTablesClicked() {
		// Opens the tables popup with the occupied_tables action; its result goes to
		// handleOpenTables.
		openTablesActivity("occupied_tables");
	}

	@Override
	public void onOpenOrdersCounted(int size) {
		// The stored count misses the current order while it is unsaved, so an active, non-empty,
		// unpersisted current order adds one: a count of 4 shows 5.
		if (!isFinishing()) {
			if (getCurrentOrder() != null && !PBLDbUtils.isBeanPersisted("orders",
					getCurrentOrder()) && !getCurrentOrder().getOrderItems(true).isEmpty() && getCurrentOrder().isActive()) {
				size++;
			}
			// The label animates and changes only when the text differs from what is shown.
			if (!String.valueOf(size).equals(previousOrdersButton.getText().toString())) {
				previousOrdersButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_animation));
				previousOrdersButton.setText(String.valueOf(size));
			}
		}
	}

	@Override
	public void onParameterChanges(final String parameterKey, final double parameterValue) {
		// Popup values arrive as doubles; served order and guest number are truncated to int, so
		// 2.9 becomes 2. Guest changes apply only while the details fragment exists and scroll it
		// to that guest.
		if (parameterKey.equals("parameter_order_item_served_order")) {
			setOrderItemServedOrder((int) parameterValue);
			buttonItemServeOrder.setText(String.format(Locale.getDefault(), "%d", getOrderItemServedOrder()));
		} else if (parameterKey.equals("parameter_order_item_quantity")) {
			setOrderItemQuantity(parameterValue);
			buttonItemQuantity.setText(new DecimalFormat("0.##").format(getOrderItemQuantity()));
		} else if (parameterKey.equals("parameter_order_item_guest_no") && ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment() != null) {
			setOrderItemGuestNo((int) parameterValue);
			buttonItemGuestNo.setText(String.format(Locale.getDefault(), "%d", getOrderItemGuestNo()));
			((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment().scrollToGuestItem(getOrderItemGuestNo());
		}
	}


	@Override
	public void onPayButtonPressed() {

		// Each check stops payment with its own dialog: unpaid location, blocked account outside
		// the ignore window, force-blocked location, terminal blocked by subscription, terminal
		// blocked, wrong Wi-Fi.
		final Date now = PBLDateUtils.getDate();

		if (PBActivityUtils.isLocationUnpaid(getApp(), now)) {
			PBActivityUtils.showUnpaid(this, now);
			return;
		}

		if ("blocked".equals(getApp().getCurrentLocation().getAccountStatus()) && !PBActivityUtils.isTimeToIgnoreAccountStatus(getApp(), now)) {
			PBActivityUtils.showBlockedLocation(this, getString(R.string.error_location_unpaid), getString(R.string
					.error_location_paid_payment_blocked_title));
			return;
		}

		if (getApp().getCurrentLocation().isForceBlocked()) {
			PBActivityUtils.showBlockedLocation(this, getString(R.string.error_location_off), getString(R.string
					.error_location_off_title));
			return;
		}

		// The subscription case is tested before the general terminal block so it gets its own
		// message.
		if (getApp().getCurrentLocation().isTerminalBlocked() && getApp().getCurrentLocation().isTerminalBlockedThroughSubscription()) {
			PBActivityUtils.showBlockedLocation(this, getString(R.string.error_terminal_blocked_through_subscription), getString(R.string
					.error_terminal_blocked_title));
			return;
		}

		if (getApp().getCurrentLocation().isTerminalBlocked()) {
			PBActivityUtils.showBlockedLocation(this, getString(R.string.error_terminal_blocked), getString(R.string.error_terminal_blocked_title));
			return;
		}

		if (!PBLNetworkUtils.isCorrectWifi(getApp())) {
			PBUtils.showWifiAlertOrderDialog(this, PBLNetworkUtils.getWifiMessage(getApp()));
			return;
		}

		// A non-empty order with a cashier goes to startPaymentFlow; without a cashier the login
		// lock is flagged action_pay_order so logCashierDirectly resumes paying.
		if (getCurrentOrder() != null && getCurrentOrder().getOrderItems(true).size() != 0) {

			// check if the cashier session is open
			final User currentCashier = getApp().getCurrentCashier();
			if (currentCashier == null) {
				final Intent intent = LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_log_cashier),
						null, null, null);
				intent.putExtra("action_pay_order", true);
				openActivityForResult(intent, LockPatternActivity.class, this::handleLogCashierDirectly);
			} else {
				startPaymentFlow(currentCashier);
			}

		} else {
			showToast(R.string.bistro_toast_order_empty, 2);
		}
	}

	@Override
	public void onPayOrder() {
		onPayButtonPressed();
	}

	@Override
	public void onRefreshedTerminalID() {
		// Once the terminal short id is known it is copied onto the current order, which lets hold
		// and pay pass their short-id check.
		if (getApp().getTerminalShortId() != null && !getApp().getTerminalShortId().isEmpty() && getCurrentOrder() != null)
			getCurrentOrder().setTerminalShortId(getApp().getTerminalShortId());
	}

	@Override
	public void onRemoveOrderByOrderItem() {
		// Removing an order through its last item only logs the cashier out automatically.
		autoLogout();
	}

	@Override
	public void onRemoveOrderConfirmed(final User user) {

		// A null user gets the no-cashier toast. A non-empty order with loyalty point items is
		// refused, and the order's user and cashier default to the confirming user.
		if (user == null) {
			showToast(R.string.bistro_toast_no_cashier, 2);
			return;
		}

		if (getCurrentOrder() != null && !getCurrentOrder().getOrderItems().isEmpty()) {
			if (getCurrentOrder().hasItemsWithPoints()) {
				showToast(R.string.loyalty_card_remove_items_with_discount, 2);
				return;
			}

			if (getCurrentOrder().getUser() == null) {
				getCurrentOrder().setUser(user);
				getCurrentOrder().setCashier(user);
			}

			// When shouldAddPaymentPoints returns true the method stops without removing;
			// otherwise removal runs on the thread pool.
			if (!PBDbUtils.shouldAddPaymentPoints(getCurrentOrder(), getApp(), this, user)) {
				showToast(R.string.bistro_toast_order_clear, 0);
				// Captured in finals so the background task works on this order and application
				// even after the current order changes.
				final Order currentOrder = getCurrentOrder();
				final GalmelorApplication app = getApp();
				getThreadPoolExecutor().submit(() -> removeOrderAndNotifyKitchen(currentOrder, user, app));
				autoLogout();
			} else {
				return;
			}

		}

		// After removal starts, the parameters reset, the order leaves open orders and the screen
		// moves on to the next order.
		setOrderItemServedOrder(1); // Default.
		setOrderItemQuantity(1.0); // Default.
		setOrderItemGuestNo(1); // Default.
		buttonItemQuantity.setText(new DecimalFormat("0.##").format(getOrderItemQuantity()));
		buttonItemServeOrder.setText(String.format(Locale.getDefault(), "%d", getOrderItemServedOrder()));
		buttonItemGuestNo.setText(String.format(Locale.getDefault(), "%d", getOrderItemGuestNo()));

		removeOrderFromOpenOrders(getCurrentOrder(), false);

		updateOrder(true);
		reloadContent(null, getCurrentOrder());
		refreshOpenOrderSize();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The stored display type defaults to 0 when no preference exists.
		final int savePref = PBLPreferencesUtils.getCurrentMenuFragment(0);

		// The menu is rebuilt when the stored type differs, except stored 6 while 8 is shown,
		// which is kept.
		if (savePref != currentMenuFragment && !(savePref == 6 && currentMenuFragment == 8)) {
			/*fragment change*/
			menuSize = PBLPreferencesUtils.getMenuSize(1.0);
			changeMenuDisplayFragment(savePref, null, true);
		} else if (menuSize != PBLPreferencesUtils.getMenuSize(1.0)) {
			/*changed menu size preference*/
			menuSize = PBLPreferencesUtils.getMenuSize(1.0);
			((ComposeOrderViewModel) bistroViewModel).setCurrentDisplayMenuFragment(null);
			changeMenuDisplayFragment(savePref, null, true);
		}

		if (getCurrentOrder() == null) {
			startNewOrder();
		}

		checkPermissions(null);

	}

	@Override
	public void onSaveInstanceState(@NonNull final Bundle outState) {
		// The parameter popup is dismissed before saving; menu type and search text are saved for
		// onCreate to restore.
		if (itemParameterPopup != null && itemParameterPopup.isShowing()) {
			itemParameterPopup.dismiss();
		}
		outState.putInt("bundle_current_menu_fragment", this.currentMenuFragment);
		if (filterText != null)
			outState.putString("bundle_current_searchbar_text", filterText.getText().toString());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSetFilterText(final String text) {
		// Clearing the field fires the watcher, which turns the empty text into a null menu filter
		// unless the field was already empty.
		this.filterText.setText("");
		this.filterText.clearFocus();
	}


	@Override
	public void onSuccess(CodeAssign assign) {
		PBActivityUtils.onCodeSuccess(this);
	}

	public void onTakeoverOrder(Order order) {

		// Refused while a full-order load is still running; otherwise a full copy is loaded with
		// action_takeover_snapshot and a loading dialog shows until onGetSafeFullOrder.
		if (getGetSafeFullOrderTask() != null && !getGetSafeFullOrderTask().isFinished()) {
			showToast(R.string.takeover_order_taking_over_failure, 2);
			return;
		}
		final Bundle bundle = new Bundle();
		bundle.putBoolean("action_takeover_snapshot", true);

		setGetSafeFullOrderTask(new GetSafeFullOrderTask(order, getApp(), bundle));
		showLoadingDialog(getString(R.string.takeover_order_taking_over_info));
		getGetSafeFullOrderTask().subscribe(this);

	}

	@Override
	public void onTimeSet(final Date date, final int id) {
		// Fixed predicted time; the duration is whole seconds from now, so a time 30 minutes ahead
		// gives 1800 and a past time gives a negative value.
		final Order currentOrder = getCurrentOrder();
		currentOrder.setPredictedAt(date);
		currentOrder.setPredictionType(PredictionType.fixed);

		final long diff = ((date.getTime() - System.currentTimeMillis()) / 1000L);

		currentOrder.setPredictedDuration(diff);

		updateOrder(false);
	}

	@Override
	public void onUserChange() {
		updateCashierButton();
	}

	public void openCar() {
		// Car shortcut opens the clients popup on tab 3.
		openClientsPopup(3);
	}

	public void openCatering() {
		// Catering shortcut opens the clients popup on tab 4.
		openClientsPopup(4);
	}

	@Override
	public void openChat(final Intent intent) {
		// Chat result: the open-orders action opens open orders with carts shown; notification
		// state and the open-order count refresh either way.
		if (intent == null) {
			return;
		}

		if ("action_activity_chat_open_orders".equals(intent.getAction())) {
			final Intent openOrdersIntent = new Intent(this, OpenOrdersActivity.class);
			openOrdersIntent.setAction("action_activity_previous_orders");
			prepareCurrentOrderToPass(openOrdersIntent);
			openOrdersIntent.putExtra("bundle_open_carts", true);
			openActivityForResult(openOrdersIntent, OpenOrdersActivity.class, this::handlePrevOrders);
		}
		PBLUtils.checkNotificationStateForUser(getApp(), getCurrentCashier(), false);
		refreshOpenOrderSize();
	}

	@Override
	public void openClients(final Intent intent, final int requestCode) {
		// Clients popup result: a takeover action is handled as a previous-orders result and
		// stops; a client-filtered action also opens open orders for that client before the rest
		// runs.
		if (intent == null) {
			return;
		}

		if ("action_takeover_order".equals(intent.getAction())) {
			handlePrevOrders(intent);
			return;
		} else if ("action_open_orders_client_filtered".equals(intent.getAction())) {
			final Intent openOrdersIntent = new Intent(this, OpenOrdersActivity.class);
			if (intent.hasExtra("bundle_filter_client"))
				openOrdersIntent.putExtra("bundle_filter_client", intent.getStringExtra("bundle_filter_client"));
			openOrdersIntent.putExtra("bundle_open_orders", true);
			openOrdersIntent.putExtra("bundle_client_name", intent.getStringExtra("bundle_client_name"));
			openOrdersIntent.setAction("action_activity_previous_orders");
			prepareCurrentOrderToPass(openOrdersIntent);
			openActivityForResult(openOrdersIntent, OpenOrdersActivity.class, this::handlePrevOrders);
		}
		// The passed order becomes current before content reloads.
		handlePassedOrder(intent);

		reloadContent("action_activity_clients", null);

		final BistroDialogFragment fragment = getBistroDialogFragment();

		if (fragment instanceof ClientCallDialogFragment && intent.hasExtra("caller_number")) {
			final String number = intent.getStringExtra("caller_number");
			// Clients whose phone matches the caller number with GLOB; the number is escaped as an
			// SQL string literal, and the caller dialog is refreshed with the matches.
			final List<Client> matchingClients = ClientTableWelroRia.get("active=1 AND phone GLOB "
					+ DatabaseUtils.sqlEscapeString(String.valueOf(number)), null);
			final ScannedBarcodeTypeContainer container = new ScannedBarcodeTypeContainer(ScannedBarcodeType.stop_call,
					matchingClients, number);
			((ClientCallDialogFragment) fragment).refresh(container);
		}

		// Request codes from openClientsPopup(int, type) resume the interrupted step: 9520 holds,
		// 9521 pays.
		if (requestCode == 9520) {
			onHoldOrder();
		} else if (requestCode == 9521) {
			onPayOrder();
		}

		updateOrder(false);
	}

	public void openDelivery() {
		// Delivery shortcut opens the clients popup on tab 1.
		openClientsPopup(1);
	}

	public void openInvoice() {
		// Invoice shortcut opens the clients popup on tab 2.
		openClientsPopup(2);
	}

	@Override
	public void openLoyaltyCard(Intent intent) {
		// Loyalty card result: a passed order id is loaded like a previous-orders result, the
		// customer display updates unless the order uses a loyalty card, a code-assign dialog
		// closes, and a scanned object is processed.
		if (intent != null) {
			if (intent.hasExtra("bundle_order_id"))
				handlePrevOrders(intent);

			updateOrder(false);
			if (!getCurrentOrder().isLoyaltyCard()) {
				CFDEvent.showOrder(getCurrentOrder(), getApp());
			}

			if (getBistroDialogFragment() instanceof CodeAssignDialogFragment)
				getBistroDialogFragment().dismissAllowingStateLoss();
			if (intent.hasExtra("bundle_scanned_object_id"))
				onDeviceResult("action_scanned_object", intent);
		}
	}

	public void openMultipleIngredientPopup(final OrderItem orderItem) {

		// Multiple-ingredient popup gets the current order and the order item under the
		// ingredients key; its result goes to handleIngredients.
		final Intent intent = new Intent(this, ItemMultipleIngredientsPopupActivity.class);
		prepareCurrentOrderToPass(intent);
		prepareBeanToPass(intent, orderItem, "bundle_main_activity_item",
				PBLCommunicationUtils.getPassOrderItemToItemIngredients(orderItem.getId()));
		openActivityForResult(intent, ItemMultipleIngredientsPopupActivity.class, this::handleIngredients);
	}

	public void openPayPopup() {
		// A collective order stops being collective when paid here, with a toast. busy stays true
		// until the popup closes, which blocks startPaymentFlow meanwhile.
		if (getCurrentOrder().isCollective()) {
			getCurrentOrder().setCollective(false);
			showToast(R.string.takeover_group_order_info_info, 2);
		}

		setPayPopupActive(true);

		final Intent intent = new Intent(this, PaymentActivity.class);

		if (getCurrentOrder() != null)
			prepareCurrentOrderToPass(intent);

		// The customer display switches to the tip view before the payment screen opens.
		CFDEvent.showTip(getCurrentOrder(), getApp());

		openActivityForResult(intent, PaymentActivity.class, this::handleOpenPayment, this::onPayPopupClosed);
	}



    // endregion

    @Override
    public void openPayment(Intent intent) {
        // Payment result: takeover actions go to handlePrevOrders and stop; a client-filtered
        // action also opens open orders. Then parameters reset, change due is shown, the passed
        // order becomes current, reports start and the cashier is logged out.
        if (intent == null) return;

        if("action_takeover_order".equals(intent.getAction())) {
            handlePrevOrders(intent);
            return;
        }

        if("action_open_orders_client_filtered".equals(intent.getAction())) {
            Intent openOrdersIntent = new Intent(this, OpenOrdersActivity.class);
            openOrdersIntent.putExtra("bundle_client_name", intent.getStringExtra("bundle_client_name"));
            openOrdersIntent.setAction("action_activity_previous_orders");

            if (intent.hasExtra("bundle_filter_client")) {
                openOrdersIntent.putExtra("bundle_filter_client", intent.getStringExtra("bundle_filter_client"));
            }

            openOrdersIntent.putExtra("bundle_open_orders", true);

            prepareCurrentOrderToPass(openOrdersIntent);
            openActivityForResult(openOrdersIntent, OpenOrdersActivity.class, this::handlePrevOrders);

        }

        setOrderItemServedOrder(1);
        setOrderItemQuantity(1.0);
        setOrderItemGuestNo(1);

        buttonItemServeOrder.setText(String.format(Locale.getDefault(), "%d", getOrderItemServedOrder()));
        buttonItemGuestNo.setText(String.format(Locale.getDefault(), "%d", getOrderItemGuestNo()));
        buttonItemQuantity.setText(new DecimalFormat("0.##").format(getOrderItemQuantity()));

        if(intent.hasExtra("payment_rest")) {
            showRestOverlay(intent.getDoubleExtra("payment_rest", 0.0), true);
        }

        if (intent.hasExtra("bundle_order_id")) {
            String currentOrderId = intent.getStringExtra("bundle_order_id");
            setCurrentOrder(getApp().getPassableOrder(currentOrderId));
        }
        // start cashier report
        User cashier = getCurrentCashier();
        // Cashier report runs only when the report type preference is non-zero, using the current
        // time.
        if (PBLPreferencesUtils.getDefaultCashReportType(0) != 0 && cashier != null) {
            CashReportStartAsync.startCashierReport(getApp(), this, cashier, System.currentTimeMillis());
        }

        updateOrder(true);

        // A driver and date in the result start the driver report for that date.
        if(intent.hasExtra("bundle_driver") && intent.hasExtra("date")) {
            CashReportDriverStartAsync.startDriverReportOnline(getApp(), this,
                    intent.getLongExtra("date", PBLDateUtils.getDate().getTime()), (User) intent.getSerializableExtra("bundle_driver"));
        }

        autoLogout();
        // Clearing busy here also refreshes the screen through setPayPopupActive.
        setPayPopupActive(false);
    }

    public void openPizzaModule(Item item) {
        // Pizza items need mapped meal sizes. A pending scanned number turns into a code-assign
        // request; otherwise the up-menu overlay is re-laid out and the pizza screen opens once
        // with the item, parameters and a normal source.
        if (item.hasMealSizesMapped()) {
            if (getNumber() != null) {
                setCodeAssignRequestTask(new CodeAssignRequestTask(item, getNumber(), getApp()));
                showProgressLayout(null);
                getCodeAssignRequestTask().subscribe(this);

                if (getInfoView() != null) {
                    runOnUiThread(this::removeInfoViewAndNumber);
                    return;
                }
            } else {
                if (getUpMenuIds() != null && getUpMenuView() != null) {
                    runOnUiThread(this::repositionUpMenuView);
                }

                if (!getApp().bistroActivityPoolContainsBistroActivity(PizzaActivity.class)) {
                    Intent intent = new Intent(this, PizzaActivity.class);
                    intent.putExtra("pizza_item", item);
                    intent.putExtra("pizza_serving_order", getOrderItemServedOrder());
                    intent.putExtra("bundle_quantity_order_item", getOrderItemQuantity());
                    intent.putExtra("bundle_guest_no_order_item", getOrderItemGuestNo());
                    intent.putExtra("bundle_recommendation", RecommendationSource.normal);

                    prepareCurrentOrderToPass(intent);
                    openActivityForResult(intent, PizzaActivity.class, this::handlePizza);
                }

            }
        } else {
            // This will be shown when meal sizes on pizza items are not mapped
            showToast(R.string.meal_sizes_not_mapped, 2);
        }
    }

    public void openPreorder() {
        openClientsPopup(5);
    }

    public void openSplitOrder() {

        // Checks cashier, terminal short ids and collective state; when split_order needs
        // confirmation the lock result continues in openSplitOrdersPopup, otherwise the popup
        // opens directly.
        if(getApp().getCurrentCashier() == null) {
            Intent cashierLogin = LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_log_cashier), null, null, null);
            openActivityForResult(cashierLogin, LockPatternActivity.class, this::handleLogCashierDirectly);
            return;
        }

        if(getApp().getTerminalShortId() == null || getApp().getTerminalShortId().isEmpty()) {
            showToast(R.string.error_terminal_id_short, 2);
            return;
        }

        if (getCurrentOrder() != null && getCurrentOrder().getTerminalShortId().isEmpty()) {
            showToast(R.string.error_terminal_id_short, 2);
            return;
        }

        if(getCurrentOrder() != null && getCurrentOrder().isCollective()) {
            showToast(R.string.takeover_group_order_error_info, 2);
            return;
        }

        if(shouldAskForPermission("split_order", "Order", getString(R.string.pattern_operation_split_orders))) {
            Intent loginIntent = LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_split_orders),
                    null, "split_order", "Order",
                    getString(R.string.pattern_operation_split_orders));
            openActivityForResult(loginIntent, LockPatternActivity.class, this::openSplitOrdersPopup);
            return;
        }

        if(getCurrentOrder() != null && getCurrentOrder().isCollective()) {
            showToast(R.string.takeover_group_order_error_info, 2);
            return;
        }

        Intent splitOrderIntent = new Intent(this, SplitOrdersPopupActivity.class);
        splitOrderIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (getCurrentOrder() != null) {
            prepareCurrentOrderToPass(splitOrderIntent);
        }

        // The split result goes to the registered compose activity through
        // dispatchSecondaryIntent.
        openActivityForResult(splitOrderIntent, SplitOrdersPopupActivity.class, this::dispatchSecondaryIntent);
    }

    @Override
    public void openTables(Intent intent) {
        // Tables results are applied only when an intent came back.
        if (intent == null) return;
        applyOpenTablesIntent(intent);
    }

    public void openTablesActivity(String action) {
        // The current order travels in a bundle; the result goes to handleOpenTables.
        Bundle bundle = new Bundle();
        prepareCurrentOrderToPass(bundle);
        openActivityForResult(action, TablesPopupActivity.class, bundle, this::handleOpenTables);
    }

    public void openTakeout() {
        // Takeout shortcut opens the clients popup on tab 6.
        openClientsPopup(6);
    }

    public final void applyOpenTablesIntent(Intent intent) {
        // Tables result: the previous-orders action requests the full order through the registered
        // compose activity and shows the passed order meanwhile; a table selection holds the
        // current non-empty order without refresh first; otherwise only the same order is
        // refreshed.
        if(intent != null) {
            String currentOrderId = intent.getStringExtra("bundle_order_id");

            Order order = getApp().getPassableOrder(currentOrderId);

            if (intent.getAction() != null && intent.getAction().equals("action_activity_previous_orders")) {
                dispatchSafeFullOrder(intent, order);
                setCurrentOrder(order);
                updateOrder(false);
                return;
            }

            if (intent.getAction() != null && intent.getAction().equals("order_selected_from_table")) {
                if(getCurrentOrder() != null && getCurrentOrder().getOrderItems(true).size() > 0) {
                    holdCurrentOrder(false);
                }
                setCurrentOrder(order);
                updateOrder(true);
                return;
            }

            if((getCurrentOrder() != null && getCurrentOrder().equals(order))) {
                setCurrentOrder(order);
                updateOrder(false);
            }
        }
    }

    // Entry for the pay button and key: short ids, order size limit, empty order and cashier are
    // checked, then the kitchen ask dialog (action 2) or onPayButtonPressed runs.
    public void pay() {

        if(getApp().getTerminalShortId() == null || getApp().getTerminalShortId().isEmpty()) {
            showToast(R.string.error_terminal_id_short, 2);
            return;
        }

        if (getCurrentOrder() != null && getCurrentOrder().getTerminalShortId().isEmpty()) {
            showToast(R.string.error_terminal_id_short, 2);
            return;
        }

        if (PBActivityUtils.isOrderSizeExceeded(this)) return;

        if ((getCurrentOrder() == null || getCurrentOrder().getOrderItems(true).isEmpty())) {
            showToast(R.string.bistro_toast_order_empty, 2);
            return;
        }

        if(getApp().getCurrentCashier() == null) {
            Intent cashierLogin = LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_log_cashier), null, null, null);
            cashierLogin.putExtra("action_pay_order", true);
            openActivityForResult(cashierLogin, LockPatternActivity.class, this::handleLogCashierDirectly);
            return;
        }

        if (checkAskKitchenSend(getCurrentOrder())) {
            showKitchenSendAskDialog(2);
        } else {
            onPayButtonPressed();
        }
    }

    @Override
    public void paymentLoyaltyCard(Intent intent) {
        if (intent != null) {
            UUID paymentId = UUID.fromString(intent.getStringExtra("bundle_payment_id"));

            if (intent.getExtras() != null && intent.hasExtra("bundle_order_id")) {
                String groupOrderId = intent.getStringExtra("bundle_order_id");
                Order order = getApp().getPassableOrder(groupOrderId);
                PaymentMethod paymentMethod =
                        PaymentMethod.getPaymentMethodForPaymentType(PaymentType.loyalty_card.name());
                PaymentSettings paymentSettings = new PaymentSettings(paymentId, order, intent.getExtras().getBoolean("bundle_full_paid"),
                        new BigDecimal(intent.getExtras().getDouble("bundle_amount_paid")).setScale(2, RoundingMode.HALF_UP),
                        BigDecimal.ZERO, paymentMethod);

                paymentSettings.setTrial(paymentMethod.isProbationaryOrder())
                        .setLoyaltyCard((LoyaltyCard) intent.getExtras().getSerializable("selected_loyalty_card"));
                PBLUtils.onPaymentTypeSelected(order, order.getUser(), paymentSettings, this);
                updateOrder(false);
            } else {
                if (intent.getExtras() != null) {
                    PaymentMethod paymentMethod =
                            PaymentMethod.getPaymentMethodForPaymentType(PaymentType.loyalty_card.name());
                    BigDecimal paidValue = new BigDecimal(intent.getExtras().getDouble("bundle_amount_paid"))
                            .setScale(2, RoundingMode.HALF_UP);
                    PaymentSettings paymentSettings = new PaymentSettings(paymentId, getCurrentOrder(),
                            intent.getExtras().getBoolean("bundle_full_paid"), paidValue, BigDecimal.ZERO, paymentMethod);

                    paymentSettings.setTrial(paymentMethod.isProbationaryOrder())
                            .setLoyaltyCard((LoyaltyCard) intent.getExtras().getSerializable("selected_loyalty_card"));

                    PBLUtils.onPaymentTypeSelected(getCurrentOrder(), getCurrentOrder().getUser(), paymentSettings, this);
                    updateOrder(false);
                }
            }
        }
    }

    @Override
    public void pizza(Intent intent) {
        // Pizza screen result. A delivery action opens the delivery tab first. The returned item's
        // previous value is zeroed along with its set members, then it goes to an up-menu batch or
        // is added when new.
        if (intent == null) return;
        if (intent.getAction() != null && intent.getAction().equals("action_delivery")) {
            openDelivery();
        }

        updateOrder(true);
        String passOrderItemKey = intent.getStringExtra("bundle_order_item_id");
        if (passOrderItemKey != null) {
            OrderItem orderItem = (OrderItem) getApp().getPassableBean(passOrderItemKey);
            orderItem.setPreviousValue(0.0d);
            for (OrderItem orderItemSetItem : orderItem.getActiveSetMembers()) {
                orderItemSetItem.setPreviousValue(0.0d);
            }
            if (getUpMenuIds() != null) {
                PBActivityUtils.handleUpMenuItem(null, null, orderItem, this);
            } else if (getCurrentOrder().getOrderItem(orderItem.getId(), false) == null) {
                RecommendationSource recommendation = (RecommendationSource) intent.getSerializableExtra("bundle_recommendation");
                getCurrentOrder().addOrderItem(orderItem);
                if (!orderItem.hasAutomaticDiscount()) {
                    checkAutomaticDiscount(orderItem, recommendation);
                }
                Calc.calculateOrder(getCurrentOrder());
                if (getCurrentOrder().isOrderMaxPriceExceeded(orderItem)) {
                    showToast(R.string.max_price_exceeded, 2);
                    updateOrder(false);
                }
                if(((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment() != null) {
                    ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment().scrollToItem(orderItem.getId());
                }
                // Sources other than normal and fromRecommendation only check set recommendations.
                if (recommendation != RecommendationSource.normal && recommendation != RecommendationSource.fromRecommendation) {
                    checkItemSetRecommendations();
                } else {
                    PBDbUtils.addAutomaticRecommendations(orderItem, orderItem.getMealSize(), this, getCurrentOrder().getTarget());
                    // open recommendations
                    if (recommendation == RecommendationSource.normal && PBDbUtils.hasPromosOrRecommendations(orderItem, orderItem.getMealSize(), getCurrentOrder().getTarget())) {
                        Intent recommendationsIntent = new Intent(this, ItemRecommendationsActivity.class);
                        recommendationsIntent.putExtra("parameter_order_item_served_order", getOrderItemServedOrder());
                        recommendationsIntent.putExtra("parameter_order_item_guest_no", getOrderItemGuestNo());
                        prepareCurrentOrderToPass(recommendationsIntent);
                        prepareBeanToPass(recommendationsIntent, orderItem.getMealSize(), "bundle_meal_size_id", PBLCommunicationUtils.getPassMealSizeForRecommendations(orderItem.getMealSize().getId()));
                        prepareBeanToPass(recommendationsIntent, orderItem, "bundle_order_item_id", PBLCommunicationUtils.getPassOrderItemKey(orderItem.getId()));
                        openActivityForResult(recommendationsIntent, ItemRecommendationsActivity.class, this::handleRecommendations, this::handleRecommendations);
                    } else { //if there are no recommendations open item sets recommendations
                        checkItemSetRecommendations();
                    }
                }

            }
            updateOrder(false);
            CFDEvent.itemAdded(getCurrentOrder(), getApp());
            if(((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment() != null)
                ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment().scrollToItem(orderItem.getId());
        }
        // Quantity returns to 1 whether or not an item came back.
        setOrderItemQuantity(1.0);
        buttonItemQuantity.setText(new DecimalFormat("0.##").format(getOrderItemQuantity()));
    }

    @Override
    public void prevOrders(Intent intent) {
        // Open orders result: a card-paid action loads only when it concerns the current order;
        // any other passed order is loaded in full; no order resets content.
        if (intent != null) {
            String orderId = intent.getStringExtra("bundle_order_id");
            Order order = orderId != null ? getApp().getPassableOrder(orderId) : null;

            if (order != null) {
                if ("action_card_paid".equals(intent.getAction())) {
                    if (getCurrentOrder() != null && getCurrentOrder().equals(order)) {
                        dispatchSafeFullOrder(intent, order);
                    }
                } else {
                    dispatchSafeFullOrder(intent, order);
                }
            } else {
                reloadContent(null, null);
            }

            // A removed opened order resets parameters and drops the current order from open
            // orders.
            if(intent.getBooleanExtra("bundle_opened_order_removed", false)) {
                setOrderItemServedOrder(1);
                setOrderItemQuantity(1.0);
                setOrderItemGuestNo(1);

                buttonItemQuantity.setText(new DecimalFormat("0.##").format(getOrderItemQuantity()));
                buttonItemGuestNo.setText(String.format(Locale.getDefault(), "%d", getOrderItemGuestNo()));
                buttonItemServeOrder.setText(String.format(Locale.getDefault(), "%d", getOrderItemServedOrder()));

                removeOrderFromOpenOrders(getCurrentOrder(), false);
                updateOrder(true);
                reloadContent(null, getCurrentOrder());
            }
        }
    }

    @Override
    public void printTestRecipe(Intent intent) {
        if (intent == null) return;
        // print test recipe for the current order
        User user = (User) intent.getSerializableExtra("user");
        PBUtils.onPrintTestRecipeConfirmed(user, getApp(), getCurrentOrder());
    }

    public final void startOrderFromIntent(Intent intent) {
        // Split popup result: the passed order becomes current, and a new order starts when there
        // is none, it is empty, or action_update_order is set.
        if (intent == null) return;
        String currentOrderId = intent.getStringExtra("bundle_order_id");
        if (currentOrderId != null) {
            setCurrentOrder(getApp().getPassableOrder(currentOrderId));
        }

        if ((getCurrentOrder() == null || getCurrentOrder().getOrderItems(true).isEmpty())
                || intent.getBooleanExtra("action_update_order", false)) {
            startNewOrder();
        }

        updateOrder(true);

        getHandler().postDelayed(this::showOrderOnCustomerDisplay2, 1000L);
    }

    public final void refreshModulesAndOrderSize(Intent intent) {
        // After settings or history: module buttons, backgrounds and the open-order count are
        // refreshed.
        checkModules();
        updateButtonBackgrounds();
        refreshOpenOrderSize();
    }

    @Override
    public void recommendations(Intent intent) {
        // Recommendations screen result only continues with set recommendations.
        checkItemSetRecommendations();
    }

    @Override
    public void refreshOpenOrderSize() {
        // The previous count task is unsubscribed so a late result cannot overwrite the newer
        // count.
        if (openOrdersCountTask != null) {
            openOrdersCountTask.unsubscribe();
        }
        openOrdersCountTask = new GetOpenOrdersCountTask(null, Collections.EMPTY_LIST, Collections.EMPTY_LIST, null, GetOpenOrdersTask.LongType.all, null);
        openOrdersCountTask.subscribe(this);
    }

    @Override
    public void refundNoteAdded(Order order, User user) {
        // Once a refund note is added, clearing resumes through clearOrder.
        clearOrder(order);
    }
  @Override
  public void onSetDiscount() {
  }

  @Override
  public void reloadContent(String action, Order order) {
    // Handles sync and navigation actions by name; every call, with or without an action, ends in
    // an animated updateOrder.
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
      // A rejected current order matching the held or loaded order is dropped from open orders and
      // the parameters reset.
      case "action_activity_previous_orders":
      case "action_sync_service_new_held_order":
      case "action_sync_device_new_held_order":
        if (getCurrentOrder() != null) {
          if (getCurrentOrder()
              .equals(order)) {
            if (getCurrentOrder()
                .getStatus()
              .equals(Status.rejected)) {
              setOrderItemServedOrder(1);
              setOrderItemQuantity(1D);
              setOrderItemGuestNo(1);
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
      // Disabled modules are reloaded from the database into the current location and the buttons
      // re-laid out.
      case "action_disabled_module":
        showOccupiedTables = PBLPreferencesUtils.isShowOccupiedTables();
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
        updateOrder(false);
        ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment()
            .scrollToBottom();
        break;
      case "action_hold_order":
        startNewOrder();
        updateOrder(false);
        break;
      case "action_reload_open_orders":
        refreshOpenOrderSize();
        // The progress statuses of the current and passed orders are compared after the count
        // refresh.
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
    updateOrder(true);
  }

  /**
   * In landscape, widens the filter field and hides the item buttons while a filter is typed.
   */
  public final void adjustLandscapeLayout() {
    // In landscape with text, the parameter and deposit buttons hide and the field widens to
    // 300dp; empty text restores 150dp, shows quantity and lets checkModules decide the rest.
    // Portrait is unchanged.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      if (filterText.getText()
          .length() > 0) {
        buttonItemGuestNo.setVisibility(View.GONE);
        buttonItemQuantity.setVisibility(View.GONE);
        buttonItemServeOrder.setVisibility(View.GONE);
        refundableDepositButton.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = filterText.getLayoutParams();
        layoutParams.width = PBLDisplayUtils.convertDpToPixel(300.0F,
          this);
        filterText.setLayoutParams(layoutParams);
      } else {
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
    // After the table reminder the chosen table is applied; unless the result came from previous
    // orders, holding continues.
    if (extras != null) {
      applyOpenTablesIntent(extras);
      if (!"action_activity_previous_orders".equals(extras.getAction())) {
        onHoldOrder();
      }
    }
  }

  @Override
  public void remindTablesFromPay(Intent extras) {
    // Same as remindTablesFromHold but payment continues.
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
    // The printer button decides middle versus left: the background goes to the chat button when
    // chat is enabled, otherwise to container 0.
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
    // Posted so the background change runs on the handler's thread.
    getHandler().post(this::updatePreviousOrdersButtonBackground);
  }

  public void setOpenOrderButtonRed() {
    getHandler().post(this::updatePreviousOrdersButtonMagentaBackground);
  }

  @Override
  public boolean isTerminal() {
    return true;
  }

  @Override
  public void finishWithoutSetGuestNumber() {
  }

  public void setPayPopupActive(boolean bool) {
    // busy doubles as the pay-popup flag; turning it off refreshes the screen.
    this.busy = bool;
    if (!busy) {
      refresh();
    }
  }

  @Override
  public void startServices() {
    super.startServices();
    // Each selected printer is announced to the printer service after the base services start.
    List<Printer> printers = PBLPrinterUtils.retrieveSelectedPrinters(getApp());
    for (Printer printer : printers) {
      if (printer.isSelected()) {
        PBLPrinterUtils.sendAddPrinterIntent(getApp(), printer);
      }
    }
  }

  public final void requestSafeFullOrder(Intent callerIntent, Order passedOrder) {
    // Without bundle_full_order a new load starts only when none is running, otherwise the request
    // is dropped; with it the passed order is used as is.
    boolean fullOrder = callerIntent.getBooleanExtra("bundle_full_order",
      false);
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
    // Reads the confirming user from the lock result; a missing user does nothing.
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
    // The passed order id is resolved and taken over.
    Order order = getApp().getPassableOrder(data.getStringExtra("bundle_order_id"));
    onTakeoverOrder(order);
  }

  /** Makes the order the intent passes ("bundle_order_id") the current one, when it passes one. */
  public final void handlePassedOrder(Intent intent) {
    // An unknown or missing id leaves the current order unchanged.
    String orderId = intent.getStringExtra("bundle_order_id");
    Order passedOrder = orderId != null ? getApp().getPassableOrder(orderId) : null;
    if (passedOrder != null) {
      setCurrentOrder(passedOrder);
    }
  }

  public final void handleOrderIntent(Intent callerIntent) {
    if (callerIntent == null) {
      return;
    }

    // Orders opened from reports go to handlePrevOrders; otherwise the passed order becomes
    // current or a new one starts, and buttons, modules and counts refresh.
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
    // Without a current order nothing changes; an order without a refund note is left as is.
    if (getCurrentOrder() == null) {
      return;
    }

    Note refundNote = getCurrentOrder().getRefundNote();
    if (refundNote != null) {
      getCurrentOrder().removeNote(refundNote);
    }
  }

  @Override
  public void updateCashier(User cashier) {
    // The cashier button follows every cashier change.
    super.updateCashier(cashier);
    updateCashierButton();
  }

  public void updateCashierButton() {
    User user = getApp().getCurrentCashier();
    // Without a cashier the image hides and the label shows the no-cashier text; otherwise the
    // image, name or email and selected state show.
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
    // Setting the text fires the filter watcher.
    filterText.setText(filter);
  }

  @Override
  public void updateOrder(boolean animation) {
    AbstractBean currentCashier = getCurrentCashier();
    // Before drawing, an order that is not open, or an open order owned by another user than the
    // cashier (unless collective or persisted collective), is replaced by a new order; cashier A
    // over B's open order gets a fresh one.
    if ((getCurrentOrder() != null) && ((getCurrentOrder().getStatus() != Status.open) ||
      ((getCurrentOrder()
          .getUser() != null) && (currentCashier != null) && !getCurrentOrder()
          .isCollective() && !currentCashier.equals(getCurrentOrder()
              .getUser()) && !getCurrentOrder()
          .isPersistedCollective()))) {
      startNewOrder();
      updateOrder(false);
    }

    super.updateOrder(animation);
    // Fragment updates need both fragments; otherwise only the base update runs.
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
    BistroActivity activity = getApp().getBistroActivity(ComposeOrderActivity.class);
    if (activity instanceof ComposeOrderActivity) {
      ((ComposeOrderActivity) activity).requestSafeFullOrder(intent,
        passedOrder);
    }
  }

  public final void dispatchOrderIntent(Intent intent) {
    // Forwards settings and history results to the registered compose activity.
    BistroActivity activity = getApp().getBistroActivity(ComposeOrderActivity.class);
    if (activity instanceof ComposeOrderActivity) {
      ((ComposeOrderActivity) activity).handleOrderIntent(intent);
    }
  }

  public final void dispatchSecondaryIntent(Intent intent) {
    // Forwards split popup results to the registered compose activity.
    BistroActivity activity = getApp().getBistroActivity(ComposeOrderActivity.class);
    if (activity instanceof ComposeOrderActivity) {
      ((ComposeOrderActivity) activity).startOrderFromIntent(intent);
    }
  }

  @Override
  public ComposeOrderViewModel getViewModel() {
    // ViewModelProvider returns the same ComposeOrderViewModel for this activity across calls and
    // configuration changes.
    return new ViewModelProvider(this).get(ComposeOrderViewModel.class);
  }

  @Override
  public void onMenuItemSelected(AbstractBean bean, MealSize mealSize, View imageView) {
    if (bean != null) {
      // busy only spans the synchronous part of the selection.
      busy = true;
      itemClickSelect(bean, mealSize, imageView);
      busy = false;
    }
  }

  @Override
  public void onMenuItemSelected(AbstractBean bean, MealSize mealSize, double quantity) {
    if (bean != null) {
      // The quantity applies to this selection only and the stored value returns to 1 afterwards;
      // 3 adds three units.
      setOrderItemQuantity(quantity);
      itemClickSelect(bean, mealSize, null);
      setOrderItemQuantity(1D);
    }
  }

  @Override
  public void onMenuItemSelected(AbstractBean bean) {
    // Plain selection with no size and no view.
    onMenuItemSelected(bean, null, null);
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void handleEvent(CopyCardConfirmationPrintedEvent event) {
    // A printed copy closes the confirmation dialog if shown; the sticky event is removed either
    // way.
    CardConfirmationCopyDialogFragment dialogFragment =
      (CardConfirmationCopyDialogFragment) getSupportFragmentManager().findFragmentByTag(CardConfirmationCopyDialogFragment.class.getSimpleName());
    if (dialogFragment != null) {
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
    // Only the details list is updated; the item must already be in the order.
    if (((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment() != null) {
      ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment()
          .addItemToOrder(orderItem);
    }
  }

  public void openPizzaModule(OrderItem orderItem) {
    // Edits an existing order item in the pizza screen with an autoRecommendation source; refused
    // for collective orders.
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
    // Up-menu cart items only, and only while the activity is alive: the up-menu overlay is
    // removed and re-added with the other layout, then the add-ingredients dialog opens.
    if (getUpMenuIds() != null && !getUpMenuIds().isEmpty()) {
      if (!isDestroyed() && !isFinishing()) {
        if (getUpMenuView() != null) {
          WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
          WindowManager.LayoutParams windowsParams = PBDisplayUtils.getInfoButtonLayout(false);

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
          // With no groups, the cart item's ingredients are cleared, the next up-menu item is
          // handled and an error toast shown.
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
