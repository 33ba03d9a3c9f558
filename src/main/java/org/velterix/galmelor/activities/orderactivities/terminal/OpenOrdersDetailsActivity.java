/*
 * Shows one order, the activity's current order, and lets the cashier act on it from this screen.
 * On creation it reloads the order and its related rows, fills the header, client, invoice and
 * delivery panels and the item list. It then builds a grid of action buttons; which buttons appear
 * depends on whether the order belongs to the cashier, whether it is open or paid, and which
 * delivery list (if any) opened the screen. Every click goes through handleButtonClick, which acts
 * at once, asks for a lock pattern first, opens a dialog, or finishes with an action name and
 * bundle for the caller to handle. Dialog callbacks such as tablesFromRecentOrders, booking and
 * openClients write the changed fields to the order row, refresh the panels through
 * updateButton(target) and push the change to other devices.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.SnapshotType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.helpers.ProgressStatusMessage;
import com.galmelor.poslib.printer.app.PBAppConnectionUtils;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbGetOrder;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLSnapshotUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.RightFilterDrawerActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;
import org.velterix.galmelor.activities.viewmodels.OpenOrdersDetailsViewModel;
import org.velterix.galmelor.adapters.OrderDetailsAdapter;
import org.velterix.galmelor.fragments.MainFiltersFragment;
import org.velterix.galmelor.fragments.deliverysettlement.CanceledDeliveryListFragment;
import org.velterix.galmelor.fragments.deliverysettlement.CurrentDeliveryListFragment;
import org.velterix.galmelor.fragments.deliverysettlement.DeliveryPaymentMethodDialogFragment;
import org.velterix.galmelor.fragments.deliverysettlement.OnTheWayDeliveryListFragment;
import org.velterix.galmelor.fragments.deliverysettlement.SettledDeliveryListFragment;
import org.velterix.galmelor.fragments.deliverysettlement.buttonlisteners.DeliveredOnClickListener;
import org.velterix.galmelor.fragments.deliverysettlement.buttonlisteners.DeliveryRevertClickListener;
import org.velterix.galmelor.fragments.deliverysettlement.buttonlisteners.MapOnClickListener;
import org.velterix.galmelor.fragments.dialogs.ChooseKitchenTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ConfirmRemoveDialogFragment;
import org.velterix.galmelor.fragments.dialogs.DeliveryDriverPopup;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RecentOrdersStatusDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RecentOrdersTargetDialogFragment;
import org.velterix.galmelor.fragments.dialogs.TakeoverOrderAsDriverDialogFragment;
import org.velterix.galmelor.fragments.dialogs.TakeoverOrderDialogFragment;
import org.velterix.galmelor.fragments.settings.history.OrderHistoryDetailsFragment;
import org.velterix.galmelor.fragments.terminal.clients.ClientDetailsFragment;
import org.velterix.galmelor.interfaces.OnCloseListener;
import org.velterix.galmelor.interfaces.OnGetSafeFullOrderListener;
import org.velterix.galmelor.interfaces.OnOrderBuzzerListener;
import org.velterix.galmelor.interfaces.OnOrderDetailsAdapterListener;
import org.velterix.galmelor.interfaces.OnRefreshRequestedPaymentMethod;
import org.velterix.galmelor.interfaces.OnSendTargetTaskListener;
import org.velterix.galmelor.interfaces.OnTakeoverAsDriverListener;
import org.velterix.galmelor.tasks.GetSafeFullOrderTask;
import org.velterix.galmelor.tasks.OrderBuzzerTask;
import org.velterix.galmelor.tasks.SendTargetTask;
import org.velterix.galmelor.tasks.carts.CancelUberEatsCartTask;
import org.velterix.galmelor.utils.PBActivityUtils;
import org.velterix.galmelor.utils.PBOpenOrdersUtils;
import org.velterix.galmelor.utils.PBOrderUtils;
import org.velterix.galmelor.utils.PBUtils;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.OrderTableWelroRia;
import org.welroria.generated.PaymentTableWelroRia;

/**
 * Shows order details. Able to remove, takeover, kitchen print, receipt print, print delivery
 *
 */

@SuppressLint("NonConstantResourceId")
public class OpenOrdersDetailsActivity extends RightFilterDrawerActivity implements OnSendTargetTaskListener,
        PickTimeDialogFragment.OnPickTimeListener, OnTakeoverAsDriverListener, OnRefreshRequestedPaymentMethod, OnCloseListener,
        OnOrderDetailsAdapterListener, OnOrderBuzzerListener, OnGetSafeFullOrderListener{

    /**
     * Kinds of action button this screen can show. Each value is stored as the tag of its button
     * view: onButtonViewClick reads it back for handleButtonClick, getButtonTitle picks the label
     * from it and updateButton finds the view by it. A new value needs a case in both switches;
     * otherwise its title falls to the empty default and a click does nothing, because
     * handleButtonClick has no default branch.
     */
    public enum OpenOrderDetailsButton {
        progress_status,
        print_receipt,
        print_trial,
        print_kitchen,
        print_delivery,
        remove_order,
        target,
        takeover_order,
        refund_order,
        map,
        take_over_as_driver,
        back_to_new,
        taken,
        back_to_on_the_way,
        payment_form,
        food_alert,
        current_order,
        buzzer,
        cancel_uber_eats,
        status_change
    }

    /**
     * All of these are bound by ButterKnife.bind in onCreate and stay null before that call, so
     * bindOrderData, the refresh methods and buildButtons must run after it. The bindings are not
     * marked optional, so both the TM and the standard layout returned by getContentResId need
     * every id listed here.
     */
    @BindView(R.id.created_time) TextView createdTimeTextView;
    @BindView(R.id.delivered_time) TextView deliveredTimeTextView;
    @BindView(R.id.sum_value) TextView sumTextView;
    @BindView(R.id.order_number) TextView orderNumberTextView;
    @BindView(R.id.target) TextView targetTextView;
    @BindView(R.id.target_image) ImageView targetImage;
    @BindView(R.id.cashier) TextView cashierTextView;
    @BindView(R.id.status) TextView statusTextView;
    /**
     * predictedContainer holds the predicted-time button. refreshTarget hides it for in_restaurant
     * orders, and the settled and canceled delivery button sets hide it as well.
     */
    @BindView(R.id.layout_times) View predictedContainer;
    /**
     * deliveredLayout is only made visible by bindOrderData, and only when the order has a
     * driver-delivered time.
     */
    @BindView(R.id.layout_times3) View deliveredLayout;
    @BindView(R.id.predicted_time) Button predictedTimeButton;
    @BindView(R.id.client_name) TextView clientNameTextView;
    @BindView(R.id.client_nip) TextView clientNipTextView;
    @BindView(R.id.clients_info_note) TextView clientNoteTextView;
    @BindView(R.id.client_phone) TextView clientPhoneTextView;
    @BindView(R.id.client_email) TextView clientEmailTextView;
    @BindView(R.id.client_address) TextView clientAddressTextView;
    @BindView(R.id.client_name_delivery) TextView clientDeliveryNameTextView;
    @BindView(R.id.client_delivery_phone) TextView clientDeliveryPhoneTextView;
    @BindView(R.id.client_delivery_adress) TextView clientDeliveryAddressTextView;
    @BindView(R.id.textView_address_text) TextView clientDeliveryAddressLabelTextView;
    @BindView(R.id.client_delivery_note) TextView clientDeliveryNoteTextView;
    @BindView(R.id.delivery_container_label) TextView clientDeliveryAddressTitleTextView;
    @BindView(R.id.client_delivery_note_label) TextView clientDeliveryNoteTextViewLabel;
    @BindView(R.id.client_name_invoice) TextView clientInvoiceNameTextView;
    @BindView(R.id.client_nip_invoice) TextView clientInvoiceNipTextView;
    @BindView(R.id.client_adress_invoice) TextView clientInvoiceAddressTextView;
    @BindView(R.id.user_cashier_image) CircularImageView userImage;
    /**
     * divider is hidden together with predictedContainer when the screen shows the settled or
     * canceled delivery button set.
     */
    @BindView(R.id.view1) View divider;
    @BindView(R.id.status_image) ImageView statusImage;
    @BindView(R.id.pager) TextView pagerTextView;
    @BindView(R.id.guest_no) TextView guestNoTextView;
    @BindView(R.id.barcode) TextView barcodeTextView;
    @BindView(R.id.client_group) TextView clientGroupTextView;
    @BindView(R.id.client_address_label) TextView clientLabelAddressTextView;
    @BindView(R.id.client_nip_label) TextView clientLabelNipTextView;
    @BindView(R.id.client_phone_label) TextView clientLabelPhoneTextView;
    @BindView(R.id.client_group_label) TextView clientLabelGroupTextView;
    /**
     * Receives each filled TableRow, either from addButtonToRow once a row is full or from
     * buildButtons for the last, partly filled row.
     */
    @BindView(R.id.table_layout_buttons) TableLayout buttonsTableLayout;
    /**
     * These two views are only ever switched to visible, in bindOrderData, when the order has an
     * active global discount. The label keeps its layout text when the discount has an empty name.
     */
    @BindView(R.id.discount_value) TextView discountValueTextView;
    @BindView(R.id.discount_label) TextView discountLabelTextView;

    /**
     * Read once in onCreate from getCurrentCashier; the screen finishes at once when it is null.
     * It decides isOwnOrder and driver checks, and it is handed to snapshots, takeover results and
     * the payment-method dialog. bindOrderData declares a local variable of the same name that
     * shadows this field.
     */
    public User cashier;
    /**
     * Row being filled by addButtonToRow. It is replaced with a fresh row each time the current
     * one is added to buttonsTableLayout.
     */
    public TableRow currentRow;
    /**
     * Static, so it is shared by every instance of this screen. onCreate sets it to false only on
     * a fresh start, the buzzer click sets it to true before starting the task, and
     * onErrorOrderBuzzer sets it back to false. A second tap after a successful buzz therefore
     * only shows a toast.
     */
    public static boolean buzzerSent = true;

    /**
     * Used for the created, delivered and predicted times: the multiline form puts the time above
     * the date on the standard layout, and the single-line form is used on TM.
     */
    public final SimpleDateFormat dateFormatMultiline = new SimpleDateFormat("HH:mm:ss\ndd/MM/yyyy", Locale.getDefault());
    public final SimpleDateFormat dateFormatSingleLine = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.getDefault());
    /**
     * Raw list holding every button view made by createButtonView, in creation order. updateButton
     * searches it by tag to relabel a button and to show or hide print_delivery.
     */
    public final List buttonViews = new ArrayList();
    /**
     * Simple class name of the delivery list fragment that opened this screen, or null when it was
     * not opened from one. buildButtons chooses the delivery button sets by comparing it with
     * those fragment names, and refund_order uses it to tell the settings screen where it came
     * from.
     */
    public String currentDeliveryFragment = null;
    /**
     * Most recent target push started by a dialog callback. Each callback overwrites it, and
     * onDestroy unsubscribes the last one so its response is not delivered to a finished activity.
     */
    public SendTargetTask sendTargetTask;

    /**
     * Whether the kitchen module is enabled for the current location. It gates the
     * progress_status, print_kitchen and food_alert buttons, as well as the progress_status click.
     */
    public boolean kitchenEnabled;

    /**
     * Set-up order matters here: the cashier and order checks come first because every later step
     * dereferences both. ButterKnife binding comes before any view is filled, and the
     * delivery-fragment extra is read before buildButtons, which branches on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On TM the screen is locked to sensor portrait, the side menu is hidden and the TM theme
        // is applied; getContentResId also switches to the TM layout in this mode.
        if (isTm()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            findViewById(R.id.menu_layout).setVisibility(View.GONE);
            setTheme(R.style.AppActivityTMTheme);
        }

        cashier = getCurrentCashier();

        // Without a cashier or an order there is nothing to show, so the activity finishes and
        // returns before anything is bound.
        if (cashier == null || getCurrentOrder() == null) {
            finish();
            return;
        }

        kitchenEnabled = PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, getApp().getCurrentLocation());

        ButterKnife.bind(this);

        // bindOrderData reloads the order from the database on a fresh start, so it runs before
        // the panel refreshes that read its client, invoice, recipient, barcode, pager and guest
        // data.
        bindOrderData(savedInstanceState);
        refreshDeliveryDetails();
        refreshInvoiceDetails();
        refreshClientDetails();
        refreshBarcode();
        refreshPager();
        refreshGuestNumber();

        // The extra is only present when a delivery list opened this screen. Leaving the field
        // null makes buildButtons use the ordinary open, paid or takeover button sets.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("bundle_current_delivery_fragment")) {
            currentDeliveryFragment = getIntent().getExtras().getString("bundle_current_delivery_fragment");
        }

        buildButtons();
        setupOrderDetailsList();

        // The TM layout has its own header: the order number without the leading '#', for example
        // terminal short id "A" and order number 12 give "A 12". It also shows the order note and
        // has a back arrow wired to onBackButtonClick.
        if (isTm()) {
            TextView orderNoTextView = findViewById(R.id.order_no);
            String orderNo = String.format(Locale.US, "%s %d", getCurrentOrder().getTerminalShortId(), getCurrentOrder().getOrderNo());
            orderNoTextView.setText(orderNo);

            Note orderNote = getCurrentOrder().getOrderNote();
            if (orderNote != null) {
                // The note is shown only when it has non-empty text and is active; otherwise the
                // note view keeps its layout visibility.
                if (orderNote.getText() != null && !orderNote.getText().isEmpty() && orderNote.isActive()) {
                    TextView orderNoteTextView = findViewById(R.id.current_order_note);
                    orderNoteTextView.setText(orderNote.getText());
                    orderNoteTextView.setVisibility(View.VISIBLE);
                }
            }

            findViewById(R.id.navigation_action_button).setOnClickListener(this::onBackButtonClick);
        }

        // A fresh start allows one buzzer send again. A restore from saved state keeps the static
        // flag, so recreating the screen does not re-enable the buzzer.
        if (savedInstanceState == null)
            buzzerSent = false;
    }

    /**
     * Unsubscribes the pending target push before the activity is torn down, so
     * onSendProgressStatusTask is not called on a destroyed screen.
     */
    @Override
    public void onDestroy() {
        if(sendTargetTask != null){
            sendTargetTask.unsubscribe();
        }

        super.onDestroy();
    }

    /**
     * ViewModelProvider returns the same OpenOrdersDetailsViewModel instance for this activity on
     * every call, so each call here does not create new state.
     */
    @Override
    public OpenOrdersDetailsViewModel getViewModel() {
        return new ViewModelProvider(this).get(OpenOrdersDetailsViewModel.class);
    }

    private void onBackButtonClick(View view){
        onBackPressed();
    }

    /**
     * Delegates to the current order; onCreate guarantees the order is non-null while the screen
     * is alive.
     */
    @Override
    public boolean hasDifferentServedOrders() {
        return getCurrentOrder().hasDifferentServedOrders();
    }

    /**
     * loadOrderDetails runs first so the items handed to OrderDetailsAdapter already have their
     * ingredients and applied discounts attached. The list uses a vertical layout with a dashed
     * grey divider between rows.
     */
    public final void setupOrderDetailsList() {
        loadOrderDetails();
        RecyclerView orderDetailsList = findViewById(R.id.order_details_list);
        orderDetailsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration divider = new DividerItemDecoration(getApp(), LinearLayoutManager.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getApp(), R.drawable.shape_dashed_grey_line));
        orderDetailsList.addItemDecoration(divider);
        orderDetailsList.setAdapter(new OrderDetailsAdapter(getApp(), this, getCurrentOrder()));
    }

    /**
     * Opens the kitchen-time chooser with the current order passed in its arguments. Stored as the
     * bistro dialog fragment so it can be reached through getBistroDialogFragment.
     */
    @OnClick(R.id.predicted_time)
    public void onPredictedAtButtonClick() {
        setBistroDialogFragment(new ChooseKitchenTimeDialogFragment());
        Bundle bundle = new Bundle();
        prepareCurrentOrderToPass(bundle);
        getBistroDialogFragment().setArguments(bundle);
        getBistroDialogFragment().show(getSupportFragmentManager());
    }

    /**
     * Picks the TM or standard layout. Both must contain every view bound above and every id
     * looked up with findViewById in this class.
     */
    @Override
    public int getContentResId() {
        if (isTm()) {
            return R.layout.activity_open_orders_details_tm;
        }
        return R.layout.activity_open_orders_details;
    }

    /**
     * This screen has no filter drawer content, so the filter hooks of RightFilterDrawerActivity
     * return null, 0 or an empty list.
     */
    @Override
    public MainFiltersFragment getMainFiltersFragmentInstance() {
        return null;
    }

    @Override
    public List<String> getMainFiltersTitles() {
        return null;
    }

    @Override
    public int getMainFiltersIconResId() {
        return 0;
    }

    @Override
    public List<String> getSecondaryFiltersTitles() {
        return new ArrayList<>();
    }

    @Override
    public int[] getSecondaryFiltersIcons() {
        return null;
    }

    @Override
    public MainFiltersFragment getAdditionalFiltersFragmentInstance() {
        return null;
    }

    @Override
    public void onFiltersChanged() {
        // not implemented
    }

    /**
     * Creates the view of a single button and registers it in the button list
     */
    public final View createButtonView(OpenOrderDetailsButton openOrderDetailsButton) {
        // On TM each button is an inflated tile with an icon and a name, filled per button kind.
        // On the standard layout it is a plain Button. Both kinds get the enum value as tag and
        // the shared click listener, and are recorded in buttonViews.
        View buttonView;

        if (isTm()) {
            // currentRow is passed only so the tile gets row layout params; attachToRoot is false
            // because addButtonToRow adds the view to the row itself.
            buttonView = getLayoutInflater().inflate(R.layout.open_orders_button_tm, currentRow, false);
            if (OpenOrderDetailsButton.target == openOrderDetailsButton) {
                TextView name = buttonView.findViewById(R.id.name);
                name.setText(getButtonTitle(openOrderDetailsButton));
                ImageView icon = buttonView.findViewById(R.id.icon);
                // Uses the disabled-style icon of the order's target; updateButton sets the same
                // icon again after the target changes.
                icon.setImageResource(getCurrentOrder().getTarget().getTargetIconDisabled());
            } else if (OpenOrderDetailsButton.progress_status == openOrderDetailsButton) {
                TextView name = buttonView.findViewById(R.id.name);
                name.setText(R.string.setting_printing_search_printer_status_label);
                TextView description = buttonView.findViewById(R.id.description);
                description.setText(getString(PBLStringUtils.getProgressStatusStringId(getCurrentOrder().getProgressStatus())));
                description.setVisibility(View.VISIBLE);
                ImageView icon = buttonView.findViewById(R.id.icon);
                icon.setImageResource(PBOpenOrdersUtils.getProgressStatusIconForTM(getCurrentOrder().getProgressStatus()));
            } else if (OpenOrderDetailsButton.remove_order == openOrderDetailsButton) {
                ImageView icon = buttonView.findViewById(R.id.icon);
                icon.setImageResource(R.drawable.delete_tm);
                TextView name = buttonView.findViewById(R.id.name);
                name.setText(getButtonTitle(openOrderDetailsButton));
                // remove_order and print_kitchen tiles have their top divider margins set to zero,
                // unlike the other tiles, so the divider runs the full width of the tile.
                View divider = buttonView.findViewById(R.id.top_divider);
                ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, 0, 0, 0);
                    divider.requestLayout();
                }
            } else if (OpenOrderDetailsButton.print_kitchen == openOrderDetailsButton) {
                View divider = buttonView.findViewById(R.id.top_divider);
                ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, 0, 0, 0);
                    divider.requestLayout();
                }
                TextView name = buttonView.findViewById(R.id.name);
                name.setText(getButtonTitle(openOrderDetailsButton));
                ImageView icon = buttonView.findViewById(R.id.icon);
                icon.setImageResource(R.drawable.print_tm);
            } else if (OpenOrderDetailsButton.print_receipt == openOrderDetailsButton ||
                    OpenOrderDetailsButton.print_delivery == openOrderDetailsButton ||
                    OpenOrderDetailsButton.print_trial == openOrderDetailsButton) {
                ImageView icon = buttonView.findViewById(R.id.icon);
                icon.setImageResource(R.drawable.print_tm);
                TextView name = buttonView.findViewById(R.id.name);
                name.setText(getButtonTitle(openOrderDetailsButton));
            } else if (OpenOrderDetailsButton.refund_order == openOrderDetailsButton) {
                ImageView icon = buttonView.findViewById(R.id.icon);
                icon.setImageResource(R.drawable.checkbox_refunded);
                TextView name = buttonView.findViewById(R.id.name);
                name.setText(getButtonTitle(openOrderDetailsButton));
            } else if (OpenOrderDetailsButton.takeover_order == openOrderDetailsButton) {
                ImageView icon = buttonView.findViewById(R.id.icon);
                icon.setImageResource(R.drawable.takeover_order);
                TextView name = buttonView.findViewById(R.id.name);
                name.setText(getButtonTitle(openOrderDetailsButton));
            } else if (OpenOrderDetailsButton.food_alert == openOrderDetailsButton) {
                ImageView icon = buttonView.findViewById(R.id.icon);
                icon.setImageResource(R.drawable.button_food_alert);
                TextView name = buttonView.findViewById(R.id.name);
                name.setText(getButtonTitle(openOrderDetailsButton));
            } else if (OpenOrderDetailsButton.buzzer == openOrderDetailsButton) {
                ImageView icon = buttonView.findViewById(R.id.icon);
                icon.setImageResource(R.drawable.button_food_alert);
                TextView name = buttonView.findViewById(R.id.name);
                name.setText(getButtonTitle(openOrderDetailsButton));
            } else if (OpenOrderDetailsButton.cancel_uber_eats == openOrderDetailsButton) {
                ImageView icon = buttonView.findViewById(R.id.icon);
                icon.setImageResource(R.drawable.remove_tm);
                TextView name = buttonView.findViewById(R.id.name);
                name.setText(getButtonTitle(openOrderDetailsButton));
            } else if (OpenOrderDetailsButton.current_order == openOrderDetailsButton) {
                ImageView icon = buttonView.findViewById(R.id.icon);
                icon.setImageResource(R.drawable.takeover_order);
                TextView name = buttonView.findViewById(R.id.name);
                name.setText(getButtonTitle(openOrderDetailsButton));
            } else {
                TextView name = buttonView.findViewById(R.id.name);
                name.setText(getButtonTitle(openOrderDetailsButton));
            }

        } else {
            // Weight 0.5 with width 0 makes two buttons share a row equally; addButtonToRow sets
            // the row weight sum to 1, so a lone button in the last row takes half the width.
            buttonView = new Button(this);
            TableRow.LayoutParams buttonViewParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
            buttonViewParams.setMargins(5, 5, 5, 5);
            buttonView.setLayoutParams(buttonViewParams);
            ((Button) buttonView).setText(getButtonTitle(openOrderDetailsButton));
            buttonView.setBackground(ContextCompat.getDrawable(this, R.drawable.button_default_background));
            ((Button) buttonView).setTextColor(ContextCompat.getColorStateList(this, R.color.default_font_selector));
        }

        // print_delivery is hidden when the order has no delivery description to print.
        // updateButton later shows or hides it again when the target changes.
        if (OpenOrderDetailsButton.print_delivery == openOrderDetailsButton && !getCurrentOrder().isPrintDeliveryDescription()) {
            buttonView.setVisibility(View.GONE);
        }

        // The tag is what onButtonViewClick hands to handleButtonClick and what updateButton
        // matches on, so it must stay the enum value.
        buttonView.setTag(openOrderDetailsButton);
        buttonView.setOnClickListener(this::onButtonViewClick);

        buttonViews.add(buttonView);

        return buttonView;
    }

    /**
     * Central dispatcher for every button. Many actions follow one pattern: when
     * shouldAskForPermission is true, LockPatternActivity is opened for result and the action runs
     * in the matching on...Result callback; otherwise the action runs directly. Actions whose
     * outcome belongs to the caller end the screen with finishWithResult and an action name.
     */
    public final void handleButtonClick(OpenOrderDetailsButton openOrderDetailsButton) {
        Intent intent;

        switch (openOrderDetailsButton) {
            case progress_status:
                // The progress status dialog is offered only when the kitchen module is enabled;
                // otherwise the click does nothing.
                if (kitchenEnabled) {
                    RecentOrdersStatusDialogFragment recentOrdersStatusDialogFragment = new RecentOrdersStatusDialogFragment(null);
                    Bundle bundle = new Bundle();
                    prepareBeanToPass(bundle, getCurrentOrder(), "bundle_order_id",
                            PBLCommunicationUtils.getPassBetweenActivitiesKey(getCurrentOrder().getId(), OpenOrdersActivity.class.getSimpleName() + "_onOrderStatusClicked"));
                    setBistroDialogFragment(recentOrdersStatusDialogFragment);
                    showDialogFragment(recentOrdersStatusDialogFragment, bundle);
                }
                break;
            case print_receipt:
                // A first print of an unprinted receipt goes straight to printReceipt. A reprint,
                // or any print without a cashier, may need the lock pattern; in that case
                // printReceipt runs later from onReprintReceiptResult.
                if (ReceiptStatus.not_printed != getCurrentOrder().getReceiptStatus() || this.cashier == null) {
                    if (shouldAskForPermission("reprint_receipt", "Order", getCurrentOrder().getTransactionId())) {
                        intent = LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_print_recipe),
                                null, "reprint_receipt", "Order", getCurrentOrder().getTransactionId());
                        if (getCurrentOrder() != null) {
                            prepareBeanToPass(intent, getCurrentOrder(), "bundle_order_id",
                                    PBLCommunicationUtils.getPassBetweenActivitiesKey(getCurrentOrder().getId(), OrderHistoryDetailsFragment.class.getSimpleName()));
                            openActivityForResult(intent, LockPatternActivity.class, this::onReprintReceiptResult);
                        }
                        return;
                    }
                }
                printReceipt();
                break;
            case print_trial:
                // The lock pattern is required only when the permission is requested and a trial
                // receipt was already printed. A first trial print, or one without the permission
                // requirement, goes straight to PBUtils.onPrintTestRecipeConfirmed.
                if (shouldAskForPermission("print_test_receipt", "Order", getCurrentOrder().getTransactionId())) {
                    //requires special permissions
                    if (getCurrentOrder().isTrialAlreadyPrinted()) {
                        intent = LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_print_test_recipe),
                                null, "print_test_receipt", "Order", getCurrentOrder().getTransactionId());
                        openActivityForResult(intent, LockPatternActivity.class, this::handlePrintTestRecipe);
                        return;
                    }
                }
                PBUtils.onPrintTestRecipeConfirmed(cashier, getApp(), getCurrentOrder());
                break;
            case print_kitchen:
                // With the permission requirement the reprint goes through requestKitchenReprint
                // and the lock pattern, then onReprintKitchenResult; without it printKitchenRecipe
                // runs directly.
                if (shouldAskForPermission("reprint_kitchen", "Order", getCurrentOrder().getTransactionId())) {
                    requestKitchenReprint();
                } else {
                    printKitchenRecipe();
                }
                break;
            case print_delivery:
                PBLPrinterUtils.sendNotifyDeliveryIntents(getApp(), getCurrentOrder());
                break;
            case remove_order:
                // Removal is not done here: onRemoveOrderConfirmed finishes with the
                // action_remove_order result and leaves the removal to whoever receives it.
                onRemoveOrderConfirmed();
                break;
            case target:
                try {
                    // Any exception while preparing or showing the target dialog is logged and the
                    // click is dropped, so the screen stays open.
                    RecentOrdersTargetDialogFragment recentOrdersTargetDialogFragment = new RecentOrdersTargetDialogFragment(null);
                    Bundle bundle = new Bundle();
                    prepareBeanToPass(bundle, getCurrentOrder(), "bundle_order_id",
                            PBLCommunicationUtils.getPassBetweenActivitiesKey(getCurrentOrder().getId(), OpenOrdersActivity.class.getSimpleName() + "_onOrderTargetClicked"));
                    setBistroDialogFragment(recentOrdersTargetDialogFragment);
                    showDialogFragment(recentOrdersTargetDialogFragment, bundle);
                } catch (Exception e) {
                    Log.e(BistroActivity.LOG_TAG, e.toString(), e);
                }
                break;
            case takeover_order:
                // Takeover is offered only for someone else's order. It is refused with a toast
                // when the order already has payments; clicking it on one's own order does
                // nothing.
                if (!cashier.equals(getCurrentOrder().getUser())) {
                    if (getCurrentOrder().consistPayments()) {
                        showToast(R.string.bistro_error_order_takeover_payment, 2);
                        return;
                    }
                    TakeoverOrderDialogFragment bistroDialogFragment = new TakeoverOrderDialogFragment();
                    setBistroDialogFragment(bistroDialogFragment);
                    Bundle bundle = new Bundle();
                    prepareBeanToPass(bundle, getCurrentOrder(), "bundle_order_id",
                            PBLCommunicationUtils.getPassBetweenActivitiesKey(getCurrentOrder().getId(), OpenOrdersActivity.class.getSimpleName() + "_onOrderClicked"));
                    showDialogFragment(bistroDialogFragment, bundle);
                }
                break;
            case refund_order:
                // Hands the order to the order-history details screen in SettingsActivity, marking
                // the caller when opened from a delivery list, then finishes this screen with
                // RESULT_CANCELED so the caller does not treat it as a change.
                intent = new Intent(OpenOrdersDetailsActivity.this, SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                if (currentDeliveryFragment != null) {
                    intent.putExtra("bundle_activity", DeliverySettlementActivity.class.getSimpleName());
                }
                prepareCurrentOrderToPass(intent);
                prepareBeanToPass(intent, getCurrentOrder(), "tag_fragment_settings_order_history_details",
                        PBLCommunicationUtils.getOrderHistoryToDetailsKey(getCurrentOrder().getId()));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                finishWithResult(RESULT_CANCELED, null, null);
                break;
            case map:
                MapOnClickListener.startMap(getCurrentOrder().getOrderRecipient(), OpenOrdersDetailsActivity.this);
                break;
            case back_to_new:
                // The order's own driver may revert without a lock pattern. For anyone else the
                // permission check decides between the pattern, which leads to
                // onRevertToCompletedResult, and an immediate revert.
                if (cashier != null && cashier.equals(getCurrentOrder().getDriver())) {
                    revertToCompleted();
                    break;
                }

                if (shouldAskForPermission("change_status", "Delivery", ProgressStatus.completed.name())) {
                    Intent openingIntent = LockPatternActivity.getOpeningIntent(OpenOrdersDetailsActivity.this, getString(R.string.pattern_operation_change_progress_status_delivery),
                            null, "change_status", "Delivery", ProgressStatus.completed.name());
                    prepareBeanToPass(openingIntent, getCurrentOrder(), "bundle_order_id",
                            PBLCommunicationUtils.getPassBetweenActivitiesKey(getCurrentOrder().getId(), DeliveryRevertClickListener.class.getSimpleName()));
                    openingIntent.putExtra("bundle_object1", com.galmelor.poslib.enums.Module.delivery_settlement);
                    openActivityForResult(openingIntent, LockPatternActivity.class, this::onRevertToCompletedResult);
                } else {
                    revertToCompleted();
                }
                break;
            case taken:
                // Same rule as back_to_new: the driver marks the order delivered directly, while
                // others may need the lock pattern first, which leads to onDeliveredResult.
                if (cashier != null && cashier.equals(getCurrentOrder().getDriver())) {
                    markDelivered();
                    break;
                }

                if (shouldAskForPermission("change_status", "Delivery", ProgressStatus.taken.name())) {
                    openActivityForResult(LockPatternActivity.getOpeningIntent(OpenOrdersDetailsActivity.this, getString(R.string.pattern_operation_change_progress_status_delivery),
                            null, "change_status", "Delivery", ProgressStatus.taken.name()), LockPatternActivity.class, this::onDeliveredResult);
                } else {
                    markDelivered();
                }
                break;
            case take_over_as_driver:
                // A driver takeover always needs a signed-in cashier; without one a toast is shown
                // and nothing else happens.
                if (cashier == null) {
                    showToast(R.string.bistro_toast_no_cashier, 2);
                    return;
                }

                // An unpaid order is checked against the location and terminal state in a fixed
                // order: unpaid location, blocked account (unless the ignore window applies),
                // force-blocked location, terminal blocked through subscription, terminal blocked,
                // wrong Wi-Fi. The first check that fails shows its message and stops the
                // takeover.
                if (getCurrentOrder().getPayments().isEmpty()) {
                    Date date = PBLDateUtils.getDate();
                    if (PBActivityUtils.isLocationUnpaid(getApp(), date)) {
                        PBActivityUtils.showUnpaid(this, date);
                        return;
                    } else if ("blocked".equals(getApp().getCurrentLocation().getAccountStatus()) &&
                            !PBActivityUtils.isTimeToIgnoreAccountStatus(getApp(), date)) {
                        PBActivityUtils.showBlockedLocation(this, getString(R.string.error_location_unpaid),
                                getString(R.string.error_location_paid_payment_blocked_title));
                        return;
                    } else if (getApp().getCurrentLocation().isForceBlocked()) {
                        PBActivityUtils.showBlockedLocation(this, getString(R.string.error_location_off),
                                getString(R.string.error_location_off_title));
                        return;
                    } else if (getApp().getCurrentLocation().isTerminalBlocked() &&
                            getApp().getCurrentLocation().isTerminalBlockedThroughSubscription()) {
                        PBActivityUtils.showBlockedLocation(this, getString(R.string.error_terminal_blocked_through_subscription),
                                getString(R.string.error_terminal_blocked_title));
                        return;
                    } else if (getApp().getCurrentLocation().isTerminalBlocked()) {
                        PBActivityUtils.showBlockedLocation(this, getString(R.string.error_terminal_blocked),
                                getString(R.string.error_terminal_blocked_title));
                        return;
                    } else if (!PBLNetworkUtils.isCorrectWifi(getApp())) {
                        PBUtils.showWifiAlertOrderDialog(this, PBLNetworkUtils.getWifiMessage(getApp()));
                        return;
                    }

                    // Only one GetSafeFullOrderTask may run at a time; a click while one is still
                    // running is ignored. The action_takeover_snapshot flag in its bundle is what
                    // onGetSafeFullOrder checks before it takes over the order and opens payment.
                    if (getCurrentOrder() != null && (getGetSafeFullOrderTask() == null || getGetSafeFullOrderTask().isFinished())) {
                        Bundle bundleSafe = new Bundle();
                        bundleSafe.putBoolean("action_takeover_snapshot", true);
                        setGetSafeFullOrderTask(new GetSafeFullOrderTask(getCurrentOrder(), getApp(), bundleSafe));
                        showLoadingDialog(getString(R.string.takeover_order_taking_over_info));
                        getGetSafeFullOrderTask().subscribe(OpenOrdersDetailsActivity.this);
                    }
                } else if (getCurrentOrder().getProgressStatus() == ProgressStatus.created ||
                        getCurrentOrder().getProgressStatus() == ProgressStatus.enqueued ||
                        getCurrentOrder().getProgressStatus() == ProgressStatus.in_progress) {
                    // For a paid order still being prepared, takeover is immediate when the
                    // delivery settlement screen is alive and already lists this order. Otherwise
                    // TakeoverOrderAsDriverDialogFragment asks first and reports back through
                    // onTakeoverAsDriver.
                    DeliverySettlementActivity deliverySettlementActivity = getApp().getBistroActivity(DeliverySettlementActivity.class);
                    if (deliverySettlementActivity != null && deliverySettlementActivity.getOrdersToDelivery().contains(getCurrentOrder())) {
                        onTakeoverAsDriver(getCurrentOrder(), cashier);
                    } else {
                        TakeoverOrderAsDriverDialogFragment dialog = new TakeoverOrderAsDriverDialogFragment();
                        dialog.setCashier(cashier);
                        dialog.setListener(this);
                        Bundle bundle = new Bundle();
                        prepareBeanToPass(bundle, getCurrentOrder(), "bundle_order_id",
                                PBLCommunicationUtils.getPassBetweenActivitiesKey(getCurrentOrder().getId(), OpenOrdersActivity.class.getSimpleName() + "_onOrderClicked"));
                        showDialogFragment(dialog, bundle);
                    }
                } else {
                    // Paid orders in any other progress status are taken over at once.
                    onTakeoverAsDriver(getCurrentOrder(), cashier);
                }
                break;
            case back_to_on_the_way:
                if (cashier != null && cashier.equals(getCurrentOrder().getDriver())) {
                    revertToOnTheWay();
                    break;
                }

                // Same rule as back_to_new, but the revert goes to on_the_way and the pattern
                // result arrives in onRevertToOnTheWayResult.
                if (shouldAskForPermission("change_status", "Delivery", ProgressStatus.on_the_way.name())) {
                    Intent openingIntent = LockPatternActivity.getOpeningIntent(OpenOrdersDetailsActivity.this, getString(R.string.pattern_operation_change_progress_status_delivery),
                            null, "change_status", "Delivery", ProgressStatus.on_the_way.name());
                    prepareBeanToPass(openingIntent, getCurrentOrder(), "bundle_order_id",
                            PBLCommunicationUtils.getPassBetweenActivitiesKey(getCurrentOrder().getId(), DeliveryRevertClickListener.class.getSimpleName()));
                    openingIntent.putExtra("bundle_object1", com.galmelor.poslib.enums.Module.delivery_settlement);
                    openActivityForResult(openingIntent, LockPatternActivity.class, this::onRevertToOnTheWayResult);
                } else {
                    revertToOnTheWay();
                }
                break;
            case payment_form:
                // With the lock pattern, the payment dialog is opened for the user returned by the
                // pattern screen, not for the cashier; without it, for the current cashier.
                if (shouldAskForPermission("change_order_payment", "Order", "")) {
                    openActivityForResult(LockPatternActivity.getOpeningIntent(OpenOrdersDetailsActivity.this, getString(R.string.pattern_operation_change_order_payment),
                            null, "change_order_payment", "Order", ""), LockPatternActivity.class, this::onPaymentFormResult);
                } else {
                    startDialog(cashier);
                }
                break;
            case food_alert: {
                if (getCurrentOrder() == null) {
                    break;
                }

                if (cashier != null) {
                    PBActivityUtils.generateFoodAlert(this, cashier, getCurrentOrder());
                } else {
                    showToast(R.string.bistro_toast_no_cashier, 2);
                }
                break;
            }
            case current_order: {
                if (getCurrentOrder() == null) {
                    break;
                }

                if (cashier != null) {
                    // Toggles the current-order flag, saves it with is_synced false and a fresh
                    // updated_at, and then relabels the button, which also disables it.
                    WelroRiaUpdateBuilder updateBuilder = new WelroRiaUpdateBuilder();
                    if (getCurrentOrder().isCurrentOrder() == null) {
                        // The put-off window defaults to 86400 seconds when the location sets
                        // none.
                        Integer putOff = getApp().getCurrentLocation().getAutoOrderPutOff();

                        putOff = putOff == null ? Integer.valueOf(86400) : putOff;

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(PBLDateUtils.getDate());
                        cal.add(Calendar.SECOND, putOff);

                        // A null flag means "decide from predictedAt", and the click flips that
                        // derived state. With a put-off of 3600 s, a time of 12:00 and predictedAt
                        // 14:00, the order lies beyond 13:00 and so counts as not current; the
                        // click sets the flag to true. With a null predictedAt the order counts as
                        // current, and the click sets false.
                        getCurrentOrder().setCurrentOrder(getCurrentOrder().getPredictedAt() != null && getCurrentOrder().getPredictedAt().after(cal.getTime()));
                        updateBuilder.put("current_order", getCurrentOrder().isCurrentOrder());
                    } else if (getCurrentOrder().isCurrentOrder()) {
                        getCurrentOrder().setCurrentOrder(false);
                        updateBuilder.put("current_order", getCurrentOrder().isCurrentOrder());
                    } else {
                        getCurrentOrder().setCurrentOrder(true);
                        updateBuilder.put("current_order", getCurrentOrder().isCurrentOrder());
                    }

                    // Clearing is_synced marks the row for the next sync; the same pair of fields
                    // is written by every update in this class.
                    updateBuilder.put("is_synced", false);
                    updateBuilder.put("updated_at", PBLDateUtils.getDate());
                    getCurrentOrder().update(updateBuilder);

                    updateButton(OpenOrderDetailsButton.current_order);
                } else {
                    showToast(R.string.bistro_toast_no_cashier, 2);
                }
                break;
            }
            case buzzer: {
                if (getCurrentOrder() == null) {
                    break;
                }

                if (cashier != null) {
                    // The static flag limits the buzzer to one send until onErrorOrderBuzzer
                    // clears it or a fresh onCreate resets it. It is set before the task starts,
                    // so a quick second tap cannot start another task.
                    if (buzzerSent) {
                        showToast(R.string.buzzer_button_info, 2);
                    } else {
                        buzzerSent = true;
                        new OrderBuzzerTask(getApp(), getCurrentOrder(), this).start();
                    }
                } else {
                    showToast(R.string.bistro_toast_no_cashier, 2);
                }
                break;
            }
            case cancel_uber_eats: {
                if (getCurrentOrder() == null) {
                    break;
                }

                if (cashier != null) {
                    // The cancel task runs only after the user confirms in
                    // ConfirmRemoveDialogFragment, through cancelUberEatsCart.
                    ConfirmRemoveDialogFragment.newInstance(getString(R.string.cancel_cart), this::cancelUberEatsCart)
                            .show(getSupportFragmentManager(), ConfirmRemoveDialogFragment.class.getSimpleName());
                } else {
                    showToast(R.string.bistro_toast_no_cashier, 2);
                }
                break;
            }
            case status_change: {
                // Unlike progress_status this dialog is not gated by the kitchen module, and its
                // pass key uses this activity's name rather than OpenOrdersActivity's.
                RecentOrdersStatusDialogFragment recentOrdersStatusDialogFragment = new RecentOrdersStatusDialogFragment(null);
                Bundle bundle = new Bundle();
                prepareBeanToPass(bundle, getCurrentOrder(), "bundle_order_id",
                        PBLCommunicationUtils.getPassBetweenActivitiesKey(getCurrentOrder().getId(), OpenOrdersDetailsActivity.class.getSimpleName() + "_onOrderStatusClicked"));
                setBistroDialogFragment(recentOrdersStatusDialogFragment);
                showDialogFragment(recentOrdersStatusDialogFragment, bundle);
                break;
            }
        }
    }

    /**
     * Shared listener for every button view; the tag set in createButtonView selects the action.
     */
    public final void onButtonViewClick(View v) {
        handleButtonClick((OpenOrderDetailsButton) v.getTag());
    }

    /**
     * The next callbacks run after LockPatternActivity returns a result. Apart from
     * onPaymentFormResult they ignore the returned intent and run the action the pattern was
     * guarding.
     */
    public final void onRevertToCompletedResult(Intent intent) {
        revertToCompleted();
    }

    public final void onRevertToOnTheWayResult(Intent intent) {
        revertToOnTheWay();
    }

    /**
     * The user serialized under "user" by the pattern screen is used for the payment dialog;
     * startDialog does nothing when it is missing.
     */
    public final void onPaymentFormResult(Intent intent) {
        startDialog((User) intent.getSerializableExtra("user"));
    }

    public final void onDeliveredResult(Intent intent) {
        markDelivered();
    }

    public final void onReprintKitchenResult(Intent intent) {
        printKitchenRecipe();
    }

    public final void onReprintReceiptResult(Intent intent) {
        printReceipt();
    }

    /**
     * Creates all buttons
     */
    public final void buildButtons() {
        // Chooses one button set. Without a delivery fragment the set follows own or foreign order
        // and open or paid status. Buzzer and cancel_uber_eats buttons are then added when they
        // apply. With a delivery fragment the set follows the list that opened the screen. Full
        // rows are added to the table as they fill, and the last partial row is added at the end.
        currentRow = new TableRow(this);
        if (currentDeliveryFragment == null) {
            // A foreign paid order gets only food_alert, and only with the kitchen module enabled
            // and a cashier present; with no button at all the table stays empty.
            if (isOwnOrder() && Status.open == getCurrentOrder().getStatus()) {
                addOpenButtons();
            } else if (isOwnOrder() && Status.paid == getCurrentOrder().getStatus()) {
                addPaidButtons();
            } else if (!isOwnOrder() && Status.open == getCurrentOrder().getStatus()) {
                addTakeoverButtons();
            } else if (!isOwnOrder() && Status.paid == getCurrentOrder().getStatus()){
                if (kitchenEnabled) {
                    if (cashier != null) {
                        addButtonToRow(OpenOrderDetailsButton.food_alert);
                    }
                }
            }

            // The buzzer is offered for any order with pager details, whatever its status, as long
            // as a cashier is signed in.
            if (cashier != null && getCurrentOrder().hasPagerDetails()) {
                addButtonToRow(OpenOrderDetailsButton.buzzer);
            }

            // Orders that came from the ubereats source also get the cancel_uber_eats button.
            if (getCurrentOrder().getSource() == PushableAbstractBean.Source.ubereats) {
                addButtonToRow(OpenOrderDetailsButton.cancel_uber_eats);
            }


        } else if (currentDeliveryFragment.equals(CurrentDeliveryListFragment.class.getSimpleName()) && Status.open == getCurrentOrder().getStatus()) {
            // An open order from the current delivery list and a paid one get different sets; the
            // paid set adds refund_order. A current-list order with another status gets no
            // buttons.
            addCurrentDeliveryButtons();
        } else if (currentDeliveryFragment.equals(CurrentDeliveryListFragment.class.getSimpleName()) && Status.paid == getCurrentOrder().getStatus()) {
            addPaidDeliveryButtons();
        } else if (currentDeliveryFragment.equals(OnTheWayDeliveryListFragment.class.getSimpleName())) {
            addOnTheWayButtons();
        } else if (currentDeliveryFragment.equals(SettledDeliveryListFragment.class.getSimpleName())) {
            addSettledButtons();
        } else if (currentDeliveryFragment.equals(CanceledDeliveryListFragment.class.getSimpleName())) {
            addCanceledDeliveryButtons();
        }

        // addButtonToRow only adds full rows, so a leftover row with one button (standard layout)
        // is added here. On TM every row is added at once, so this row is then empty and skipped.
        if (currentRow.getChildCount() > 0) {
            buttonsTableLayout.addView(currentRow);
        }
    }

    /**
     * A canceled delivery can only be shown on the map; the predicted-time block and its divider
     * are hidden.
     */
    public final void addCanceledDeliveryButtons() {
        addButtonToRow(OpenOrderDetailsButton.map);
        predictedContainer.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    /**
     * Settled deliveries can be reverted to on_the_way, have their payment form changed, or be
     * refunded; the predicted-time block is hidden as for canceled ones.
     */
    public final void addSettledButtons() {
        addButtonToRow(OpenOrderDetailsButton.map);
        addButtonToRow(OpenOrderDetailsButton.back_to_on_the_way);
        addButtonToRow(OpenOrderDetailsButton.payment_form);
        if (getCurrentOrder().isPrintDeliveryDescription()) {
            addButtonToRow(OpenOrderDetailsButton.print_delivery);
        }

        addButtonToRow(OpenOrderDetailsButton.refund_order);
        predictedContainer.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    /**
     * On-the-way deliveries can be marked taken or sent back to new, besides map, payment form,
     * delivery print and refund.
     */
    public final void addOnTheWayButtons() {
        addButtonToRow(OpenOrderDetailsButton.map);
        addButtonToRow(OpenOrderDetailsButton.taken);
        addButtonToRow(OpenOrderDetailsButton.back_to_new);
        addButtonToRow(OpenOrderDetailsButton.payment_form);
        if (getCurrentOrder().isPrintDeliveryDescription()) {
            addButtonToRow(OpenOrderDetailsButton.print_delivery);
        }

        addButtonToRow(OpenOrderDetailsButton.refund_order);
    }

    /**
     * Paid orders in the current delivery list. Kitchen printing is offered only when the kitchen
     * module is enabled.
     */
    public final void addPaidDeliveryButtons() {
        addButtonToRow(OpenOrderDetailsButton.take_over_as_driver);
        addButtonToRow(OpenOrderDetailsButton.map);

        if (getCurrentOrder().isPrintDeliveryDescription()) {
            addButtonToRow(OpenOrderDetailsButton.print_delivery);
        }
        if (kitchenEnabled) {
            addButtonToRow(OpenOrderDetailsButton.print_kitchen);
        }
        addButtonToRow(OpenOrderDetailsButton.refund_order);
        addButtonToRow(OpenOrderDetailsButton.status_change);
    }

    /**
     * Same as addPaidDeliveryButtons without refund_order, since the order is still open.
     */
    public final void addCurrentDeliveryButtons() {
        addButtonToRow(OpenOrderDetailsButton.take_over_as_driver);
        addButtonToRow(OpenOrderDetailsButton.map);

        if (getCurrentOrder().isPrintDeliveryDescription()) {
            addButtonToRow(OpenOrderDetailsButton.print_delivery);
        }
        if (kitchenEnabled) {
            addButtonToRow(OpenOrderDetailsButton.print_kitchen);
        }
        addButtonToRow(OpenOrderDetailsButton.status_change);
    }

    /**
     * Someone else's open order: takeover is hidden for collective orders, and trial printing is
     * always offered. On TM the option label is shown above the buttons.
     */
    public final void addTakeoverButtons() {
        if (!getCurrentOrder().isCollective()) {
            addButtonToRow(OpenOrderDetailsButton.takeover_order);
        }

        addButtonToRow(OpenOrderDetailsButton.print_trial);

        if (isTm()) {
            View optionLabel = findViewById(R.id.option_label);
            optionLabel.setVisibility(View.VISIBLE);
        }

        if (kitchenEnabled) {
            if (cashier != null) {
                addButtonToRow(OpenOrderDetailsButton.food_alert);
            }
        }
    }

    public final void addOpenButtons() {

        // TM and standard layouts add the same kinds in different orders, which sets the button
        // grid order. Only TM also shows the option label and the separate remove icon, which
        // triggers the same remove_order action.
        if (isTm()) {
            if (kitchenEnabled) {
                addButtonToRow(OpenOrderDetailsButton.progress_status);
                addButtonToRow(OpenOrderDetailsButton.print_kitchen);
                if (cashier != null) {
                    addButtonToRow(OpenOrderDetailsButton.food_alert);
                }
            }

            addButtonToRow(OpenOrderDetailsButton.target);
            addButtonToRow(OpenOrderDetailsButton.print_trial);

            if (getCurrentOrder().isPrintDeliveryDescription()) {
                addButtonToRow(OpenOrderDetailsButton.print_delivery);
            }
            addButtonToRow(OpenOrderDetailsButton.remove_order);
            View optionLabel = findViewById(R.id.option_label);
            optionLabel.setVisibility(View.VISIBLE);
            ImageView buttonRemove = findViewById(R.id.button_remove);
            buttonRemove.setVisibility(View.VISIBLE);
            buttonRemove.setOnClickListener(this::onRemoveClick);
            addButtonToRow(OpenOrderDetailsButton.current_order);
        } else {
            if (kitchenEnabled) {
                addButtonToRow(OpenOrderDetailsButton.progress_status);
                addButtonToRow(OpenOrderDetailsButton.print_kitchen);
                if (cashier != null) {
                    addButtonToRow(OpenOrderDetailsButton.food_alert);
                }
            }

            addButtonToRow(OpenOrderDetailsButton.remove_order);
            addButtonToRow(OpenOrderDetailsButton.print_trial);
            addButtonToRow(OpenOrderDetailsButton.target);
            if (getCurrentOrder().isPrintDeliveryDescription()) {
                addButtonToRow(OpenOrderDetailsButton.print_delivery);
            }
            addButtonToRow(OpenOrderDetailsButton.current_order);

        }
    }

    /**
     * Listener for the TM remove icon; it goes through handleButtonClick so it behaves exactly
     * like the remove_order button.
     */
    public final void onRemoveClick(View view) {
        handleButtonClick(OpenOrderDetailsButton.remove_order);
    }

    /**
     * Own paid orders get receipt printing and refund instead of trial printing and removal; the
     * button order again differs between TM and standard layouts.
     */
    public final void addPaidButtons() {
        if (isTm()) {
            if (kitchenEnabled) {
                addButtonToRow(OpenOrderDetailsButton.progress_status);
                addButtonToRow(OpenOrderDetailsButton.print_kitchen);
                if (cashier != null) {
                    addButtonToRow(OpenOrderDetailsButton.food_alert);
                }
            }

            addButtonToRow(OpenOrderDetailsButton.target);
            addButtonToRow(OpenOrderDetailsButton.print_receipt);

            if (getCurrentOrder().isPrintDeliveryDescription()) {
                addButtonToRow(OpenOrderDetailsButton.print_delivery);
            }
            addButtonToRow(OpenOrderDetailsButton.refund_order);
            View optionLabel = findViewById(R.id.option_label);
            optionLabel.setVisibility(View.VISIBLE);
            addButtonToRow(OpenOrderDetailsButton.current_order);

        } else {
            if (kitchenEnabled) {
                addButtonToRow(OpenOrderDetailsButton.progress_status);
                addButtonToRow(OpenOrderDetailsButton.print_kitchen);
                if (cashier != null) {
                    addButtonToRow(OpenOrderDetailsButton.food_alert);
                }
            }
            addButtonToRow(OpenOrderDetailsButton.print_receipt);
            addButtonToRow(OpenOrderDetailsButton.refund_order);
            addButtonToRow(OpenOrderDetailsButton.target);
            if (getCurrentOrder().isPrintDeliveryDescription()) {
                addButtonToRow(OpenOrderDetailsButton.print_delivery);
            }

            addButtonToRow(OpenOrderDetailsButton.current_order);
        }
    }

    /**
     * Barcode row and its divider are shown only when the order has a barcode; a null barcode
     * hides both, while an empty string still shows the row.
     */
    public final void refreshBarcode() {
        String barcode = getCurrentOrder().getBarcode();

        if (barcode == null) {
            findViewById(R.id.layout_barcode).setVisibility(View.GONE);
            findViewById(R.id.view6).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_barcode).setVisibility(View.VISIBLE);
            findViewById(R.id.view6).setVisibility(View.VISIBLE);
            barcodeTextView.setText(barcode);
        }
    }

    /**
     * Pager row and its divider follow hasPagerNo; the number is shown as plain decimal text.
     */
    public final void refreshPager() {
        if (getCurrentOrder().hasPagerNo()) {
            findViewById(R.id.layout_pager).setVisibility(View.VISIBLE);
            findViewById(R.id.view7).setVisibility(View.VISIBLE);
            pagerTextView.setText(String.valueOf(getCurrentOrder().getPagerNo()));
        } else {
            findViewById(R.id.layout_pager).setVisibility(View.GONE);
            findViewById(R.id.view7).setVisibility(View.GONE);
        }
    }

    /**
     * The guest count is shown only when it is above 1, so a single-guest order hides the row.
     */
    public final void refreshGuestNumber() {
        if (getCurrentOrder().getGuestsNumber() > 1) {
            findViewById(R.id.layout_guest_no).setVisibility(View.VISIBLE);
            findViewById(R.id.view8).setVisibility(View.VISIBLE);
            guestNoTextView.setText(String.valueOf(getCurrentOrder().getGuestsNumber()));
        } else {
            findViewById(R.id.layout_guest_no).setVisibility(View.GONE);
            findViewById(R.id.view8).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the client panel, using the placeholder text for each missing field. For a client
     * whose source is kwhotel, several fields are then overwritten from the client's JSON payload
     * and relabelled. Without an order client the panel and its divider are hidden.
     */
    public final void refreshClientDetails() {
        OrderClient orderClient = getCurrentOrder().getOrderClient();
        if (orderClient != null) {
            findViewById(R.id.client_container).setVisibility(View.VISIBLE);
            findViewById(R.id.view5).setVisibility(View.VISIBLE);

            // A car client shows its car value in place of a name; otherwise the name, or the
            // placeholder when there is none.
            clientNameTextView.setText(orderClient.isCar() ?
                    orderClient.getCar() :
                    (orderClient.hasName() ? orderClient.getName() : getString(R.string.clients_data_empty)));
            clientNipTextView.setText(orderClient.hasNip() ? orderClient.getNip() : getString(R.string.clients_data_empty));
            clientPhoneTextView.setText(orderClient.hasPhone() ? orderClient.getPhone() : getString(R.string.clients_data_empty));
            clientEmailTextView.setText(orderClient.hasEmail() ? orderClient.getEmail() : getString(R.string.clients_data_empty));

            // The address is built only if at least one of street, postal code or city exists.
            // Each present part is followed by a space, so parts "S", "P", "C" give "S P C " with
            // a trailing space, and a missing street gives "P C ". The street text uses
            // hasFullStreet, not hasStreet.
            if (orderClient.hasStreet() || orderClient.hasPostalCode() || orderClient.hasCity()) {
                String streetText = orderClient.hasFullStreet() ? orderClient.getFullStreet() + " " : "";
                String postCodeText = orderClient.hasPostalCode() ? orderClient.getPostCode() + " " : "";
                String cityText = orderClient.hasCity() ? orderClient.getCity() + " " : "";
                clientAddressTextView.setText(String.format("%s%s%s", streetText, postCodeText, cityText));
            } else
                clientAddressTextView.setText(getString(R.string.clients_data_empty));

            clientNoteTextView.setText(orderClient.hasNote() ? orderClient.getNote() : getString(R.string.clients_data_empty));
            // The linked client is refreshed from storage before its source and payload are read
            // below.
            if (orderClient.getClient() != null) {
                orderClient.getClient().refresh();
            }
            // Keys are read in order and getString throws on a missing key. On the first missing
            // key, fields already overwritten keep their payload values, while the relabelling
            // further down does not happen; the exception is only logged.
            if (orderClient.getClient() != null && orderClient.getClient().getSource() == PushableAbstractBean.Source.kwhotel) {
                try {
                    JSONObject payload = new JSONObject(orderClient.getClient().getPayload());
                    clientPhoneTextView.setText(payload.getString("Symbol"));
                    clientNipTextView.setText(payload.getString("ReservationsID"));
                    clientGroupTextView.setText(payload.getString("Group"));
                    if (orderClient.getClient().getAvailableEndsAt() != null) {
                        clientAddressTextView.setText(PBLStringUtils.getDateStringReverse(orderClient.getClient().getAvailableEndsAt()));
                    }
                    clientGroupTextView.setVisibility(View.VISIBLE);
                    clientLabelGroupTextView.setVisibility(View.VISIBLE);
                    clientLabelAddressTextView.setText(getString(R.string.clients_data_date_to_hint));
                    clientLabelNipTextView.setText(getString(R.string.clients_data_reservation_hint));
                    clientLabelPhoneTextView.setText(getString(R.string.clients_data_symbol_hint));

                } catch (Exception e) {
                    Log.e(ClientDetailsFragment.class.getSimpleName(), e.toString(), e);
                }
            }

        } else {
            findViewById(R.id.client_container).setVisibility(View.GONE);
            findViewById(R.id.view5).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the order and the cashier to the caller under the taken action and finishes this
     * screen; the caller performs the driver takeover.
     */
    @Override
    public void onTakeoverAsDriver(Order order, User cashier) {
        Bundle bundle = new Bundle();
        prepareBeanToPass(bundle, order, "bundle_order_id",
                PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), getClass().getSimpleName()));
        prepareBeanToPass(bundle, cashier, "user",
                PBLCommunicationUtils.getPassBetweenActivitiesKey(cashier.getId(), getClass().getSimpleName()));
        finishWithResult(RESULT_OK, DeliveryDriverPopup.PopupType.taken.name(), bundle);
    }

    /**
     * The toast is posted through the activity handler instead of being shown directly in the task
     * callback; buzzerSent stays true, so later taps get the info toast.
     */
    @Override
    public void onSuccessOrderBuzzer() {
        getHandler().post(this::showBuzzerInfo);
    }

    public final void showBuzzerInfo() {
        showToast(R.string.buzzer_button_info, 0);
    }

    public final void showBuzzerError() {
        showToast(R.string.buzzer_button_error, 2);
    }

    /**
     * Clearing the flag lets the user try the buzzer again after a failure.
     */
    @Override
    public void onErrorOrderBuzzer() {
        buzzerSent = false;
        getHandler().post(this::showBuzzerError);
    }

    /**
     * Result of the GetSafeFullOrderTask started by take_over_as_driver. The loading dialog is
     * hidden first, whatever the outcome.
     */
    @Override
    public void onGetSafeFullOrder(Order order, Bundle bundle) {
        hideLoadingDialog();

        // Only results carrying the takeover flag continue, and a null order stops here with no
        // message.
        if (order != null && bundle != null &&  bundle.containsKey("action_takeover_snapshot")) {
            User user = getApp().getCurrentCashier();
            if (user == null) {
                showToast(R.string.bistro_toast_no_cashier, 2);
                return;
            }
            // Equality comparison: a takeover runs unless the order already belongs to this user.
            if (!user.equals(order.getUser())) {
                PBLDbUtils.takeoverOrder(user, order, true, getApp());
            }

            // After any takeover, payment is opened for the fetched order, marked as coming from
            // delivery settlement. Its result is ignored by this screen.
            Intent intent = new Intent(this, PaymentActivity.class);
            prepareBeanToPass(intent, order, "bundle_order_id",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), this.getClass().getSimpleName()));
            intent.putExtra("payment_from_delivery_settlement", true);
            openActivityForResult(intent, PaymentActivity.class, result -> {});
        }
    }

    /**
     * Loads the order items of the selected order with their ingredients and applied discounts
     */
    public final void loadOrderDetails() {
        // Sorts items into composite kinds (service, mixed pizza, set) and simple ones, both keyed
        // by item id. PBLDbGetOrder.getOrderItems receives only the composite map, before the
        // simple items are merged in. Ingredients and discounts are then loaded for the merged
        // map, so every item gets them.
        HashMap mixedItems = new HashMap();
        HashMap simpleItems = new HashMap();
        for (OrderItem item : getCurrentOrder().getOrderItems()) {
            item.refresh();
            if (item.isService() || item.isMixedPizza() || item.isSet()) {
                mixedItems.put(item.getId(), item);
            } else {
                simpleItems.put(item.getId(), item);
            }
        }

        PBLDbGetOrder.getOrderItems(getCurrentOrder(), mixedItems, null);
        mixedItems.putAll(simpleItems);

        // Each item and each of its set members gets a back-reference to the current order, so the
        // adapter and later code can reach the order from any item.
        for (OrderItem item : getCurrentOrder().getOrderItems()) {
            item.setOrder(getCurrentOrder());
            for (OrderItem item2 : item.getSetMembers()) {
                item2.setOrder(getCurrentOrder());
            }
        }

        PBLDbGetOrder.getOrderItemIngriedent(getCurrentOrder(), mixedItems);
        PBLDbGetOrder.getAppliedDiscount(getCurrentOrder(), mixedItems);
    }

    /**
     * Invoice panel: name and tax number fall back to the placeholder, and the address uses the
     * same joining rule as the client panel. Without invoice data the panel and its divider are
     * hidden.
     */
    public final void refreshInvoiceDetails() {
        OrderClient invoice = getCurrentOrder().getOrderInvoice();
        if (invoice != null) {
            findViewById(R.id.invoice_container).setVisibility(View.VISIBLE);
            findViewById(R.id.view4).setVisibility(View.VISIBLE);

            clientInvoiceNameTextView.setText(invoice.hasName() ? invoice.getName() : getString(R.string.clients_data_empty));
            clientInvoiceNipTextView.setText(invoice.hasNip() ? invoice.getNip() : getString(R.string.clients_data_empty));
            if (invoice.hasStreet() || invoice.hasPostalCode() || invoice.hasCity()) {
                String streetText = invoice.hasFullStreet() ? invoice.getFullStreet() + " " : "";
                String postCodeText = invoice.hasPostalCode() ? invoice.getPostCode() + " " : "";
                String cityText = invoice.hasCity() ? invoice.getCity() + " " : "";
                clientInvoiceAddressTextView.setText(String.format("%s%s%s", streetText, postCodeText, cityText));
            } else
                clientInvoiceAddressTextView.setText(getString(R.string.clients_data_empty));
        } else {
            findViewById(R.id.invoice_container).setVisibility(View.GONE);
            findViewById(R.id.view4).setVisibility(View.GONE);
        }
    }

    /**
     * The data source depends on the target: delivery uses the recipient, takeout, catering and
     * preorder use their own client records, and the title is the target name plus ":". Any other
     * target, such as in_restaurant, leaves delivery null and hides the panel.
     */
    public final void refreshDeliveryDetails() {
        OrderClient delivery = null;
        if (getCurrentOrder().getTarget() == Target.delivery) {
            delivery = getCurrentOrder().getOrderRecipient();
            clientDeliveryAddressTitleTextView.setText(PBLStringUtils.getOrderTargetString(this, getCurrentOrder().getTarget()) + ":");

        } else if (getCurrentOrder().getTarget() == Target.takeout) {
            delivery = getCurrentOrder().getOrderTakeout();
            clientDeliveryAddressTitleTextView.setText(PBLStringUtils.getOrderTargetString(this, getCurrentOrder().getTarget()) + ":");

        } else if (getCurrentOrder().getTarget() == Target.catering) {
            delivery = getCurrentOrder().getOrderCatering();
            clientDeliveryAddressTitleTextView.setText(PBLStringUtils.getOrderTargetString(this, getCurrentOrder().getTarget()) + ":");

        } else if (getCurrentOrder().getTarget() == Target.preorder) {
            delivery = getCurrentOrder().getOrderPreorder();
            clientDeliveryAddressTitleTextView.setText(PBLStringUtils.getOrderTargetString(this, getCurrentOrder().getTarget()) + ":");
        }

        // Inside the panel, the address row and its label are hidden when no address part exists,
        // and the note row and its label are hidden when there is no note.
        if (delivery != null) {
            findViewById(R.id.delivery_container).setVisibility(View.VISIBLE);
            findViewById(R.id.view3).setVisibility(View.VISIBLE);
            clientDeliveryNameTextView.setText(delivery.hasName() ? delivery.getName() : getString(R.string.clients_data_empty));
            clientDeliveryPhoneTextView.setText(delivery.hasPhone() ? delivery.getPhone() : getString(R.string.clients_data_empty));
            if (delivery.hasStreet() || delivery.hasPostalCode() || delivery.hasCity()) {
                String streetText = delivery.hasFullStreet() ? delivery.getFullStreet() + " " : "";
                String postCodeText = delivery.hasPostalCode() ? delivery.getPostCode() + " " : "";
                String cityText = delivery.hasCity() ? delivery.getCity() + " " : "";
                clientDeliveryAddressTextView.setText(String.format("%s%s%s", streetText, postCodeText, cityText));
                clientDeliveryAddressTextView.setVisibility(View.VISIBLE);
                clientDeliveryAddressLabelTextView.setVisibility(View.VISIBLE);
            } else {
                clientDeliveryAddressTextView.setVisibility(View.GONE);
                clientDeliveryAddressLabelTextView.setVisibility(View.GONE);
            }
            if (delivery.hasNote()) {
                clientDeliveryNoteTextView.setText(delivery.getNote());
                clientDeliveryNoteTextView.setVisibility(View.VISIBLE);
                clientDeliveryNoteTextViewLabel.setVisibility(View.VISIBLE);
            } else {
                clientDeliveryNoteTextView.setVisibility(View.GONE);
                clientDeliveryNoteTextViewLabel.setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.delivery_container).setVisibility(View.GONE);
            findViewById(R.id.view3).setVisibility(View.GONE);
        }
    }

    /**
     * On a fresh start it reloads the order, its cashier, table, room and user, and its notes from
     * storage, then fetches payments when none are loaded. After that it fills the times, total,
     * discount, number, target, cashier and status views. On a restore from saved state it skips
     * the reload and uses the in-memory order.
     */
    public final void bindOrderData(Bundle savedInstanceState) {
        refreshPredictedAt();
        // Both times are read before the reload below, so the views show the values the order held
        // when the screen opened.
        Date createdAt = getCurrentOrder().getCreatedAt();
        Date deliveredAt = getCurrentOrder().getDriverDeliveredAt();
        if (savedInstanceState == null) {
            OrderTableWelroRia.refresh(getCurrentOrder());
            if (getCurrentOrder().getCashier() != null) {
                getCurrentOrder().getCashier().refresh();
            }
            if (getCurrentOrder().getTable() != null) {
                getCurrentOrder().getTable().refresh();
            }
            if (getCurrentOrder().getRoom() != null) {
                getCurrentOrder().getRoom().refresh();
            }
            if (getCurrentOrder().getUser() != null) {
                getCurrentOrder().getUser().refresh();
            }
            getCurrentOrder().setNotes(PBLDbGetOrder.getNotes(getCurrentOrder()));
            // Payments are queried by order id only when the order has none loaded, and each one
            // gets its back-reference to the order. An order that truly has no payments ends up
            // with an empty list.
            if (getCurrentOrder().getPayments() == null || getCurrentOrder().getPayments().isEmpty()) {
                List<Payment> payments = PaymentTableWelroRia.get("order_id = \"" + getCurrentOrder().getId() + "\"", null);
                for (Payment payment : payments) {
                    payment.setOrder(getCurrentOrder());
                }
                getCurrentOrder().setPayments(payments);
            }

        }
        if (createdAt != null) {
            createdTimeTextView.setText((isTm() ? dateFormatSingleLine : dateFormatMultiline).format(createdAt));
        }

        if (deliveredAt != null) {
            deliveredLayout.setVisibility(View.VISIBLE);
            deliveredTimeTextView.setText((isTm() ? dateFormatSingleLine : dateFormatMultiline).format(deliveredAt));
        }
        sumTextView.setText(PBLStringUtils.getMoneyString(getCurrentOrder().getGrossPriceTotal(), getApp()));
        // Shows the money value of the order's active global discount; when there is none, both
        // discount views keep their layout visibility.
        AppliedDiscount appliedDiscount = getCurrentOrder().getActiveGlobalDiscount();
        if (appliedDiscount != null) {
            discountValueTextView.setVisibility(View.VISIBLE);
            discountValueTextView.setText(PBLStringUtils.getMoneyString(appliedDiscount.getValue(), getApp()));
            discountLabelTextView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(appliedDiscount.getName())) {
                discountLabelTextView.setText(appliedDiscount.getName());
            }
        }
        // Header number with a '#' prefix, for example terminal short id "A" and order number 12
        // give "#A 12"; Locale.US keeps the digits Western.
        String text = String.format(Locale.US, "#%s %d", getCurrentOrder().getTerminalShortId(), getCurrentOrder().getOrderNo());

        orderNumberTextView.setText(text);

        refreshTarget();

        // The shown person is the order's cashier, falling back to the order's user. It shadows
        // the cashier field, and the next line needs at least one of the two to be set.
        User cashier = getCurrentOrder().getCashier();
        if (cashier == null) {
            cashier = getCurrentOrder().getUser();
        }

        cashierTextView.setText(cashier.getFullNameOrEmail());

        PBLDisplayUtils.displayImage(cashier.getImageMediumPath(), userImage, ImageType.USER, getApp());

        // The status text is the payment type line, when there are payments and a type string,
        // followed by the status. onRefreshRequestPaymentMethod rebuilds the same text later.
        StringBuilder statusStringBuilder = new StringBuilder();
        if (!getCurrentOrder().getPayments().isEmpty()) {
            String paymentTypeText = PBLStringUtils.getPaymentTypeString(getCurrentOrder());
            if (paymentTypeText != null) {
                statusStringBuilder.append(paymentTypeText).append("\n");
            }
        }
        statusStringBuilder.append(PBLStringUtils.getOrderStatusText(getCurrentOrder().getStatus(), getApp()));
        statusTextView.setText(statusStringBuilder.toString());
        // Paid orders get the paid icon and green status text. Other statuses keep the layout
        // defaults, which this method never resets.
        if (getCurrentOrder().getStatus() == Status.paid) {
            statusImage.setImageResource(R.drawable.order_paid);
            statusTextView.setTextColor(getResources().getColor(R.color.open_orders_green));
        }
    }

    /**
     * Sets the target label, including the table number, and its icon. An in_restaurant target
     * hides the predicted-time block; other targets never show it again here.
     */
    public final void refreshTarget() {
        targetTextView.setText(PBLStringUtils.getOrderTargetString(this, getCurrentOrder().getTarget(), getCurrentOrder().getTableNo()));
        targetImage.setImageResource(getCurrentOrder().getTarget().getTargetIconDisabled());

        if (Target.in_restaurant == getCurrentOrder().getTarget()) {
            predictedContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A null predictedAt leaves the button with its previous text.
     */
    public void refreshPredictedAt() {
        Date predictedAt = getCurrentOrder().getPredictedAt();
        if (predictedAt != null) {
            SimpleDateFormat dateFormat = isTm() ? dateFormatSingleLine : dateFormatMultiline;
            predictedTimeButton.setText(dateFormat.format(predictedAt));
        }
    }

    /**
     * Opens the payment-method dialog for the given user; null, for example a pattern result
     * without "user", does nothing.
     */
    public void startDialog(User user) {
        if (user != null) {
            showDialogFragment(DeliveryPaymentMethodDialogFragment.newInstance(this, getCurrentOrder(), user), null);
        }
    }

    /**
     * Called after the payment method changes, so the status text shows the new payment type; only
     * the text is rebuilt, not the paid colour or icon.
     */
    @Override
    public void onRefreshRequestPaymentMethod() {
        StringBuilder statusStringBuilder = new StringBuilder();
        if (!getCurrentOrder().getPayments().isEmpty()) {
            String paymentTypeText = PBLStringUtils.getPaymentTypeString(getCurrentOrder());
            if (paymentTypeText != null) {
                statusStringBuilder.append(paymentTypeText).append("\n");
            }
        }
        statusStringBuilder.append(PBLStringUtils.getOrderStatusText(getCurrentOrder().getStatus(), getApp()));
        statusTextView.setText(statusStringBuilder.toString());
    }

    /**
     * The isDestroyed guard stops a late close callback from finishing an already destroyed
     * activity.
     */
    @Override
    public void onClose() {
        if (!isDestroyed()){
            finishWithResult(RESULT_OK, null, null);
        }
    }

    //==================================== TASKS ===========================================

    public final void printReceipt() {
        // Prints the invoice or receipt, optionally the short order number, warns when no fiscal
        // printer is present, then writes a print snapshot. All steps share one try, so a failure
        // in any step skips the ones after it and is only logged.
        try {
            PBLPrinterUtils.printInvoiceOrReceipt(getApp(), getCurrentOrder(), false);

            // The short number is printed only when PBLPrinterUtils.printShortNoAfterPay allows it
            // for this order.
            if (PBLPrinterUtils.printShortNoAfterPay(getCurrentOrder())) {
                PBLPrinterUtils.sendPrintOrderShortNo(getApp(), getCurrentOrder());
            }

            if (!PBLPrinterUtils.isFiscalPrinterPresent(getApp())) {
                getApp().showToast(R.string.error_fiscal_printer, 2, true);
            }
            PBLSnapshotUtils.createSnapshot(getCurrentOrder(), SnapshotType.print.name(), null, getApp(), cashier);
        } catch (Exception e) {
            Log.e(BistroActivity.LOG_TAG, "error printing invoice or receipt from open order details", e);
        }
    }

    /**
     * Reached from print_kitchen directly or through onReprintKitchenResult after the lock
     * pattern. A failing snapshot is logged and the reprint thread still starts.
     */
    public final void printKitchenRecipe() {
        // Kitchen status changes and the notify call run on a background thread, while the
        // snapshot is written on the calling thread before that thread starts.
        try {
            PBLSnapshotUtils.createSnapshot(getCurrentOrder(), SnapshotType.kitchen.name(), null, getApp(), cashier);
        } catch (Exception e) {
            Log.e(BistroActivity.LOG_TAG, e.toString(), e);
        }
        new Thread(this::sendKitchenReprint).start();
    }

    /**
     * Runs on the thread started by printKitchenRecipe. Every item from getOrderItems(true) is
     * marked reprint with the current time and set back to enqueued; the kitchen notify runnable
     * then runs on this same thread.
     */
    public final void sendKitchenReprint() {
        for (OrderItem orderItem : getCurrentOrder().getOrderItems(true)) {
            orderItem.setKitchenStatus(KitchenStatus.reprint, getApp(), PBLDateUtils.getDate());
            orderItem.setProgressStatus(ProgressStatus.enqueued);
        }
        getNotifyKitchenRunnable(getCurrentOrder(), true).run();
    }

    /**
     * Moves the order back to on_the_way, clears is_history and asks for a full push with progress
     * status. It then shows a toast and finishes with RESULT_OK so the caller refreshes its list.
     */
    public final void revertToOnTheWay() {
        WelroRiaUpdateBuilder updateBuilder = new WelroRiaUpdateBuilder();
        updateBuilder.put("is_synced", false);
        updateBuilder.put("updated_at", PBLDateUtils.getDate());
        updateBuilder.put("progress_status", ProgressStatus.on_the_way);
        updateBuilder.put("is_history", false);
        updateBuilder.put("push_type", PushType.full_with_progress_status);
        // The in-memory progress status is set to match the stored row before update is called.
        getCurrentOrder().setProgressStatus(ProgressStatus.on_the_way);

        getCurrentOrder().update(updateBuilder);
        showToast(R.string.delivery_settlement_set_previous_state, 0);
        finishWithResult(RESULT_OK, null, null);
    }

    /**
     * Delegates to DeliveredOnClickListener with the live settlement screen, which may be null
     * when that screen is not open.
     */
    public final void markDelivered() {
        DeliverySettlementActivity deliverySettlementActivity = getApp().getBistroActivity(DeliverySettlementActivity.class);
        DeliveredOnClickListener.onDeliveredClick(getCurrentOrder(), deliverySettlementActivity, this, null);
    }

    /**
     * Moves the order back to completed and detaches it from its driver and delivery, then
     * finishes with RESULT_OK.
     */
    public final void revertToCompleted() {
        WelroRiaUpdateBuilder updateBuilder = new WelroRiaUpdateBuilder();
        updateBuilder.put("is_synced", false);
        updateBuilder.put("updated_at", PBLDateUtils.getDate());
        updateBuilder.put("progress_status", ProgressStatus.completed);
        // driver_id, driver_took_at and delivery_id are nulled in the stored row. In memory only
        // the driver and took-at time are cleared below; the delivery reference is left as it is.
        updateBuilder.putNull("driver_id");
        updateBuilder.putNull("driver_took_at");
        updateBuilder.putNull("delivery_id");
        updateBuilder.put("push_type", PushType.full_with_progress_status);
        getCurrentOrder().setProgressStatus(ProgressStatus.completed);
        getCurrentOrder().setDriver(null);
        getCurrentOrder().setDriverTookAt(null);
        getCurrentOrder().update(updateBuilder);

        showToast(R.string.delivery_settlement_set_previous_state, 0);
        finishWithResult(RESULT_OK, null, null);
    }

    /**
     * Passes the cashier and the order, under the remove key, back to the caller and finishes.
     */
    public void onRemoveOrderConfirmed() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", cashier);
        prepareBeanToPass(bundle, getCurrentOrder(), "bundle_order_id_to_remove",
                PBLCommunicationUtils.getPassBetweenActivitiesKey(getCurrentOrder().getId(), getClass().getSimpleName()));
        finishWithResult(RESULT_OK, "action_remove_order", bundle);
    }

    /**
     * Needs order.getDelivery() to be non-null, since its id is used in the query. When the query
     * finds no on_the_way order in the delivery, both updated_at and ends_at get the same
     * timestamp.
     */
    public final void endDelivery(Order order) {
        // ends the delivery once none of its orders is still on the way
        if (OrderTableWelroRia.getFirst("delivery_id='" + order.getDelivery().getId().toString() + "' AND progress_status='" + ProgressStatus.on_the_way + "'", null) == null) {
            Date now = PBLDateUtils.getDate();
            WelroRiaUpdateBuilder updateBuilder = new WelroRiaUpdateBuilder();
            updateBuilder.put("is_synced", false);
            updateBuilder.put("updated_at", now);
            updateBuilder.put("ends_at", now);
            order.getDelivery().update(updateBuilder);
        }
    }

    //==================================== SETTERS, SHOWERS ===========================================
    public void updateButton(OpenOrderDetailsButton openOrderDetailsButton) {
        // Finds the first button with the given tag and refreshes its label; each kind is added at
        // most once per screen, so the loop stops there. For the target button it also refreshes
        // every panel that depends on the target and re-evaluates print_delivery visibility.
        for (View view : (List<View>) buttonViews) {
            if (view.getTag() == openOrderDetailsButton) {
                if (isTm()) {
                    if (OpenOrderDetailsButton.target == openOrderDetailsButton) {
                        TextView name = view.findViewById(R.id.name);
                        name.setText(getButtonTitle(openOrderDetailsButton));
                        ImageView icon = view.findViewById(R.id.icon);
                        icon.setImageResource(getCurrentOrder().getTarget().getTargetIconDisabled());
                    } else if (OpenOrderDetailsButton.progress_status == openOrderDetailsButton) {
                        TextView name = view.findViewById(R.id.name);
                        name.setText(R.string.setting_printing_search_printer_status_label);
                        TextView description = view.findViewById(R.id.description);
                        description.setText(getButtonTitle(openOrderDetailsButton));
                        ImageView icon = view.findViewById(R.id.icon);
                        icon.setImageResource(PBOpenOrdersUtils.getProgressStatusIconForTM(getCurrentOrder().getProgressStatus()));
                    } else if (OpenOrderDetailsButton.current_order == openOrderDetailsButton) {
                        TextView name = view.findViewById(R.id.name);
                        name.setText(getButtonTitle(openOrderDetailsButton));
                        // After a current_order toggle the button is relabelled and disabled, so
                        // the flag can be toggled only once per visit to this screen.
                        view.setEnabled(false);
                    } else {
                        TextView name = view.findViewById(R.id.name);
                        name.setText(getButtonTitle(openOrderDetailsButton));
                    }
                } else {
                    if (OpenOrderDetailsButton.current_order == openOrderDetailsButton) {
                        ((Button) view).setText(getButtonTitle(openOrderDetailsButton));
                        view.setEnabled(false);
                    } else {
                        ((Button) view).setText(getButtonTitle(openOrderDetailsButton));
                    }
                }
                // A target change can move the order to or from delivery, so the target, client,
                // delivery and invoice panels are refreshed. print_delivery is shown only for the
                // delivery target; the isPrintDeliveryDescription check from createButtonView is
                // not applied again here.
                if (openOrderDetailsButton == OpenOrderDetailsButton.target) {
                    refreshTarget();
                    refreshClientDetails();
                    refreshDeliveryDetails();
                    refreshInvoiceDetails();
                    for (View buttonView : (List<View>) buttonViews) {
                        if (OpenOrderDetailsButton.print_delivery == buttonView.getTag()) {
                            if (Target.delivery == getCurrentOrder().getTarget()) {
                                buttonView.setVisibility(View.VISIBLE);
                            } else {
                                buttonView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Label for each button kind. progress_status and target labels are built from the order's
     * current values, so updateButton must be called after those change.
     */
    public final String getButtonTitle(OpenOrderDetailsButton openOrderDetailsButton) {
        switch (openOrderDetailsButton) {
            case progress_status:
                return getString(PBLStringUtils.getProgressStatusStringId(getCurrentOrder().getProgressStatus()));
            case print_receipt:
                return getString(R.string.open_order_details_print_receipt);
            case print_trial:
                return getString(R.string.open_order_details_print_trial);
            case print_kitchen:
                return getString(R.string.open_order_details_print_kitchen);
            case print_delivery:
                return getString(R.string.open_order_details_print_delivery);
            case remove_order:
                return getString(R.string.open_order_details_remove_order);
            case target:
                return PBLStringUtils.getOrderTargetString(this, getCurrentOrder().getTarget(), getCurrentOrder().getTableNo());
            case takeover_order:
                return getString(R.string.open_order_details_takeover_order);
            case refund_order:
                return getString(R.string.open_order_details_refund_order);
            case map:
                return getString(R.string.open_maps_for_delivery);
            case take_over_as_driver:
                return getString(R.string.open_order_details_take_over_as_driver);
            case back_to_new:
                return getString(R.string.open_order_details_previous_state_new);
            case taken:
                return getString(R.string.open_order_details_taken);
            case back_to_on_the_way:
                return getString(R.string.open_order_details_previous_state_on_th_way);
            case payment_form:
                return getString(R.string.open_order_details_payment_form);
            case food_alert:
                return getString(R.string.food_alert);
            case current_order:
                // A null flag shows the derived state: current when predictedAt is null or no
                // later than now plus the put-off window (86400 s by default), otherwise not
                // current. The handleButtonClick current_order branch uses the same rule when it
                // flips the flag.
                if (getCurrentOrder().isCurrentOrder() == null) {
                    Integer putOff = getApp().getCurrentLocation().getAutoOrderPutOff();

                    putOff = putOff == null ? Integer.valueOf(86400) : putOff;

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(PBLDateUtils.getDate());
                    cal.add(Calendar.SECOND, putOff);

                    if (getCurrentOrder().getPredictedAt() == null || (!getCurrentOrder().getPredictedAt().after(cal.getTime()))) {
                        return getString(R.string.current_order_flag_true);
                    } else {
                        return getString(R.string.current_order_flag_false);
                    }
                } else if (getCurrentOrder().isCurrentOrder()) {
                    return getString(R.string.current_order_flag_true);
                } else {
                    return getString(R.string.current_order_flag_false);
                }
            case buzzer:
                return getString(R.string.buzzer_button_title);
            case cancel_uber_eats:
                return getString(R.string.cancel_uber_eats);
            case status_change:
                return getString(R.string.booking_status_header);
            default:
                return "";
        }
    }

    /**
     * Saves the chosen predicted time through PBOrderUtils and refreshes the button. A null date,
     * such as a cancelled pick, is ignored.
     */
    @Override
    public void onTimeSet(Date date, int id) {
        if (date != null) {
            getCurrentOrder().setPredictedAt(date);
            PBOrderUtils.updatePredictedAt(getCurrentOrder(), this);
            refreshPredictedAt();
        }
    }

    /**
     * Applies a target or table change returned by a dialog. The order is re-read from the
     * passable store by id and unpushable data is dropped. Target, table, guests and room are
     * written to the row, and the recipient is persisted. The panels are then refreshed, the
     * change is pushed to other devices and a sync broadcast is sent, and finally a SendTargetTask
     * is started.
     */
    @Override
    public void tablesFromRecentOrders(Intent intent) {
        if (intent == null) {
            return;
        }
        setCurrentOrder(getApp().getPassableOrder(intent.getStringExtra("bundle_order_id")));

        getCurrentOrder().removeUnpushableData();

        WelroRiaUpdateBuilder updateBuilder = new WelroRiaUpdateBuilder();
        updateBuilder.put("is_synced", false);
        updateBuilder.put("updated_at", getCurrentOrder().getUpdatedAt());

        updateBuilder.put("target", getCurrentOrder().getTarget());
        updateBuilder.put("table_no", getCurrentOrder().getTableNo());
        // Without a table the guest count is stored as 1 and table_id is cleared.
        if (getCurrentOrder().getTable() != null) {
            updateBuilder.put("table_id", getCurrentOrder().getTable().getId());
            updateBuilder.put("guests_count", getCurrentOrder().getGuestsNumber());
        } else {
            updateBuilder.put("guests_count", 1);
            updateBuilder.putNull("table_id");
        }
        if (getCurrentOrder().getRoom() != null) {
            updateBuilder.put("room_id", getCurrentOrder().getRoom().getId());
        } else {
            updateBuilder.putNull("room_id");
        }
        updateBuilder.put("room_code", getCurrentOrder().getRoomCode());
        updateBuilder.put("room_name", getCurrentOrder().getRoomName());
        // The recipient gets its order back-reference before it is persisted, so the saved
        // recipient row is linked to this order.
        if (getCurrentOrder().getOrderRecipient() != null) {
            getCurrentOrder().getOrderRecipient().setOrder(getCurrentOrder());
            getCurrentOrder().getOrderRecipient().persist();
        }
        getCurrentOrder().update(updateBuilder);
        updateButton(OpenOrderDetailsButton.target);

        // The pushes are independent of the database update above; a JSONException while building
        // the message is logged, skipping the device push and the sync broadcast, and the target
        // task still starts.
        try {
            getApp().orderChanged(getCurrentOrder().getId(), null);
            String message = new ProgressStatusMessage(getCurrentOrder(), getCurrentOrder().getUpdatedAt()).getMessage();
            PBAppConnectionUtils.sendProgressStatusToAllDevices(message, getApp());
            sendBroadcast(new Intent("sync_on_demand"));
        } catch (JSONException e) {
            Log.e("GalmeLor", e.toString(), e);
        }
        // The task's response arrives in onSendProgressStatusTask; onDestroy unsubscribes it.
        sendTargetTask = new SendTargetTask(getCurrentOrder().getId(), 9461);
        sendTargetTask.subscribe(this);
    }

    /**
     * Applies a reservation booking. When the intent carries an order id the order is replaced,
     * and the method stops if that order has no reservation. Without the id the current order is
     * written as it is. Target and reservation id are saved, followed by the same refresh and push
     * steps as tablesFromRecentOrders.
     */
    @Override
    public void booking(Intent intent) {
        if (intent == null) {
            return;
        }
        if(intent.hasExtra("bundle_order_id")) {
            String orderID = intent.getStringExtra("bundle_order_id");
            setCurrentOrder(getApp().getPassableOrder(orderID));

            if(getCurrentOrder().getReservation() == null) {
                return;
            }
        }

        WelroRiaUpdateBuilder updateBuilder = new WelroRiaUpdateBuilder();
        updateBuilder.put("target", getCurrentOrder().getTarget());
        updateBuilder.put("order_reservation_id", getCurrentOrder().getReservation());
        updateBuilder.put("updated_at", PBLDateUtils.getDate());
        updateBuilder.put("is_synced", false);

        if(getCurrentOrder().getOrderRecipient() != null) {
            getCurrentOrder().getOrderRecipient().setOrder(getCurrentOrder());
            getCurrentOrder().getOrderRecipient().persist();
        }
        getCurrentOrder().update(updateBuilder);
        updateButton(OpenOrderDetailsButton.target);
        try {
            getApp().orderChanged(getCurrentOrder().getId(), null);

            String message = new ProgressStatusMessage(getCurrentOrder(), getCurrentOrder().getUpdatedAt()).getMessage();
            PBAppConnectionUtils.sendProgressStatusToAllDevices(message, getApp());
            sendBroadcast(new Intent("sync_on_demand"));
        } catch (JSONException e) {
            Log.e("GalmeLor", e.toString(), e);
        }
        sendTargetTask = new SendTargetTask(getCurrentOrder().getId(), 9464);
        sendTargetTask.subscribe(this);
    }

    /**
     * Forwards the dialog's extras unchanged under action_takeover_order and finishes; the caller
     * does the takeover.
     */
    @Override
    public void takeoverOrder(Intent intent) {
        if (intent == null) {
            return;
        }
        finishWithResult(RESULT_OK, "action_takeover_order", intent.getExtras());
    }

    /**
     * Builds the takeover result from this screen's own cashier and current order instead of
     * dialog extras.
     */
    public void takeoverOrder() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", cashier);
        prepareCurrentOrderToPass(bundle);
        finishWithResult(RESULT_OK, "action_takeover_order", bundle);
    }

    /**
     * An order is the cashier's own when its user equals the signed-in cashier; with no cashier
     * nothing counts as own.
     */
    public final boolean isOwnOrder() {
        return cashier != null && cashier.equals(getCurrentOrder().getUser());
    }

    /**
     * Shows the driver popup with the order's transaction id and the user's name, then closes the
     * order's delivery if no order in it is still on the way.
     */
    public void showTakeOverDialog(DeliveryDriverPopup.PopupType popupType, User user, Order order) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_type", popupType.name());
        bundle.putSerializable("dialog_order_no", order.getTransactionId());
        bundle.putString("dialog_user_name", user.getFullNameOrEmail());
        showDialogFragment(DeliveryDriverPopup.getInstance(this), bundle);
        endDelivery(order);
    }

    /**
     * Adds the button and closes the row once it is full: two buttons on the standard layout, one
     * on TM. With three standard buttons the first row is added when the second button arrives,
     * and the third stays in currentRow until buildButtons adds it.
     */
    public final void addButtonToRow(OpenOrderDetailsButton buttonType) {
        currentRow.addView(createButtonView(buttonType));
        currentRow.setWeightSum(1.0f);
        if (currentRow.getChildCount() == 2 || (isTm() && currentRow.getChildCount() == 1)) {
            buttonsTableLayout.addView(currentRow);
            currentRow = new TableRow(this);
        }
    }

    /**
     * Device results are not used by this screen.
     */
    @Override
    public void onDeviceResult(String device, Intent data) {

    }

    /**
     * Opens the lock pattern for a kitchen reprint with the order attached; onReprintKitchenResult
     * then prints.
     */
    public final void requestKitchenReprint() {
        Intent intent = LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_print_kitchen_recipe), null, "reprint_kitchen", "Order", getCurrentOrder().getTransactionId());
        if (getCurrentOrder() != null) {
            prepareBeanToPass(intent, getCurrentOrder(), "bundle_order_id",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(getCurrentOrder().getId(), OrderHistoryDetailsFragment.class.getSimpleName()));
            openActivityForResult(intent, LockPatternActivity.class, this::onReprintKitchenResult);
        }
    }

    /**
     * Produces the same taken result as onTakeoverAsDriver, using the current order and the
     * cashier field; the cashier must be non-null because its id is read.
     */
    @Override
    public void openPayment(Intent intent) {
        Bundle bundle = new Bundle();
        prepareBeanToPass(bundle, getCurrentOrder(), "bundle_order_id",
                PBLCommunicationUtils.getPassBetweenActivitiesKey(getCurrentOrder().getId(), getClass().getSimpleName()));
        prepareBeanToPass(bundle, cashier, "user",
                PBLCommunicationUtils.getPassBetweenActivitiesKey(cashier.getId(), getClass().getSimpleName()));
        finishWithResult(RESULT_OK, DeliveryDriverPopup.PopupType.taken.name(), bundle);
    }

    /**
     * Handles three results by intent action. A takeover finishes with the cashier and order. A
     * client filter finishes with the client name and optional filter for the open-orders list.
     * Any other action is a client edit, which is written to the order and pushed like a target
     * change.
     */
    @Override
    public void openClients(Intent intent, int tag) {
        if ("action_takeover_order".equals(intent.getAction())) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", cashier);
            prepareBeanToPass(bundle, getCurrentOrder(), "bundle_order_id",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(getCurrentOrder().getId(), getClass().getSimpleName()));
            finishWithResult(RESULT_OK, "action_takeover_order", bundle);
        } else if ("action_open_orders_client_filtered".equals(intent.getAction())) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_client_name", intent.getStringExtra("bundle_client_name"));
            if (intent.hasExtra("bundle_filter_client")) {
                bundle.putString("bundle_filter_client", intent.getStringExtra("bundle_filter_client"));
            }
            bundle.putBoolean("bundle_open_orders", true);
            finishWithResult(RESULT_OK, "action_open_orders_client_filtered", bundle);
        } else {
            // The client edit path replaces the current order with the stored copy and saves
            // target, table, driver, requested payment method, predicted time and room.
            setCurrentOrder(getApp().getPassableOrder(intent.getStringExtra("bundle_order_id")));
            WelroRiaUpdateBuilder updateBuilder = new WelroRiaUpdateBuilder();
            updateBuilder.put("is_synced", false);
            updateBuilder.put("updated_at", getCurrentOrder().getUpdatedAt());
            updateBuilder.put("target", getCurrentOrder().getTarget());
            updateBuilder.put("table_no", getCurrentOrder().getTableNo());
            updateBuilder.put("driver_id", getCurrentOrder().getDriver());
            updateBuilder.put("requested_payment_method_id", getCurrentOrder().getRequestedPaymentMethod());
            updateBuilder.put("predicted_at", getCurrentOrder().getPredictedAt());

            if (getCurrentOrder().getTable() != null) {
                updateBuilder.put("table_id", getCurrentOrder().getTable().getId());

            } else {
                updateBuilder.putNull("table_id");
            }
            if (getCurrentOrder().getRoom() != null) {
                updateBuilder.put("room_id", getCurrentOrder().getRoom().getId());
            } else {
                updateBuilder.putNull("room_id");
            }
            updateBuilder.put("room_code", getCurrentOrder().getRoomCode());
            updateBuilder.put("room_name", getCurrentOrder().getRoomName());

            // Clients and the order update share one transaction; an exception is logged, and
            // endTransaction in finally closes the transaction either way.
            try {
                PBLDbUtils.beginTransaction();
                PBLDbUtils.persistClients(getCurrentOrder());
                getCurrentOrder().update(updateBuilder);
            } catch (Exception e) {
                Log.e("GalmeLor", e.toString(), e);
            } finally {
                PBLDbUtils.endTransaction();
            }

            updateButton(OpenOrderDetailsButton.target);

            try {
                getApp().orderChanged(getCurrentOrder().getId(), null);

                String message = new ProgressStatusMessage(getCurrentOrder(), getCurrentOrder().getUpdatedAt()).getMessage();
                PBAppConnectionUtils.sendProgressStatusToAllDevices(message, getApp());
                sendBroadcast(new Intent("sync_on_demand"));
            } catch (JSONException e) {
                Log.e("GalmeLor", e.toString(), e);
            }
            // The same value is passed as in booking, unlike tablesFromRecentOrders.
            sendTargetTask = new SendTargetTask(getCurrentOrder().getId(), 9464);
            sendTargetTask.subscribe(this);
        }
    }

    /**
     * The response is handled by the shared handler in OpenOrdersActivity, with this screen as
     * context.
     */
    @Override
    public void onSendProgressStatusTask(SendTargetTask.SendTargetTaskResponse response) {
        OpenOrdersActivity.onSendProgressStatusTaskHandle(this, response, null);
    }

    /**
     * Any caller that sets a null order makes the screen go back at once.
     */
    @Override
    public void setCurrentOrder(Order order) {
        super.setCurrentOrder(order);
        if (order == null) {
            onBackPressed();
        }
    }

    /**
     * Starts the cancel task for this order id with the application as subscriber, so the result
     * does not depend on this screen staying open.
     */
    public final void cancelUberEatsCart() {
        new CancelUberEatsCartTask(getCurrentOrder().getId()).subscribe(getApp());
    }
}
