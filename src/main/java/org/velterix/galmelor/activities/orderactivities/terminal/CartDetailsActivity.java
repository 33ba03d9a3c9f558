/*
 * Shows one incoming cart and turns the operator's accept or reject choice into an activity
 * result. onCreate fetches the cart and user from the application's passable-bean store, using ids
 * from the intent or the saved state. It then binds the views, fills each info section and builds
 * the action buttons, which depend on the cart's status, payment and source. Accept buttons either
 * finish at once through acceptAndAction or first open a predicted-time dialog that gets this
 * activity in every listener slot. Reject buttons go through startRejectCart, which may require a
 * cashier login and a refund dialog before onRejectCart finishes with a rejected status. A loyalty
 * history task started in showCartInfo fills the last-order and most-ordered sections through
 * onOrdersHistorySuccess, and onDestroy unsubscribes it.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.activity.BaseLibActivity;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartClient;
import com.galmelor.poslib.db.beans.CartDiscount;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.CartItemIngredient;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.RefundSettings;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.UpMenuSettings;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.sync.SyncCartThread;
import com.galmelor.poslib.sync.requests.UpMenuCartRejectRequest;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.CartDetailsViewModel;
import org.velterix.galmelor.adapters.CartDetailsAdapter;
import org.velterix.galmelor.fragments.dialogs.ChoosePredictedAtCartTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ConfirmRemoveDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RefundDialogFragment;
import org.velterix.galmelor.interfaces.OnOrderDetailsAdapterListener;
import org.velterix.galmelor.interfaces.OnRejectCartListener;
import org.velterix.galmelor.interfaces.loyalty.card.OnOrdersHistoryListener;
import org.velterix.galmelor.tasks.carts.CancelUberEatsCartTask;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardOrdersHistoryAsyncTask;
import org.velterix.galmelor.utils.helpers.loyalty.card.LoyaltyCardMostOrderedItem;
import org.velterix.galmelor.utils.helpers.loyalty.card.LoyaltyCardOrdersHistoryContainer;
import org.welroria.generated.MealSizeTableWelroRia;
import org.welroria.generated.UserRolesTableWelroRia;

/**
 * The listener interfaces let the time-picker, reject and refund dialogs and the history task call
 * back into this activity, and all of them act on the shared cart and user fields.
 */
public class CartDetailsActivity extends BaseOrderActivity implements OnRejectCartListener, PickTimeDialogFragment.OnPickTimeListener,
        OnOrdersHistoryListener, OnOrderDetailsAdapterListener, PickTimeDialogFragment.OnAcceptListener {

    /**
     * The time comes first and the date second. This variant puts them on two lines and is used
     * whenever isTm() is false. The locale is the device default, read once when the class loads.
     */
    public static final SimpleDateFormat dateTimeFormatWithNewline = new SimpleDateFormat("HH:mm:ss\ndd/MM/yyyy", Locale.getDefault());
    /**
     * Single-line form of the same pattern, used whenever isTm() is true, for both the created
     * time and the predicted time.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.getDefault());
    @BindView(R.id.target)
    TextView targetTextView;
    @BindView(R.id.cashier)
    TextView cashierTextView;
    @BindView(R.id.status)
    TextView statusTextView;
    @BindView(R.id.created_time)
    TextView createdTimeTextView;
    @BindView(R.id.client_name)
    TextView clientNameTextView;
    @BindView(R.id.client_phone)
    TextView clientPhoneTextView;
    @BindView(R.id.client_delivery_phone)
    TextView clientDeliveryPhoneTextView;
    @BindView(R.id.client_email)
    TextView clientEmailTextView;
    @BindView(R.id.client_name_delivery)
    TextView clientDeliveryNameTextView;
    @BindView(R.id.client_delivery_adress)
    TextView clientDeliveryAddressTextView;
    @BindView(R.id.client_adress)
    TextView clientAddressTextView;
    @BindView(R.id.client_nip)
    TextView clientNipTextView;
    @BindView(R.id.client_name_invoice)
    TextView clientInvoiceNameTextView;
    @BindView(R.id.client_nip_invoice)
    TextView clientInvoiceNipTextView;
    @BindView(R.id.client_adress_invoice)
    TextView clientInvoiceAddressTextView;
    /**
     * setupActionButtons appends its rows here, so the order of its addView calls is the
     * top-to-bottom order on screen.
     */
    @BindView(R.id.table_layout_buttons)
    TableLayout buttonsTableLayout;
    /**
     * Clicks open the predicted-time dialog through onPredictedAtButtonClick; refreshPredictedAt
     * disables it for carts whose time cannot be changed.
     */
    @BindView(R.id.predicted_time)
    TextView predictedTimeButton;
    @BindView(R.id.discount_value)
    TextView discountValueTextView;
    @BindView(R.id.discount_label)
    TextView discountLabelTextView;
    @BindView(R.id.clients_info_note)
    TextView clientNoteTextView;
    @BindView(R.id.clients_info_note_label)
    TextView clientNoteLabelTextView;
    @BindView(R.id.client_adress_label)
    TextView clientAddressLabelTextView;
    @BindView(R.id.client_delivery_note)
    TextView clientDeliveryNoteTextView;
    @BindView(R.id.textView_address_text)
    TextView clientDeliveryAddressLabelTextView;
    @BindView(R.id.guest_no)
    TextView guestNoTextView;
    @BindView(R.id.upmenu_info)
    TextView upmenuInfo;
    @BindView(R.id.status_image)
    ImageView statusImage;
    @BindView(R.id.target_image)
    ImageView targetImage;
    @BindView(R.id.user_cashier_image)
    CircularImageView userImage;
    @BindView(R.id.main_label)
    TextView labelTextView;
    @BindView(R.id.delivery_container_label)
    TextView clientDeliveryAddressTitleTextView;
    @BindView(R.id.order_number)
    TextView orderNumberTextView;
    @BindView(R.id.sum_value)
    TextView sumTextView;
    @BindView(R.id.client_delivery_label)
    TextView clientDeliveryNoteLabelTextView;
    /**
     * onOrdersHistorySuccess fills this and the two views below from the client's loyalty history.
     */
    @BindView(R.id.text_last_order_price)
    TextView lastOrderPriceText;
    @BindView(R.id.text_last_order_items)
    TextView lastOrderItemsText;
    @BindView(R.id.table_layout_most_ordered_items)
    TableLayout mostOrderedItemsTableLayout;
    /**
     * Caller-supplied user, copied into every result bundle and into the saved state so it
     * survives recreation.
     */
    public User user;
    /**
     * The cart under review. Nearly every method dereferences it without a check, so onCreate must
     * resolve it to a non-null bean.
     */
    public Cart cart;
    /**
     * Read from the intent on every creation. When true, the plain accept button is left out and
     * the hold and reject buttons move to their own rows.
     */
    public boolean fromDeliveryFragment = false;
    /**
     * Set only when the cart has a client, so it can stay null; onDestroy checks for that.
     */
    public LoyaltyCardOrdersHistoryAsyncTask ordersHistoryTask;

    /**
     * Builds the button rows from status, payment, source and layout mode. Example: a pending,
     * unpaid delivery cart from a non-menu source, with isTm() false and fromDeliveryFragment
     * false, gets three rows. Row 1 holds accept and accept-and-hold. Row 2 holds accept-and-pay
     * and long-term. Row 3 holds reject and reject-and-block. Statuses other than pending, waiting
     * and a qualifying accepted cart get no buttons.
     */
    private void setupActionButtons() {
        // Pending carts are the only ones with accept buttons; the label and the set of buttons
        // also depend on payment and on the location's auto-pay setting.
        if (cart.getStatus() == CartStatus.pending) {

            TableRow firstRow = new TableRow(this);

            if (!fromDeliveryFragment) {
                // Only the label changes here. Both labels call onAcceptClicked, which always uses
                // action code 4.
                String label = (cart.hasPayment() && getApp().getCurrentLocation().isAutoPayOnlineOrder()) ?
                        getString(R.string.cart_accept) : getString(R.string.cart_accept_and_load);

                View acceptButton = createActionButton(label, R.drawable.accept_cart_tm);
                firstRow.addView(acceptButton);

                // With isTm() every button takes a full row. The filled row is added and a fresh
                // one started, so the next button goes below instead of beside it. The same
                // pattern recurs below.
                if (isTm()) {
                    buttonsTableLayout.addView(firstRow);
                    firstRow = new TableRow(this);
                }

                acceptButton.setOnClickListener(this::onAcceptClicked);
            }

            // An unpaid cart, or any cart at a location that does not auto-pay online orders, gets
            // the full accept set. A paid cart at an auto-pay location falls to the else branch
            // and gets only a reject button.
            if (!cart.hasPayment() || !getApp().getCurrentLocation().isAutoPayOnlineOrder()) {

                if (!fromDeliveryFragment) {
                    View acceptAndHoldButton =
                            createActionButton(getString(R.string.cart_accept_and_hold), R.drawable.accept_cart_tm);
                    firstRow.addView(acceptAndHoldButton);
                    // Row 1 is added only here. When fromDeliveryFragment is true, firstRow stays
                    // empty and is never added.
                    buttonsTableLayout.addView(firstRow);

                    acceptAndHoldButton.setOnClickListener(this::onAcceptAndHoldClicked);
                }

                TableRow secondRow = new TableRow(this);
                // With weight sum 1 and 0.5-weight buttons, a lone button fills half the row
                // instead of stretching across it.
                secondRow.setWeightSum(1);
                View acceptAndPayButton = createActionButton(getString(R.string.cart_accept_and_pay), R.drawable.accept_cart_tm);

                secondRow.addView(acceptAndPayButton);
                if (isTm()) {
                    buttonsTableLayout.addView(secondRow);
                    secondRow = new TableRow(this);
                }
                acceptAndPayButton.setOnClickListener(this::onAcceptAndPayClicked);

                // The long-term option is skipped for in-restaurant carts, so
                // onAcceptAsLongTermClicked never runs for them.
                if (cart.getTarget() != Target.in_restaurant) {
                    View longTermButton = createActionButton(getString(R.string.cart_accept_as_long_term), R.drawable.accept_cart_tm);
                    secondRow.addView(longTermButton);

                    longTermButton.setOnClickListener(this::onAcceptAsLongTermClicked);
                }

                buttonsTableLayout.addView(secondRow);

                // From the delivery screen, accept-and-hold and reject sit side by side in a third
                // row instead of joining row 1.
                if (fromDeliveryFragment) {
                    TableRow thirdRow = new TableRow(this);
                    View acceptAndHoldInRowButton =
                            createActionButton(getString(R.string.cart_accept_and_hold), R.drawable.accept_cart_tm);
                    View rejectInRowButton = createActionButton(getString(R.string.cart_reject), R.drawable.remove_tm);

                    thirdRow.addView(acceptAndHoldInRowButton);
                    thirdRow.addView(rejectInRowButton);

                    rejectInRowButton.setOnClickListener(this::onRejectInHoldGroupClicked);
                    acceptAndHoldInRowButton.setOnClickListener(this::onAcceptAndHoldInGroupClicked);

                    buttonsTableLayout.addView(thirdRow);

                    // Row 4 always gets added, even when it ends up empty.
                    TableRow fourthRow = new TableRow(this);
                    if (isTm()) {
                        buttonsTableLayout.addView(fourthRow);
                        fourthRow = new TableRow(this);
                    }

                    // These four sources get no reject-and-block button. Without isTm(), the
                    // reject button gets a wider right margin and row 4 stays empty with weight
                    // sum 1.
                    if (cart.getSource() == PushableAbstractBean.Source.emenu ||
                            cart.getSource() == PushableAbstractBean.Source.upmenu ||
                            cart.getSource() == PushableAbstractBean.Source.poskiosk ||
                            cart.getSource() == PushableAbstractBean.Source.postable) {

                        if (!isTm()) {
                            TableRow.LayoutParams params1 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 0.5f);
                            params1.setMargins(5, 5, 15, 5);
                            rejectInRowButton.setLayoutParams(params1);

                            fourthRow.setWeightSum(1);
                        }

                    } else {
                        View rejectAndBlockButton =
                                createActionButton(getString(R.string.cart_reject_and_block_client), R.drawable.remove_tm);
                        // An INVISIBLE placeholder still takes its half of the row, unlike GONE,
                        // so reject-and-block keeps half width instead of filling the row.
                        View emptyView = createActionButton("", R.drawable.remove_tm);
                        emptyView.setVisibility(View.INVISIBLE);

                        fourthRow.addView(rejectAndBlockButton);
                        fourthRow.addView(emptyView);

                        rejectAndBlockButton.setOnClickListener(this::onRejectAndBlockClientClicked);
                    }

                    buttonsTableLayout.addView(fourthRow);

                } else {

                    // Outside the delivery screen, row 3 starts with reject and may gain
                    // reject-and-block beside it.
                    TableRow thirdRow = new TableRow(this);
                    View rejectPendingButton = createActionButton(getString(R.string.cart_reject), R.drawable.remove_tm);
                    thirdRow.addView(rejectPendingButton);

                    if (isTm()) {
                        buttonsTableLayout.addView(thirdRow);
                        thirdRow = new TableRow(this);
                    }

                    // Only sources outside emenu, upmenu, poskiosk and postable can block the
                    // client. Their button uses the waiting-variant handler, which behaves the
                    // same as onRejectAndBlockClientClicked.
                    if (cart.getSource() != PushableAbstractBean.Source.emenu &&
                            cart.getSource() != PushableAbstractBean.Source.upmenu &&
                            cart.getSource() != PushableAbstractBean.Source.poskiosk &&
                            cart.getSource() != PushableAbstractBean.Source.postable) {

                        View rejectAndBlockButton =
                                createActionButton(getString(R.string.cart_reject_and_block_client), R.drawable.remove_tm);
                        thirdRow.addView(rejectAndBlockButton);

                        rejectAndBlockButton.setOnClickListener(this::onRejectAndBlockClientFromWaitingClicked);

                    } else if (!isTm()) {
                        // With reject alone in the row, weight sum 1 keeps its 0.5 weight at half
                        // width. These params replace the ones set in createActionButton and widen
                        // the right margin.
                        TableRow.LayoutParams params1 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 0.5f);
                        params1.setMargins(5, 5, 15, 5);
                        rejectPendingButton.setLayoutParams(params1);
                        thirdRow.setWeightSum(1);
                    }
                    buttonsTableLayout.addView(thirdRow);

                    rejectPendingButton.setOnClickListener(this::onRejectPendingClicked);
                }

            } else {
                // Paid cart at an auto-pay location. With isTm() the accept row is added first so
                // reject sits on its own row; otherwise reject joins accept in row 1.
                if (isTm()) {
                    buttonsTableLayout.addView(firstRow);
                    firstRow = new TableRow(this);
                }

                View rejectPaidButton = createActionButton(getString(R.string.cart_reject), R.drawable.remove_tm);
                firstRow.addView(rejectPaidButton);
                buttonsTableLayout.addView(firstRow);

                rejectPaidButton.setOnClickListener(this::onRejectPaidClicked);
            }

            // The upmenuInfo label is hidden for pending carts and shown only in the waiting
            // branch.
            upmenuInfo.setVisibility(View.GONE);

        } else if (cart.getStatus() == CartStatus.waiting) {
            TableRow row = new TableRow(this);
            View rejectWaitingButton = createActionButton(getString(R.string.cart_reject), R.drawable.remove_tm);
            row.addView(rejectWaitingButton);

            if (!isTm()) {
                TableRow.LayoutParams params1 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 0.5f);
                params1.setMargins(5, 5, 15, 5);
                rejectWaitingButton.setLayoutParams(params1);
                row.setWeightSum(1);
            }

            rejectWaitingButton.setOnClickListener(this::onRejectWaitingClicked);

            buttonsTableLayout.addView(row);

            upmenuInfo.setVisibility(View.VISIBLE);
        } else if (cart.getStatus() == CartStatus.accepted && cart.getSource() == PushableAbstractBean.Source.ubereats && cart.getOrder() != null) {
            TableRow firstRow = new TableRow(this);

            View cancelUberEatsButton = createActionButton(getString(R.string.cancel_uber_eats), R.drawable.remove_tm);
            firstRow.addView(cancelUberEatsButton);

            buttonsTableLayout.addView(firstRow);

            cancelUberEatsButton.setOnClickListener(this::onCancelUberEatsClicked);
        }
    }

    /**
     * Called only when isTm() is true. Each adapter row is built with null convertView and parent
     * and added straight to the table, so every row is a fresh view. Tapping any row, or the
     * upmenuInfo label, calls assignCartItems on this same adapter.
     */
    private void populateOrderDetails() {
        TableLayout orderDetailsDishesTable = findViewById(R.id.order_details_list);
        CartDetailsAdapter cartDetailsAdapter = new CartDetailsAdapter(this, cart);

        for (int i = 0; i < cartDetailsAdapter.getCount(); i++) {
            View view = cartDetailsAdapter.getView(i, null, null);
            view.setOnClickListener(v -> cartDetailsAdapter.assignCartItems());
            orderDetailsDishesTable.addView(view);
        }

        upmenuInfo.setOnClickListener(v -> cartDetailsAdapter.assignCartItems());
    }

    /**
     * For delivery, takeout, catering and preorder, the section title becomes the localized target
     * name plus a colon. For other targets the title keeps its layout text. The section is filled
     * from the cart's delivery address.
     */
    private void showDeliveryAddress() {
        CartClient deliveryAddress = cart.getDeliveryAddress();

        if (cart.getTarget() == Target.delivery) {
            String string = PBLStringUtils.getOrderTargetString(this, cart.getTarget()) + ":";
            clientDeliveryAddressTitleTextView.setText(string);
        } else if (cart.getTarget() == Target.takeout) {
            String string = PBLStringUtils.getOrderTargetString(this, cart.getTarget()) + ":";
            clientDeliveryAddressTitleTextView.setText(string);
        } else if (cart.getTarget() == Target.catering) {
            String string = PBLStringUtils.getOrderTargetString(this, cart.getTarget()) + ":";
            clientDeliveryAddressTitleTextView.setText(string);
        } else if (cart.getTarget() == Target.preorder) {
            String string = PBLStringUtils.getOrderTargetString(this, cart.getTarget()) + ":";
            clientDeliveryAddressTitleTextView.setText(string);
        }

        // The delivery_container and view3 views show only when a delivery address exists. Each
        // missing part is replaced by the empty-data string, so an address with only a city reads
        // as that string twice followed by the city.
        if (deliveryAddress != null) {
            findViewById(R.id.delivery_container).setVisibility(View.VISIBLE);
            findViewById(R.id.view3).setVisibility(View.VISIBLE);
            clientDeliveryNameTextView.setText(!deliveryAddress.hasName() ?
                    getString(R.string.clients_data_empty) : deliveryAddress.getName());
            clientDeliveryPhoneTextView.setText(!deliveryAddress.hasPhone() ?
                    getString(R.string.clients_data_empty) : deliveryAddress.getPhone());
            clientDeliveryAddressTextView.setVisibility(View.VISIBLE);
            clientDeliveryAddressTextView.setText(String.format("%s %s %s",
                    !deliveryAddress.hasAddress() ? getString(R.string.clients_data_empty) : deliveryAddress.getAddress(),
                    !deliveryAddress.hasPostalCode() ? getString(R.string.clients_data_empty) : deliveryAddress.getPostCode(),
                    !deliveryAddress.hasCity() ? getString(R.string.clients_data_empty) : deliveryAddress.getCity()));
            // Delivery note views are always hidden when an address is shown.
            clientDeliveryNoteTextView.setVisibility(View.GONE);
            clientDeliveryNoteLabelTextView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.delivery_container).setVisibility(View.GONE);
            findViewById(R.id.view3).setVisibility(View.GONE);
        }
    }

    private void showGuestCount() {
        // A count of 0 or 1 hides the row. For example, 4 guests shows the row with the text "4".
        if (cart.getGuestCount() > 1) {
            findViewById(R.id.layout_guest_no).setVisibility(View.VISIBLE);
            findViewById(R.id.view7).setVisibility(View.VISIBLE);
            guestNoTextView.setText(String.valueOf(cart.getGuestCount()));
        } else {
            findViewById(R.id.layout_guest_no).setVisibility(View.GONE);
            findViewById(R.id.view7).setVisibility(View.GONE);
        }
    }

    private void showInvoiceClient() {
        CartClient clientBean = cart.getInvoiceClient();

        // The invoice section and view4 show only when the cart has an invoice client. Missing
        // fields fall back to the empty-data string, just as in the delivery section.
        if (clientBean != null) {
            findViewById(R.id.invoice_container).setVisibility(View.VISIBLE);
            findViewById(R.id.view4).setVisibility(View.VISIBLE);
            clientInvoiceNameTextView.setText(!clientBean.hasName() ?
                    getString(R.string.clients_data_empty) : clientBean.getName());
            clientInvoiceNipTextView.setText(!clientBean.hasNip() ?
                    getString(R.string.clients_data_empty) : clientBean.getNip());
            clientInvoiceAddressTextView.setText(String.format("%s %s %s",
                    !clientBean.hasAddress() ? getString(R.string.clients_data_empty) : clientBean.getAddress(),
                    !clientBean.hasPostalCode() ? getString(R.string.clients_data_empty) : clientBean.getPostCode(),
                    !clientBean.hasCity() ? getString(R.string.clients_data_empty) : clientBean.getCity()));
        } else {
            findViewById(R.id.invoice_container).setVisibility(View.GONE);
            findViewById(R.id.view4).setVisibility(View.GONE);
        }
    }

    /**
     * Always inflates most_ordered_items_view, whatever the layout mode. Inflating with
     * attachToRoot false and then adding the view keeps the table's layout params. A count of 3 is
     * shown as "x3".
     */
    public final void addMostOrderedItemView(String itemName, int itemCount) {
        View item = getLayoutInflater().inflate(R.layout.most_ordered_items_view, mostOrderedItemsTableLayout, false);
        ((TextView) item.findViewById(R.id.text_most_often_ordered_item)).setText(itemName);
        ((TextView) item.findViewById(R.id.text_most_often_ordered_count)).setText("x" + String.valueOf(itemCount));
        mostOrderedItemsTableLayout.addView(item);
    }

    // Terminal mode uses an inflated icon button, otherwise a plain half-width Button
    public final View createActionButton(String buttonText, @DrawableRes int drawableId) {
        if (isTm()) {
            // With a null root, inflate ignores the root element's layout_ attributes, so the
            // TableRow gives the view default params.
            View buttonView = getLayoutInflater().inflate(R.layout.open_orders_button_tm, null, false);
            ((TextView) buttonView.findViewById(R.id.name)).setText(buttonText);
            ((ImageView) buttonView.findViewById(R.id.icon)).setImageResource(drawableId);
            return buttonView;
        } else {
            Button button = new Button(this);
            // A width of 0 with weight 0.5 splits the row by weight, so two buttons share it
            // equally. Callers may replace these params to change margins.
            TableRow.LayoutParams params1 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 0.5f);
            params1.setMargins(5, 5, 5, 5);
            button.setLayoutParams(params1);
            button.setText(buttonText);
            button.setBackground(getResources().getDrawable(R.drawable.button_default_background));
            button.setTextColor(getResources().getColorStateList(R.color.default_font_selector));

            return button;
        }
    }

    /**
     * Fills the header fields. It also starts the loyalty history lookup, whose result comes back
     * later through onOrdersHistorySuccess.
     */
    public final void showCartInfo() {
        if (this.cart.getClient() != null) {
            // The lookup is keyed by the client id as a string. Carts without a client skip it,
            // leaving the last-order views at their layout text.
            this.ordersHistoryTask = new LoyaltyCardOrdersHistoryAsyncTask(getApp(), this.cart.getClient().getId().toString());
            this.ordersHistoryTask.subscribe(this);
        }
        refreshPredictedAt();
        // Checkout time is preferred over creation time. If both are null, the field keeps its
        // layout text.
        if (cart.getCheckoutedAt() != null) {
            createdTimeTextView.setText((isTm() ? dateTimeFormat : dateTimeFormatWithNewline).format(cart.getCheckoutedAt()));
        } else if (cart.getCreatedAt() != null) {
            createdTimeTextView.setText((isTm() ? dateTimeFormat : dateTimeFormatWithNewline).format(cart.getCreatedAt()));
        }
        // The sum shown is the gross total after the cart discount.
        sumTextView.setText(PBLStringUtils.getMoneyString(cart.getGrossPriceTotalWithDiscount(), getApp()));

        final CartDiscount cartDiscount = cart.getCartDiscount();
        // Discount views are shown only when a discount exists. An empty discount name keeps the
        // label's layout text.
        if (cartDiscount != null) {
            discountValueTextView.setVisibility(View.VISIBLE);
            discountValueTextView.setText(PBLStringUtils.getMoneyString(cartDiscount.getValue(), getApp()));
            discountLabelTextView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(cartDiscount.getName())) {
                discountLabelTextView.setText(cartDiscount.getName());
            }
        }

        User user = cart.getDirectUser();
        if (user != null) {
            cashierTextView.setText(user.getFullNameOrEmail());
            PBLDisplayUtils.displayImage(user.getImageMediumPath(), userImage, ImageType.USER, getApp());
        }

        // With a payment type but no payment settings JSON, the type's own name is shown; with
        // JSON present the status reads as paid. With no type at all, the status shows the "any
        // method" string.
        if (cart.getPaymentType() != null) {
            statusTextView.setText((cart.getPaymentSettingsJson() == null) ? cart.getPaymentType().getLocalizedString(this) :
                    getString(R.string.order_status_paid));
        } else {
            statusTextView.setText(getString(R.string.requested_payment_method_any));
        }

        // Non-table carts pass 0 as the table number. The icon comes from the same target-to-print
        // value, not from getTarget().
        targetTextView.setText(PBLStringUtils.getOrderTargetString(this, cart.getTargetToPrint(),
                cart.getTable() != null ? cart.getTable().getNumber() : 0));

        targetImage.setImageResource(cart.getTargetToPrint().getTargetIconDisabled());
    }

    /**
     * Refreshes the client before reading it. The client section and view5 are hidden for emenu,
     * postable and poskiosk carts and for carts without a client.
     */
    public final void showClientInfo() {
        final Client client = this.cart.getClient();
        if (client != null) {
            client.refresh();
            if (cart.getSource() != PushableAbstractBean.Source.emenu && cart.getSource() != PushableAbstractBean.Source.postable &&
                    cart.getSource() != PushableAbstractBean.Source.poskiosk) {
                findViewById(R.id.client_container).setVisibility(View.VISIBLE);
                findViewById(R.id.view5).setVisibility(View.VISIBLE);
                clientNameTextView.setText(client.hasName() ? client.getName() : getString(R.string.clients_data_empty));
                clientPhoneTextView.setText(client.hasPhone() ? client.getPhone() : getString(R.string.clients_data_empty));
                // Email has no empty-data fallback, unlike the name, phone and NIP fields.
                clientEmailTextView.setText(client.getEmail());
                clientAddressTextView.setVisibility(View.GONE);
                clientAddressLabelTextView.setVisibility(View.GONE);
                clientNoteTextView.setVisibility(View.GONE);
                clientNoteLabelTextView.setVisibility(View.GONE);
                clientNipTextView.setText(client.hasNip() ? client.getNip() : getString(R.string.clients_data_empty));
            } else {
                findViewById(R.id.client_container).setVisibility(View.GONE);
                findViewById(R.id.view5).setVisibility(View.GONE);
            }

            // When the cart has a short address, its name and phone replace the client's values.
            // This is written even when the container is hidden.
            final CartClient cartClient = this.cart.getShortAddress();
            if (cartClient != null) {
                clientNameTextView.setText(!cartClient.hasName() ? getString(R.string.clients_data_empty) : cartClient.getName());
                clientPhoneTextView.setText(!cartClient.hasPhone() ? getString(R.string.clients_data_empty) : cartClient.getPhone());
            }
        } else {
            findViewById(R.id.client_container).setVisibility(View.GONE);
            findViewById(R.id.view5).setVisibility(View.GONE);
        }
    }

    // action: 1 accept and pay, 2 accept and hold, 3 accept as long term, 4 accept and load
    @Override
    public void acceptAndAction(int action) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        bundle.putSerializable("cart_status", CartStatus.accepted);
        bundle.putInt("open_order_cart_action", action);
        prepareObjectToPass(bundle, cart,
                "bundle_cart_id",
                PBLCommunicationUtils.getPassBetweenActivitiesKey(cart.getId(), getClass().getSimpleName()));
        finishWithResult(RESULT_OK, "action_submit_card", bundle);
    }

    /**
     * The pending, paid and waiting reject buttons have separate handlers, but all three start a
     * reject without blocking the client.
     */
    public final void onRejectPendingClicked(View v) {
        startRejectCart(false);
    }

    public final void onRejectPaidClicked(View v) {
        startRejectCart(false);
    }

    public final void onRejectWaitingClicked(View v) {
        startRejectCart(false);
    }

    /**
     * Assumes the cart has an order; setupActionButtons shows the button only in that case. The
     * task reports to the application, not to this activity.
     */
    public final void cancelUberEatsCart() {
        new CancelUberEatsCartTask(cart.getOrder().getId()).subscribe(getApp());
    }

    public final void onCancelUberEatsClicked(View v) {
        // A cashier must be logged in before the cancel confirmation appears; otherwise only a
        // toast is shown.
        if (getCurrentCashier() != null) {

            ConfirmRemoveDialogFragment.newInstance(getString(R.string.cancel_cart), this::cancelUberEatsCart)
                    .show(getSupportFragmentManager(), ConfirmRemoveDialogFragment.class.getSimpleName());
        } else {
            showToast(R.string.bistro_toast_no_cashier, 2);
        }
    }

    /**
     * Action 4. Non-in-restaurant carts from these eleven sources first go through the
     * predicted-time dialog with that action code; all others are accepted at once. This list is
     * longer than the seven-source lists of the other accept handlers.
     */
    public final void onAcceptClicked(View v) {
        if (cart.getTarget() != Target.in_restaurant &&
                (cart.getSource() == PushableAbstractBean.Source.upmenu ||
                        cart.getSource() == PushableAbstractBean.Source.delivery ||
                        cart.getSource() == PushableAbstractBean.Source.restaumatic ||
                        cart.getSource() == PushableAbstractBean.Source.deployed ||
                        cart.getSource() == PushableAbstractBean.Source.ubereats ||
                        cart.getSource() == PushableAbstractBean.Source.glovo ||
                        cart.getSource() == PushableAbstractBean.Source.wolt ||
                        cart.getSource() == PushableAbstractBean.Source.bolt ||
                        cart.getSource() == PushableAbstractBean.Source.restimo ||
                        cart.getSource() == PushableAbstractBean.Source.test ||
                        cart.getSource() == PushableAbstractBean.Source.takeaway)) {
            ChoosePredictedAtCartTimeDialogFragment.getInstanceAndShow(cart, this, 4,
                    this,
                    this);
        } else {
            acceptAndAction(4);
        }
    }

    public Cart getCart() {
        return cart;
    }

    public final void onAcceptAndHoldClicked(View v) {
        // Action 2, with the predicted-time dialog for non-in-restaurant carts from seven sources.
        if (cart.getTarget() != Target.in_restaurant &&
                (cart.getSource() == PushableAbstractBean.Source.upmenu ||
                        cart.getSource() == PushableAbstractBean.Source.delivery ||
                        cart.getSource() == PushableAbstractBean.Source.restaumatic ||
                        cart.getSource() == PushableAbstractBean.Source.deployed ||
                        cart.getSource() == PushableAbstractBean.Source.ubereats ||
                        cart.getSource() == PushableAbstractBean.Source.takeaway ||
                        cart.getSource() == PushableAbstractBean.Source.glovo)) {
            ChoosePredictedAtCartTimeDialogFragment.getInstanceAndShow(cart, this, 2,
                    this,
                    this);
        } else {
            acceptAndAction(2);
        }
    }

    @Override
    public boolean hasDifferentServedOrders() {
        return getCurrentOrder().hasDifferentServedOrders();
    }

    public final void onAcceptAndPayClicked(View v) {
        // Action 1, with the same seven-source, non-in-restaurant rule as accept-and-hold.
        if (cart.getTarget() != Target.in_restaurant &&
                (cart.getSource() == PushableAbstractBean.Source.upmenu ||
                        cart.getSource() == PushableAbstractBean.Source.delivery ||
                        cart.getSource() == PushableAbstractBean.Source.restaumatic ||
                        cart.getSource() == PushableAbstractBean.Source.deployed ||
                        cart.getSource() == PushableAbstractBean.Source.ubereats ||
                        cart.getSource() == PushableAbstractBean.Source.glovo ||
                        cart.getSource() == PushableAbstractBean.Source.takeaway)) {
            ChoosePredictedAtCartTimeDialogFragment.getInstanceAndShow(cart, this, 1,
                    this,
                    this);
        } else {
            acceptAndAction(1);
        }
    }

    public final void onAcceptAsLongTermClicked(View v) {
        // Action 3. The check is inverted and has no target test, since the button is only built
        // for non-in-restaurant carts. Carts from the seven sources get the dialog; all others are
        // accepted directly.
        if (cart.getSource() != PushableAbstractBean.Source.upmenu &&
                cart.getSource() != PushableAbstractBean.Source.delivery &&
                cart.getSource() != PushableAbstractBean.Source.restaumatic &&
                cart.getSource() != PushableAbstractBean.Source.deployed &&
                cart.getSource() != PushableAbstractBean.Source.ubereats &&
                cart.getSource() != PushableAbstractBean.Source.takeaway &&
                cart.getSource() != PushableAbstractBean.Source.glovo) {
            acceptAndAction(3);
        } else {
            ChoosePredictedAtCartTimeDialogFragment.getInstanceAndShow(cart, this, 3,
                    this,
                    this);
        }

    }

    /**
     * The reject button in the delivery-screen row; the client is not blocked.
     */
    public final void onRejectInHoldGroupClicked(View v) {
        startRejectCart(false);
    }

    /**
     * Same rule and action code 2 as onAcceptAndHoldClicked, used by the delivery-screen row.
     */
    public final void onAcceptAndHoldInGroupClicked(View v) {
        if (cart.getTarget() != Target.in_restaurant &&
                (cart.getSource() == PushableAbstractBean.Source.upmenu ||
                        cart.getSource() == PushableAbstractBean.Source.delivery ||
                        cart.getSource() == PushableAbstractBean.Source.restaumatic ||
                        cart.getSource() == PushableAbstractBean.Source.deployed ||
                        cart.getSource() == PushableAbstractBean.Source.ubereats ||
                        cart.getSource() == PushableAbstractBean.Source.takeaway ||
                        cart.getSource() == PushableAbstractBean.Source.glovo)) {
            ChoosePredictedAtCartTimeDialogFragment.getInstanceAndShow(cart, this, 2,
                    this,
                    this);
        } else {
            acceptAndAction(2);
        }
    }

    /**
     * Both reject-and-block handlers pass true, so the result bundle carries bundle_block_client.
     */
    public final void onRejectAndBlockClientClicked(View v) {
        startRejectCart(true);
    }

    public final void onRejectAndBlockClientFromWaitingClicked(View v) {
        startRejectCart(true);
    }

    // Reports the rejection to upMenu, then marks the cart as rejected locally and pushes it
    public final void rejectUpMenuCart() {
        // Makes a blocking network call, so onRejectCart starts it on a new thread. It does
        // nothing when no upMenu settings are stored.
        Response response = null;
        try {
            final UpMenuSettings upMenuSettings = PBLDbUtils.getUpMenuSettings();
            if (upMenuSettings != null) {
                response = new UpMenuCartRejectRequest(cart.getId(),
                        upMenuSettings.getApiKey(),
                        cart.getRejectNote() != null ? cart.getRejectNote() : "",
                        getApp()).execute();

                // Any status outside 200 to 299 becomes an IOException. The catch then logs it and
                // skips every local change below.
                if (!response.isSuccessful()) {
                    throw new IOException(String.format(Locale.getDefault(), "invalid response code: %d (%s)", response.code(), response.message()));
                }
                // Reloads the cart before editing. Top-level items and their members, one level
                // deep, are collected into one list.
                cart.refresh();
                final List<CartItem> cartItems = new ArrayList<>();
                for (CartItem cartItem : cart.getCartItems()) {
                    cartItems.add(cartItem);
                    cartItems.addAll(cartItem.getMembers());
                }
                for (CartItem cartItem : cartItems) {
                    // Items that are not ready get the mapping-error name and are pointed at the
                    // first active meal size that has an item. Their ingredients are deactivated.
                    if (!cartItem.isReady()) {
                        cartItem.setItemName(getString(R.string.upmenu_error_map));
                        final MealSize mealSize = MealSizeTableWelroRia.getFirst("active=1 AND item_id IS NOT NULL ", null);
                        cartItem.setSize(mealSize);
                        cartItem.setItem(mealSize.getItem());
                        for (CartItemIngredient cartItemIngredient : cartItem.getIngredients()) {
                            cartItemIngredient.setActive(false);
                        }
                    }
                }
                // All cart discounts are deactivated before the cart is marked rejected.
                for (CartDiscount discount : cart.getCartDiscounts()) {
                    discount.setActive(false);
                }
                cart.setStatus(CartStatus.rejected);
                // Clearing the synced flag before persisting lets pushCarts send this cart. The
                // broadcast then asks listeners to refresh their carts.
                cart.setSynced(false);
                cart.setNote(getString(R.string.upmenu_error_map));
                cart.persist();
                SyncCartThread.pushCarts(getApp());
                getApp().sendBroadcast(new Intent("action_refresh_cart"));
            }
        } catch (Exception e) {
            // Every failure is logged and swallowed, so the caller's finish in onRejectCart goes
            // ahead regardless.
            Log.e(CartDetailsActivity.class.getSimpleName(), e.toString(), e);
        } finally {
            // The response stays null when there are no settings or execute throws; otherwise it
            // is closed on every path.
            if (response != null) {
                response.close();
            }
        }
    }

    @OnClick({R.id.close,
            R.id.button_close_full})
    @Optional
    public void onCloseClicked() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTm()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setTheme(R.style.AppActivityTMTheme);
        }

        final String cartId;
        String userId;
        if (savedInstanceState == null) {
            userId = getIntent().getStringExtra("user");
            cartId = getIntent().getStringExtra("bundle_cart_id");
        } else {
            userId = savedInstanceState.getString("user");
            cartId = savedInstanceState.getString("bundle_cart_id");
        }

        // Unlike the ids, this flag always comes from the intent, including after recreation.
        fromDeliveryFragment = getIntent().getBooleanExtra("bundle_current_delivery_fragment", false);
        this.cart = (Cart) getApp().getPassableBean(cartId);
        this.user = (User) getApp().getPassableBean(userId);

        setContentView(isTm() ? R.layout.activity_cart_details_tm : R.layout.activity_cart_details);

        // Binding must come after setContentView and before any show method, because each of them
        // writes to bound views.
        ButterKnife.bind(this);

        labelTextView.setText(R.string.cart_details_title);
        showCartInfo();
        showClientInfo();
        showDeliveryAddress();
        showInvoiceClient();
        showGuestCount();
        // Buttons are built after the info sections. In isTm() layouts the item rows and a
        // non-empty cart note are also shown.
        setupActionButtons();
        if (isTm()) {
            populateOrderDetails();
            final String note = cart.getNote();
            if (!TextUtils.isEmpty(note)) {
                final TextView descriptionTextView = (TextView) findViewById(R.id.current_order_note);
                descriptionTextView.setText(note);
                descriptionTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Detaches this activity from the history task before teardown; the task is null for carts
        // without a client.
        if (this.ordersHistoryTask != null) this.ordersHistoryTask.unsubscribe();

        super.onDestroy();
    }

    @Override
    public void reloadContent(String eventName, Order object) {

    }

    @Override
    public void onDeviceResult(String deviceId, Intent data) {

    }

    @Override
    public void onOrdersHistorySuccess(LoyaltyCardOrdersHistoryContainer container, GalmelorApplication application) {
        StringBuilder lastOrderItemsString = new StringBuilder();

        List<String> itemsList = container.getLastOrderItemsString();
        if (itemsList != null) {
            Iterator<String> iterator = itemsList.iterator();
            while (iterator.hasNext()) {
                lastOrderItemsString.append(iterator.next());
                if (iterator.hasNext()) {
                    lastOrderItemsString.append(", ");
                }
            }
        }

        if (!lastOrderItemsString.toString().isEmpty()) {
            lastOrderItemsText.setText(lastOrderItemsString.toString());
            lastOrderPriceText.setText(PBLStringUtils.getMoneyString(container.getLastOrderValue(), application, true));
        } else {
            lastOrderItemsText.setText(getText(R.string.setting_info_none));
        }

        List<LoyaltyCardMostOrderedItem> mostOrderedItemsList = container.getMostOrderedItemsList();
        // Cleared first so that a repeated callback does not stack rows. The most-ordered list is
        // dereferenced without a null check. An empty list shows a single "none" row in the
        // mode-specific layout.
        mostOrderedItemsTableLayout.removeAllViews();

        if (mostOrderedItemsList.isEmpty()) {
            int layoutId = isTm() ? R.layout.most_ordered_items_view_tm : R.layout.most_ordered_items_view;
            View item = getLayoutInflater().inflate(layoutId, mostOrderedItemsTableLayout, false);
            ((TextView) item.findViewById(R.id.text_most_often_ordered_item)).setText(getText(R.string.setting_info_none));
            mostOrderedItemsTableLayout.addView(item);
        } else {
            for (LoyaltyCardMostOrderedItem i : mostOrderedItemsList) {
                addMostOrderedItemView(i.getItemName(), i.getCount());
            }
        }
    }

    @OnClick(R.id.predicted_time)
    public void onPredictedAtButtonClick() {
        ChoosePredictedAtCartTimeDialogFragment.getInstanceAndShow(cart, this, this);
    }

    @Override
    public void onRejectCart(Cart cart, boolean blockClient) {
        if (this.cart.getSource() == PushableAbstractBean.Source.upmenu) {
            new Thread(() -> rejectUpMenuCart()).start();
        }
        final Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        bundle.putSerializable("cart_status", CartStatus.rejected);
        if (blockClient) {
            bundle.putBoolean("bundle_block_client", true);
        }
        prepareObjectToPass(bundle, cart,
                "bundle_cart_id",
                PBLCommunicationUtils.getPassBetweenActivitiesKey(cart.getId(), getClass().getSimpleName()));
        finishWithResult(RESULT_OK, "action_submit_card", bundle);
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        if (this.cart != null) {
            prepareObjectToPass(outState, cart,
                    "bundle_cart_id",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(cart.getId(), CartDetailsActivity.class.getSimpleName()));
        }

        if (user != null) {
            prepareObjectToPass(outState, user,
                    "user",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(user.getId(), CartDetailsActivity.class.getSimpleName()));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTimeSet(Date date, int which) {
        if (date != null) {
            cart.setRequestedAt(date);
            refreshPredictedAt();
        }
    }

    /**
     * Runs after the pattern screen opened by onCashierLoginResult. It acts only if the
     * application's current bistro activity is a CartDetailsActivity, setting that activity's
     * cashier from bundle_user_popup_tab in the result. The refund dialog follows only if the
     * original login result asked to reject.
     */
    public final void onCashierPatternResult(final Intent dataIntent,
                                             final User user,
                                             final Intent intent) {
        final BistroActivity bistroActivity = getApp().getBistroActivity(CartDetailsActivity.class);
        if (bistroActivity instanceof CartDetailsActivity) {
            bistroActivity.setCurrentCashier((User) intent.getSerializableExtra("bundle_user_popup_tab"));
            if (dataIntent.getExtras() != null &&
                    dataIntent.getExtras().containsKey("action_reject_cart") &&
                    dataIntent.getExtras().getBoolean("action_reject_cart")) {
                ((CartDetailsActivity) bistroActivity).showRefundDialog(user, dataIntent.getExtras().getBoolean("bundle_block_client", false));
            }
        }
    }

    /**
     * The user comes from the login result's "user" extra. Their start_cashier_worktime permission
     * is looked up through their first active role. A missing, always-confirm or inactive
     * permission sends them to a pattern confirmation carrying the user, work type other and any
     * reject flag. Otherwise the cashier is set at once.
     */
    public final void onCashierLoginResult(final Intent dataIntent) {
        final BaseLibActivity bistroActivity = getApp().getBistroActivity(CartDetailsActivity.class);
        if (bistroActivity instanceof CartDetailsActivity) {
            final User user = (User) dataIntent.getSerializableExtra("user");
            final TerminalPermission pbPermission = PBLDbUtils.getPermission("start_cashier_worktime",
                    "User",
                    UserRolesTableWelroRia.getFirst("active=1 AND user_id =\"" + user.getId().toString() + "\"", null));
            if (pbPermission == null ||
                    pbPermission.isAlwaysConfirm() ||
                    !pbPermission.isActive()) {
                final Intent intent = LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_start_work_cashier),
                        null,
                        "start_cashier_worktime",
                        "User");
                intent.putExtra("work_type", WorkTime.WorkType.other);
                intent.putExtra("bundle_user_popup_tab", user);
                if (dataIntent.getExtras() != null &&
                        dataIntent.getExtras().containsKey("action_reject_cart") &&
                        dataIntent.getExtras().getBoolean("action_reject_cart")) {
                    intent.putExtra("action_reject_cart", true);
                }
                bistroActivity.openActivityForResult(intent, LockPatternActivity.class, (intentResult) -> {
                    onCashierPatternResult(dataIntent, user, intentResult);
                });
            } else {
                setCurrentCashier(user);
                if (dataIntent.getExtras() != null &&
                        dataIntent.getExtras().containsKey("action_reject_cart") &&
                        dataIntent.getExtras().getBoolean("action_reject_cart")) {
                    showRefundDialog(user, dataIntent.getExtras().getBoolean("bundle_block_client", false));
                }
            }
        }
    }

    /**
     * A reason dialog is needed when settings require one, for upMenu carts, or for paid carts at
     * auto-pay locations. Without a current cashier, a login pattern runs first and carries the
     * reject and block flags. Example: an unpaid cart from another source with no reason setting
     * goes straight to onRejectCart.
     */
    public final void startRejectCart(boolean blockClient) {
        if (RefundSettings.askForReasonRejectOrder() ||
                cart.getSource() == PushableAbstractBean.Source.upmenu ||
                (cart.hasPayment() && getApp().getCurrentLocation().isAutoPayOnlineOrder())) {
            final User user = getCurrentCashier();
            if (user != null) {
                showRefundDialog(user, blockClient);
            } else {
                final Intent intent = LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_log_cashier),
                        null,
                        null,
                        null);
                intent.putExtra("action_reject_cart", true);
                if (blockClient) {
                    intent.putExtra("bundle_block_client", true);
                }
                openActivityForResult(intent, LockPatternActivity.class, this::onCashierLoginResult);
            }
        } else {
            onRejectCart(cart, blockClient);
        }
    }

    public void refreshPredictedAt() {
        // Pending carts not printed as table targets keep a clickable, centred button. All others
        // are disabled and left-aligned, and nothing here enables the button again.
        if (cart.getStatus() == CartStatus.pending && cart.getTargetToPrint() != Target.table) {
            if (!isTm()) {
                predictedTimeButton.setBackgroundResource(R.drawable.button_default_background);
            }
            predictedTimeButton.setGravity(Gravity.CENTER);
        } else {
            predictedTimeButton.setEnabled(false);
            if (!isTm()) {
                predictedTimeButton.setBackgroundResource(0);
            }
            predictedTimeButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        // The requested time wins over the creation time; if both are null, the text is left
        // unchanged.
        final Date requestedAt = cart.getRequestedAt();
        final Date createdAt = cart.getCreatedAt();
        if (requestedAt != null) {
            predictedTimeButton.setText((isTm() ? dateTimeFormat : dateTimeFormatWithNewline).format(requestedAt));
        } else if (createdAt != null) {
            predictedTimeButton.setText((isTm() ? dateTimeFormat : dateTimeFormatWithNewline).format(createdAt));
        }
    }

    public final void showRefundDialog(final User user, final boolean blockClient) {
        // This activity is passed to the dialog and implements OnRejectCartListener, through which
        // onRejectCart can be reached.
        RefundDialogFragment.newInstance(cart, this, user, blockClient).show(getSupportFragmentManager(),
                RefundDialogFragment.class.getSimpleName());
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    @Override
    public CartDetailsViewModel getViewModel() {
        // ViewModelProvider scoped to this activity returns the same CartDetailsViewModel instance
        // on every call.
        return new ViewModelProvider(this).get(CartDetailsViewModel.class);
    }
}
