/*
 * Shows and edits the options of one order item inside TMItemDetailsActivity: quantity, price,
 * serving order, guest number, split, plates, portions, kitchen target and progress status, and,
 * for time items, the start and stop times and an assigned code. Every value is read from and
 * written to the activity's current OrderItem, reached through getTMActivity(). Most updates are
 * handed to the statically imported PBItemDetailsUtils helpers, which also refresh the matching
 * field. Text fields are committed when they lose focus or before a +/- step, while quantity is
 * committed on each keystroke that passes quantityFilter. Price changes go through an optional
 * lock-pattern check and PriceInputDialogFragment, then come back through onItemPriceChanged.
 */
package org.velterix.galmelor.fragments.tm.itemdetails;

import static org.velterix.galmelor.utils.PBItemDetailsUtils.*;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.exceptions.NegativeOrderValueException;
import com.galmelor.poslib.interfaces.ItemDetailsInterface;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.CustomizeOrderItemPopupActivity;
import org.velterix.galmelor.activities.tm.TMItemDetailsActivity;
import org.velterix.galmelor.enums.ItemChangePriceType;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ItemCodeRemoveDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PriceInputDialogFragment;
import org.velterix.galmelor.fragments.dialogs.StartAtTimeItemDialogFragment;
import org.velterix.galmelor.fragments.dialogs.StopAtTimeItemDialogFragment;
import org.velterix.galmelor.fragments.terminal.orderItem.CustomizeOrderItemIngredientsFragment;
import org.velterix.galmelor.interfaces.BistroDialogListener;
import org.velterix.galmelor.interfaces.ItemDetailsOptionsInterface;
import org.velterix.galmelor.interfaces.OnItemPriceChangeListener;
import org.velterix.galmelor.interfaces.OnStartTimeListener;
import org.velterix.galmelor.interfaces.OnStopTimeListener;
import org.velterix.galmelor.interfaces.tm.TMMainPagerInterface;
import org.velterix.galmelor.utils.PBActivityUtils;
import org.velterix.galmelor.utils.PBItemDetailsUtils;
import org.welroria.WelroRiaUpdateBuilder;

public class TMItemDetailsOptionsFragment extends BistroFragment implements ItemDetailsInterface, ItemDetailsOptionsInterface, TMMainPagerInterface, OnStartTimeListener, OnStopTimeListener, OnItemPriceChangeListener {
    /**
     * Static handle to the fragment whose view was created most recently. It is assigned in
     * onCreateView and is not cleared in the code here.
     */
    public static TMItemDetailsOptionsFragment instance;

    @BindView(R.id.spinner_target)
    Spinner targetSpinner;

    @BindView(R.id.spinner_progress_status)
    Spinner progressStatusSpinner;

    @BindView(R.id.start_at_layout)
    View startAtLayout;
    @BindView(R.id.stop_at_layout)
    View stopAtLayout;
    @BindView(R.id.code_assigned_layout)
    View codeLayout;

    @BindView(R.id.start_at)
    Button startAt;
    @BindView(R.id.stop_at)
    Button stopAt;
    @BindView(R.id.code_assigned)
    Button buttonCode;

    @BindView(R.id.food_alert_button)
    ImageButton foodAlertButton;

    @BindView(R.id.layout_item_price_label)
    LinearLayout itemPriceLabelLayout;
    @BindView(R.id.item_price_label)
    TextView itemPriceLabel;
    @BindView(R.id.guest_no)
    EditText guestNoInput;
    @BindView(R.id.editext_quantity)
    EditText quantityInput;
    @BindView(R.id.serving)
    EditText servingOrderInput;
    @BindView(R.id.split_portion)
    EditText splitItemInput;
    @BindView(R.id.plates)
    EditText platesItemInput;
    @BindView(R.id.portion_number)
    EditText portionsItemInput;

    @BindView(R.id.image_lock)
    ImageView imageLock;

    @BindView(R.id.time_price_layout)
    View timePriceLayout;
    @BindView(R.id.price_value)
    TextView priceValueTextView;
    @BindView(R.id.time_value)
    TextView timeValueTextView;

    @BindView(R.id.settle_price_layout)
    LinearLayout timeSettlePriceLayout;
    @BindView(R.id.price_settle_value)
    TextView priceSettleValueTextView;
    @BindView(R.id.time_settle_value)
    TextView timeSettleValueTextView;
    @BindView(R.id.order_settle_value)
    TextView orderSettleNoTextView;
    @BindView(R.id.settle_order_layout)
    LinearLayout orderSettleLayout;

    /**
     * User who authorized a price change. It is set from the lock-pattern result, or preset to the
     * current cashier when no permission is needed, and it is passed to attemptToChangePrice in
     * onItemPriceChanged.
     */
    public User changeItemPriceUser;
    /**
     * Flags kept only for the ItemDetailsInterface getters and setters below; this fragment is
     * passed as that interface to setupProgressStatusSpinner.
     */
    public boolean firstCheckProgressStatus = false;
    public boolean createdOrderItem = false;
    /**
     * Split count is kept on the fragment, not on the order item. It starts at 1, which is what
     * onCreateView writes into splitItemInput, and applySplitInput only raises it to values above
     * 1.
     */
    public int splitQuantity = 1;
    public View rootView;

    /**
     * Redraws the assigned-code button and layout from the current order item's state.
     */
    public void onChangeCodeClicked() {
        PBItemDetailsUtils.updateCodeAssigned(codeLayout, buttonCode, getTMActivity().getOrderItem());
    }

    /**
     * Stores the authorizing user before the dialog opens, so the price that comes back through
     * onItemPriceChanged is applied on that user's behalf.
     */
    private void showPriceInputDialog(User user) {
        changeItemPriceUser = user;
        showDialogFragment(new PriceInputDialogFragment(), new Bundle());
    }

    /**
     * Validates and applies the quantity on every edit of quantityInput. Per the InputFilter
     * contract, returning "" rejects the typed change and returning null accepts it as typed.
     * Non-weighable items accept up to three integer digits and two decimals; weighable or
     * late-weighted items accept three decimals. Either comma or dot can be the separator.
     */
    public InputFilter quantityFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    
            // Builds the text the field would hold after this edit. Example: dest "1.5", cursor at
            // the end, source "0" gives "1.50".
            String newValue = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);
            OrderItem orderItem = getTMActivity().getOrderItem();
            // The quantity before this edit. It is captured before changeQuantity so the max-price
            // check below compares against the old amount.
            double oldValue = orderItem.getQuantity();
            // Once the order has any payment, quantity edits are refused outright.
            if (!getTMActivity().getCurrentOrder().getPayments().isEmpty()) {
                showToast(R.string.order_item_multipayment_info, 0);
                return "";
            }
            
            // A leading separator gets a zero in front. Example: typing "." into an empty field
            // gives ".", which becomes "0."; the field is rewritten and the cursor is moved to the
            // end.
            if (!orderItem.isWeighable() && !orderItem.isLateWeighted()) {
                if (newValue.matches("([.,]\\d{0,2})")) {
                    newValue = "0" + newValue;
                    quantityInput.setText(String.valueOf(newValue));
                    int lenght = quantityInput.length();
                    Selection.setSelection(quantityInput.getText(), lenght);
                }
            } else {
                if (newValue.matches("([.,]\\d{0,3})")) {
                    newValue = "0" + newValue;
                    quantityInput.setText(String.valueOf(newValue));
                    int lenght = quantityInput.length();
                    Selection.setSelection(quantityInput.getText(), lenght);
                }
            }
    
            // Example for a non-weighable item: "12,34" passes, "12.345" fails on the third
            // decimal, and "1234" fails on the fourth integer digit. A weighable item accepts
            // "12.345".
            boolean isQuantityFormatValid = !orderItem.isWeighable() && !orderItem.isLateWeighted()
                    ? newValue.matches("\\d{1,3}((,|\\.)\\d{0,2})?")
                    : newValue.matches("\\d{1,3}((,|\\.)\\d{0,3})?");
    
            if (isQuantityFormatValid) {
                if (!newValue.equals("")) {
                    if (!orderItem.isWeighable() && !orderItem.isLateWeighted()
                            ? newValue.matches("\\d{1,3}((,|\\.)\\d{0,2})?")
                            : newValue.matches("\\d{1,3}((,|\\.)\\d{0,3})?")) {
                        // Comma is turned into a dot so Double.valueOf can parse either separator.
                        double value = Double.valueOf(newValue.replace(",", "."));
                        if (value >= 0) {
                            // Nothing is written when the parsed value equals the stored quantity,
                            // for instance when "2" becomes "2." or "2.0".
                            if(orderItem.getQuantity() != value) {
                                // When the order rules do not allow this quantity, the toast is
                                // shown and the field is reset from the order item. The order item
                                // itself is left unchanged.
                                if (!CalcHelper.canOrderItemBeDeleted(getTMActivity().getCurrentOrder(), orderItem, value)) {
                                    showToast(R.string.bistro_error_order_value_item, 2);
                                    if (value != oldValue) {
                                        updateQuantityInput(quantityInput, getTMActivity().getOrderItem());
                                    }
                                } else {
                                    orderItem.changeQuantity(value);
                                    // Refreshes the ingredients page, if it is attached, so it
                                    // reflects the new quantity.
                                    CustomizeOrderItemIngredientsFragment fragmentToRefresh = CustomizeOrderItemIngredientsFragment.instance;
                                    if (fragmentToRefresh != null && fragmentToRefresh.isAdded()) {
                                        fragmentToRefresh.refresh();
                                    }
                                    // Records the quantity change in the item's kitchen status
                                    // with the current date.
                                    orderItem.setKitchenStatus(KitchenStatus.quantity, getApp(), PBLDateUtils.getDate());
                                }
                            }
                            // The order is updated even when the quantity was not changed. This
                            // lets the max-price check and the price label work on current totals.
                            // A NegativeOrderValueException from any step here only shows a toast.
                            try {
                                getTMActivity().updateOrder(false);
                                // When the new quantity pushes the order past its maximum price,
                                // the user is warned and the field is reset from the order item.
                                if (orderItem.isOrderMaxPriceExceededForChangeQuantity(oldValue)) {
                                    showToast(R.string.max_price_exceeded, 2);
                                    if (value != oldValue) {
                                        updateQuantityInput(quantityInput, getTMActivity().getOrderItem());
                                    }
                                }
                                updatePriceLabel(itemPriceLabel, getTMActivity().getOrderItem(), getApp(), false);
                            } catch (NegativeOrderValueException ex) {
                                showToast(R.string.bistro_error_negative_order6, 2);
                            }
                        }
                    }
                }
            } else {
                return "";
            }
            return null;
        }
    };
    
    /**
     * The lock icon opens price input only while the price label row is visible.
     */
    @OnClick(R.id.image_lock)
    public void onImageLockClick() {
        if (itemPriceLabelLayout.getVisibility() == View.VISIBLE) {
            onPriceInputClick();
        }
    }
   
    /**
     * Price entry is refused when the order has payments and is silently ignored for set members.
     * Otherwise it either asks for a lock pattern, whose result carries the authorizing user, or
     * opens the dialog directly for the current cashier.
     */
    @OnClick(R.id.currency_layout)
    public void onPriceInputClick() {
        if (!getTMActivity().getCurrentOrder().getPayments().isEmpty()) {
            showToast(R.string.order_item_multipayment_info, 0);
            return;
        }
        
        if (getTMActivity().isSetMember()) {
            return;
        }
        
        if (shouldAskForPermission("change_order_item_price", "OrderItem", getString(R.string.pattern_operation_change_order_item_price) + ": " + getTMActivity().getOrderItem().getItemName())) {
            openActivityForResult(LockPatternActivity.getOpeningIntent(getTMActivity(),
                    getString(R.string.pattern_operation_change_order_item_price), null,
                    "change_order_item_price", "OrderItem", getString(R.string.pattern_operation_change_order_item_price) + ": " + getTMActivity().getOrderItem().getItemName()),
                    LockPatternActivity.class,
                    intent -> onLockPatternResult(intent)
            );
        } else {
            showPriceInputDialog(getCurrentCashier());
        }
    }
    
    /**
     * A food alert needs a logged-in cashier; without one, only a toast is shown.
     */
    @OnClick(R.id.food_alert_button)
    public void foodAlert() {
        User cashier = getCurrentCashier();
        if (cashier != null) {
            PBActivityUtils.generateFoodAlert(getBistroActivity(), cashier, getTMActivity().getCurrentOrder(), getTMActivity().getOrderItem());
        } else {
            showToast(R.string.bistro_toast_no_cashier, 2);
        }
    }
    
    /**
     * Quantity steps go through the shared helper with this fragment's field and price label, so
     * the same rules and refresh apply as in other item-details screens.
     */
    @OnClick(R.id.quantity_plus)
    public void onQuantityIncreased() {
        PBItemDetailsUtils.onQuantityIncreased(getTMActivity(), getBistroActivity().getCurrentOrder(), getTMActivity().getOrderItem(), quantityInput, itemPriceLabel, this, false);
    }
    
    @OnClick(R.id.quantity_minus)
    public void onQuantityDecreased() {
        PBItemDetailsUtils.onQuantityDecreased(getTMActivity(), getBistroActivity().getCurrentOrder(), getTMActivity().getOrderItem(), quantityInput, itemPriceLabel, this, false);
    }
    
    /**
     * The +/- handlers below share one pattern. If the field holds a typed value not yet saved, it
     * is saved first so the step starts from what the user sees, not from the stale model value.
     * An empty field is skipped, as Integer.parseInt would throw on it.
     */
    @OnClick(R.id.serving_plus)
    public void onServingOrderPlusClicked() {
        if (servingOrderInput.length() > 0 && Integer.parseInt(servingOrderInput.getText().toString()) != getTMActivity().getOrderItem().getServingOrder()) {
            saveServingOrder();
        }
        PBItemDetailsUtils.onServingOrderPlusClicked(getTMActivity().getOrderItem(), getApp(), servingOrderInput);
    }
   
    @OnClick(R.id.serving_minus)
    public void onServingOrderMinusClicked() {
        if (servingOrderInput.length() > 0 && Integer.parseInt(servingOrderInput.getText().toString()) != getTMActivity().getOrderItem().getServingOrder()) {
            saveServingOrder();
        }
        PBItemDetailsUtils.onServingOrderMinusClicked(getTMActivity().getOrderItem(), getApp(), servingOrderInput);
    }
   
    @OnClick(R.id.guest_no_plus)
    public void onGuestNoPlusClicked() {
        if (guestNoInput.length() > 0 && Integer.parseInt(guestNoInput.getText().toString()) != getTMActivity().getOrderItem().getGuestNo()) {
            saveGuestNo();
        }
        PBItemDetailsUtils.onGuestNoPlusClicked(getTMActivity().getOrderItem(), getApp(), guestNoInput);
    }
   
    @OnClick(R.id.guest_no_minus)
    public void onGuestNoMinusClicked() {
        if (guestNoInput.length() > 0 && Integer.parseInt(guestNoInput.getText().toString()) != getTMActivity().getOrderItem().getGuestNo()) {
            saveGuestNo();
        }
        PBItemDetailsUtils.onGuestNoMinusClicked(getTMActivity().getOrderItem(), getApp(), guestNoInput);
    }
   
    /**
     * Unlike the other fields, split is compared with the fragment's splitQuantity, because the
     * split is not stored on the order item.
     */
    @OnClick(R.id.split_plus)
    public void onSplitPlusClicked() {
        if (splitItemInput.length() > 0 && Integer.parseInt(splitItemInput.getText().toString()) != getSplitQuantity()) {
            applySplitInput();
        }
        PBItemDetailsUtils.onSplitPlusClicked(getTMActivity().getOrderItem(), splitItemInput, this, this);
    }
   
    @OnClick(R.id.split_minus)
    public void onSplitMinusClicked() {
        if (splitItemInput.length() > 0 && Integer.parseInt(splitItemInput.getText().toString()) != getSplitQuantity()) {
            applySplitInput();
        }
        PBItemDetailsUtils.onSplitMinusClicked(splitItemInput, this, this);
    }
   
    @OnClick(R.id.plates_plus)
    public void onPlatesPlusClicked() {
        if (platesItemInput.length() > 0 && Integer.parseInt(platesItemInput.getText().toString()) != getTMActivity().getOrderItem().getPlatesCount()) {
            savePlatesCount();
        }
        PBItemDetailsUtils.onPlatesPlusClicked(getTMActivity().getOrderItem(), getApp(), platesItemInput, this);
    }
   
    @OnClick(R.id.plates_minus)
    public void onPlatesMinusClicked() {
        if (platesItemInput.length() > 0 && Integer.parseInt(platesItemInput.getText().toString()) != getTMActivity().getOrderItem().getPlatesCount()) {
            savePlatesCount();
        }
        PBItemDetailsUtils.onPlatesMinusClicked(getTMActivity().getOrderItem(), getApp(), platesItemInput, this);
    }
   
    @OnClick(R.id.portions_plus)
    public void onPortionsPlusClicked() {
        // Portions are compared with the item's pizza slice count, which is where setPortionsItem
        // stores them.
        if (portionsItemInput.length() > 0 && Integer.parseInt(portionsItemInput.getText().toString()) != getTMActivity().getOrderItem().getPizzaSlices()) {
            setPortionsItem();
        }
        PBItemDetailsUtils.onPortionsPlusClicked(getTMActivity().getOrderItem(), getApp(), portionsItemInput, this);
    }
   
    @OnClick(R.id.portions_minus)
    public void onPortionsMinusClicked() {
        if (portionsItemInput.length() > 0 && Integer.parseInt(portionsItemInput.getText().toString()) != getTMActivity().getOrderItem().getPizzaSlices()) setPortionsItem();
        PBItemDetailsUtils.onPortionsMinusClicked(getTMActivity().getOrderItem(), getApp(), portionsItemInput, this);
    }
   
    /**
     * The start-time dialog reports back through onTimeStartSet on this fragment.
     */
    @OnClick(R.id.start_at)
    public void onStartAtClicked() {
        getBistroActivity().showDialogFragment(StartAtTimeItemDialogFragment.getInstance(this), null);
    }
   
    /**
     * A stop time can only be chosen after a start time exists; otherwise the click does nothing.
     */
    @OnClick(R.id.stop_at)
    public void onStopAtClicked() {
        if (getTMActivity().getOrderItem().getStartedAt() != null) {
            getBistroActivity().showDialogFragment(StopAtTimeItemDialogFragment.getInstance(this), null);
        }
    }
    
    /**
     * Asks for confirmation before clearing the assigned code. Only the OK button acts, and the
     * dialog cannot be cancelled by back or outside touch, so the user must press a button.
     */
    @OnClick(R.id.remove_code_assigned)
    public void onRemoveCodeClicked() {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_message", getString(R.string.item_code_delete_question));
    
        ItemCodeRemoveDialogFragment deleteDialogFragment = new ItemCodeRemoveDialogFragment();
        deleteDialogFragment.setOnClickListener(new BistroDialogListener() {
        
            @Override
            public void setContext(BistroDialogFragment dialogFragment) {
                //Do nothing.
            }
        
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.ok_button) {
                    // Clears the code in memory and writes a null assigned_code through the update
                    // builder, so the stored row matches the object. The button is then redrawn.
                    getTMActivity().getOrderItem().setAssignedCode(null);
                    WelroRiaUpdateBuilder welroRiaUpdateBuilder = new WelroRiaUpdateBuilder();
                    welroRiaUpdateBuilder.putNull("assigned_code");
                    getTMActivity().getOrderItem().update(welroRiaUpdateBuilder);
                    updateCodeAssigned(codeLayout, buttonCode, getTMActivity().getOrderItem());
                }
            }
        });
        deleteDialogFragment.setCancelable(false);
        
        showDialogFragment(deleteDialogFragment, bundle);
    }
    
    /**
     * Static entry point used by the split field's focus listener; it applies the split to the
     * given fragment.
     */
    public static void applySplitInputFor(TMItemDetailsOptionsFragment fragment) {
        fragment.applySplitInput();
    }
    /**
     * Reads the split field and stores it only when it is above 1; a value of 1 or less leaves
     * splitQuantity as it was. Sets are capped at 10. Example: a set item with 15 typed stores 10,
     * while a plain item stores 15. Text that does not parse is only logged.
     */
    public final void applySplitInput() {
        try {
            int quantity = Integer.parseInt(splitItemInput.getText().toString());
            if (quantity > 1) {
                if (getTMActivity().getOrderItem().isSet() && quantity > 10) {
                    setSplitQuantity(10);
                } else {
                    setSplitQuantity(quantity);
                }
            }
        } catch (Exception err) {
            Log.e(LOG_TAG, err.toString(), err);
        }
    }

    /**
     * One shared listener is attached to every text field, so the Done key behaves the same
     * everywhere.
     */
    public final TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> {
        return hideKeyboardOnDone(v, actionId, event);
    };

    /**
     * On Done, hides the keyboard and clears focus. Clearing focus triggers the field's focus-lost
     * handler, which commits the value. Returning true consumes the action; other actions return
     * false and go on to default handling.
     */
    public final boolean hideKeyboardOnDone(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) TMItemDetailsOptionsFragment.this.getTMActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            textView.clearFocus();
            return true;
        }
        return false;
    }
    
    @Override
    public String getPageName(Context context) {
        return context.getString(R.string.customize_order_item_dialog_fragment_options);
    }
    
    @Override
    public void refreshPage(BistroActivity activity) {
    }
    
    /**
     * This page adds no options menu items.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(false);
    }

    @Override
    public void onChange(boolean isInCustomizeOrderItem) {

    }
    
    /**
     * Inflates and binds the views, then fills every field from the order item. The order of steps
     * matters: bindings must exist before any field is touched, and quantityFilter is installed
     * only after updateQuantityInput has written the initial value.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tm_item_details_options, container, false);
        ButterKnife.bind(this, rootView);

        instance = this;
        
        // Decides how the price lock starts. With payments, only a toast is shown; for set members
        // or when permission is required, the lock stays closed. Otherwise it is shown open and
        // the current cashier is preset as the authorizing user.
        if (!getTMActivity().getCurrentOrder().getPayments().isEmpty()) {
            showToast(R.string.order_item_multipayment_info, 0);
        } else if (getTMActivity().isSetMember() || shouldAskForPermission("change_order_item_price", "OrderItem", null)) {
        } else {
            imageLock.setImageResource(R.drawable.ic_lock_open_black_24dp);
            changeItemPriceUser = getCurrentCashier();
        }
    
        setupProgressStatusSpinner(getBistroActivity(), getBistroActivity().getCurrentOrder(), getTMActivity().getOrderItem(), progressStatusSpinner, this, this);
        setupTargetSpinner(getBistroActivity(), getBistroActivity().getCurrentOrder(), getTMActivity().getOrderItem(), this, targetSpinner);

        updatePriceLabel(itemPriceLabel, getTMActivity().getOrderItem(), getApp(), false);
        updateQuantityInput(quantityInput, getTMActivity().getOrderItem());
        updateServingOrderInput(servingOrderInput, getTMActivity().getOrderItem());
        updateGuestNoInput(guestNoInput, getTMActivity().getOrderItem());
        updateSplitOrderItemInput(splitItemInput, splitQuantity);
        updatePlatesOrderItemInput(platesItemInput, getTMActivity().getOrderItem(), getApp());
        updatePortionsOrderItemInput(portionsItemInput, getTMActivity().getOrderItem(), getApp());

        // Time items also show their price, running time, start, stop and code. When the item has
        // a start order item that belongs to an order, the settlement price, time and order number
        // are shown from that start item.
        if (getTMActivity().getOrderItem().isTimeItem()) {
            updatePriceLabel(priceValueTextView, getTMActivity().getOrderItem(), getApp(), true);
            updateTimeLabel(timeValueTextView, getTMActivity().getOrderItem());
            updateStartedAt(startAt, getTMActivity().getOrderItem());
            updateStoppedAt(stopAt, getTMActivity().getOrderItem());
            updateCodeAssigned(codeLayout, buttonCode, getTMActivity().getOrderItem());
            if (getTMActivity().getOrderItem().getStartOrderItem() != null && getTMActivity().getOrderItem().getStartOrderItem().getOrder() != null) {
                updateSettleLayout(timeSettlePriceLayout, getTMActivity().getOrderItem().getStartOrderItem());
                updatePriceLabel(priceSettleValueTextView, getTMActivity().getOrderItem().getStartOrderItem(), getApp(), true);
                updateTimeLabel(timeSettleValueTextView, getTMActivity().getOrderItem().getStartOrderItem());
                updateSettleOrderLayout(orderSettleLayout, getTMActivity().getOrderItem().getStartOrderItem());
                updateSettleOrder(getBistroActivity(), orderSettleNoTextView, getTMActivity().getOrderItem().getStartOrderItem().getOrder());
            }
        }
    
        splitItemInput.setOnEditorActionListener(editorActionListener);
        servingOrderInput.setOnEditorActionListener(editorActionListener);
        platesItemInput.setOnEditorActionListener(editorActionListener);
        portionsItemInput.setOnEditorActionListener(editorActionListener);
        quantityInput.setOnEditorActionListener(editorActionListener);
        guestNoInput.setOnEditorActionListener(editorActionListener);
        servingOrderInput.setOnFocusChangeListener((v, hasFocus) -> onServingOrderFocusLost(v, hasFocus));
        guestNoInput.setOnFocusChangeListener((v, hasFocus) -> onGuestNoFocusLost(v, hasFocus));
        platesItemInput.setOnFocusChangeListener((v, hasFocus) -> onPlatesFocusLost(v, hasFocus));
        portionsItemInput.setOnFocusChangeListener((v, hasFocus) -> onPortionsFocusLost(v, hasFocus));
        // On focus loss, 0 is replaced by 1 and nothing is applied. Any other value is passed to
        // applySplitInput, which ignores values of 1 or less. Text that does not parse, including
        // an empty field, is only logged.
        splitItemInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (!focused) {
                    try {
                        if (Integer.parseInt(splitItemInput.getText().toString()) == 0) {
                            splitItemInput.setText(String.valueOf(1));
                            return;
                        }
                        TMItemDetailsOptionsFragment.applySplitInputFor(TMItemDetailsOptionsFragment.this);
                    } catch (Exception err) {
                        Log.e(LOG_TAG, err.toString(), err);
                    }
                }
            }
        });
        quantityInput.setFilters(new InputFilter[]{quantityFilter});

        // Items with a loyalty-points discount hide the whole price and quantity block.
        if (getTMActivity().getOrderItem().hasLoyaltyCardPointsDiscount()) {
            rootView.findViewById(R.id.price_quantity_layout).setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Handles the lock-pattern result. The user who drew the pattern arrives as the serializable
     * "user" extra and becomes the authorizing user for the price dialog.
     */
    public final void onLockPatternResult(Intent data) {
        User user = (User) data.getSerializableExtra("user");
        showPriceInputDialog(user);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads back the split value that onCreateView wrote into the field, so splitQuantity and
        // the field start out equal.
        if (splitItemInput.getText().length() > 0) {
            try {
                splitQuantity = Integer.parseInt(splitItemInput.getText().toString());
            } catch (NumberFormatException e) {
                Log.e(TMItemDetailsOptionsFragment.class.getSimpleName(), e.toString(), e);
            }
        }
        refreshItemLayoutVisibility();
    }
    
    /**
     * Chooses which sections are visible for the item kind and the enabled modules. Later steps
     * override earlier ones. For example, a set or mixed pizza hides the target and plates rows
     * even after the kitchen check showed them, and a voucher discount hides quantity last,
     * overriding the set-member branch that shows it.
     */
    public final void refreshItemLayoutVisibility() {
        // Time items show only the time, price and code sections; the kitchen, split and serving
        // rows are hidden.
        if (getTMActivity().getOrderItem().isTimeItem()) {
            rootView.findViewById(R.id.plates_number_portions_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.split_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.progress_status_label).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_spinner_progress_status).setVisibility(View.GONE);
            rootView.findViewById(R.id.target_label).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_spinner_target).setVisibility(View.GONE);
            rootView.findViewById(R.id.serving_layout).setVisibility(View.GONE);
            foodAlertButton.setVisibility(View.GONE);
            startAtLayout.setVisibility(View.VISIBLE);
            stopAtLayout.setVisibility(View.VISIBLE);
            timePriceLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.divider2).setVisibility(View.VISIBLE);
        } else {
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.serving_order, getApp().getCurrentLocation())) {
                rootView.findViewById(R.id.serving_layout).setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the serving row's space in the layout.
                rootView.findViewById(R.id.serving_layout).setVisibility(View.INVISIBLE);
            }
            // Kitchen-related rows appear only when the kitchen module is enabled and the item is
            // neither a refundable deposit nor a package.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, getApp().getCurrentLocation())
                    && !getTMActivity().getOrderItem().isRefundableDeposit()
                    && !getTMActivity().getOrderItem().isPackage()) {
                rootView.findViewById(R.id.plates_number_portions_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.split_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.progress_status_label).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.layout_spinner_progress_status).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.target_label).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.layout_spinner_target).setVisibility(View.VISIBLE);
                foodAlertButton.setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.plates_number_portions_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.split_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.progress_status_label).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_spinner_progress_status).setVisibility(View.GONE);
                rootView.findViewById(R.id.target_label).setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_spinner_target).setVisibility(View.GONE);
                foodAlertButton.setVisibility(View.GONE);
            }
            // For a set member, weighable or late-weighted items keep only the quantity row; other
            // set members lose the price and quantity block entirely.
            if (getTMActivity().isSetMember()) {
                rootView.findViewById(R.id.serving_split_portions_layout).setVisibility(View.GONE);
                if (getTMActivity().getOrderItem().isLateWeighted() || getTMActivity().getOrderItem().isWeighable()) {
                    rootView.findViewById(R.id.price_layout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.quantity_layout).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.price_quantity_divider).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.price_quantity_layout).setVisibility(View.GONE);
                }
            } else {
                if (getTMActivity().getOrderItem().isSet() || getTMActivity().getOrderItem().isMixedPizza()) {
                    rootView.findViewById(R.id.layout_spinner_target).setVisibility(View.GONE);
                    rootView.findViewById(R.id.target_label).setVisibility(View.GONE);
                    rootView.findViewById(R.id.plates_number_portions_layout).setVisibility(View.GONE);
                }
            }
        }
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.multiple_guests, getApp().getCurrentLocation())) {
            rootView.findViewById(R.id.guest_no_layout).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.guest_no_layout).setVisibility(View.GONE);
        }
        if (getTMActivity().getOrderItem().hasVoucherDiscount()) {
            rootView.findViewById(R.id.quantity_layout).setVisibility(View.GONE);
        }
    }
    
    /**
     * Clamps the serving field on focus loss: above 20 becomes 20 and 0 becomes 1. Those two
     * branches change only the text and do not write the order item. Any other value is saved.
     */
    public final void onServingOrderFocusLost(View v, boolean hasFocus) {
        if (!hasFocus) {
            try {
                int servingOrder = Integer.parseInt(servingOrderInput.getText().toString());
                if (servingOrder > 20) {
                    servingOrderInput.setText(String.valueOf(20));
                } else if (servingOrder == 0) {
                    servingOrderInput.setText(String.valueOf(1));
                } else {
                    saveServingOrder();
                }
            } catch (Exception err) {
                Log.e(LOG_TAG, err.toString(), err);
            }
        }
    }
    
    /**
     * Writes the serving order, capped at 20, and records it in the kitchen status. Example: 25
     * stores 20. Text that does not parse is only logged, and nothing is written.
     */
    public final void saveServingOrder() {
        try {
            int servingOrder = Integer.parseInt(servingOrderInput.getText().toString());
            if (servingOrder > 20) {
                getTMActivity().getOrderItem().setServingOrder(20);
            } else if (servingOrder == 0) {
                getTMActivity().getOrderItem().setServingOrder(0);
            } else {
                getTMActivity().getOrderItem().setServingOrder(servingOrder);
            }
            getTMActivity().getOrderItem().setKitchenStatus(KitchenStatus.serveOrder, getApp(), PBLDateUtils.getDate());
        } catch (Exception err) {
            Log.e(LOG_TAG, err.toString(), err);
        }
    }
    
    /**
     * Same clamping as the serving field, for the guest number. The 20 and 1 branches change only
     * the text.
     */
    public final void onGuestNoFocusLost(View v, boolean hasFocus) {
        if (!hasFocus) {
            try {
                int guestNo = Integer.parseInt(guestNoInput.getText().toString());
                if (guestNo > 20) {
                    guestNoInput.setText(String.valueOf(20));
                } else if (guestNo == 0) {
                    guestNoInput.setText(String.valueOf(1));
                } else {
                    saveGuestNo();
                }
            } catch (Exception err) {
                Log.e(LOG_TAG, err.toString(), err);
            }
        }
    }
    
    /**
     * Stores the guest number, capped at 20. Unlike serving order, it records no kitchen status
     * change.
     */
    public final void saveGuestNo() {
        try {
            int guestNo = Integer.parseInt(guestNoInput.getText().toString());
            if (guestNo > 20) {
                getTMActivity().getOrderItem().setGuestNo(20);
            } else if (guestNo == 0) {
                getTMActivity().getOrderItem().setGuestNo(0);
            } else {
                getTMActivity().getOrderItem().setGuestNo(guestNo);
            }
        } catch (Exception err) {
            Log.e(LOG_TAG, err.toString(), err);
        }
    }
    
    /**
     * On focus loss, 0 is replaced by 1 in the field only; any other value goes to
     * savePlatesCount.
     */
    public final void onPlatesFocusLost(View v, boolean hasFocus) {
        if (!hasFocus) {
            try {
                if (Integer.parseInt(platesItemInput.getText().toString()) == 0) {
                    platesItemInput.setText(String.valueOf(1));
                } else {
                    savePlatesCount();
                }
            } catch (Exception err) {
                Log.e(LOG_TAG, err.toString(), err);
            }
        }
    }
    
    /**
     * Only plate counts above 1 are written, with a kitchen status entry and a field refresh. A
     * typed 1 leaves the stored count as it was.
     */
    public final void savePlatesCount() {
        try {
            int plates = Integer.parseInt(platesItemInput.getText().toString());
            if (plates > 1) {
                getTMActivity().getOrderItem().setPlatesCount(plates);
                getTMActivity().getOrderItem().setKitchenStatus(KitchenStatus.plates, getApp(), PBLDateUtils.getDate());
                updatePlatesOrderItemInput(platesItemInput, getTMActivity().getOrderItem(), getApp());
            }
        } catch (Exception err) {
            Log.e(LOG_TAG, err.toString(), err);
        }
    }
    
    /**
     * Same handling as plates, for portions: 0 becomes 1 in the field, and any other value goes to
     * setPortionsItem.
     */
    public final void onPortionsFocusLost(View v, boolean hasFocus) {
        if (!hasFocus) {
            try {
                if (Integer.parseInt(portionsItemInput.getText().toString()) == 0) {
                    portionsItemInput.setText(String.valueOf(1));
                } else {
                    setPortionsItem();
                }
            } catch (Exception err) {
                Log.e(LOG_TAG, err.toString(), err);
            }
        }
    }
    
    /**
     * Stores portions as the item's pizza slice count, but only when the value is above 1. The
     * change is also recorded in the kitchen status and the field is refreshed.
     */
    public void setPortionsItem() {
        try {
            int portions = Integer.parseInt(portionsItemInput.getText().toString());
            if (portions > 1) {
                getTMActivity().getOrderItem().setPizzaSlices(portions);
                getTMActivity().getOrderItem().setKitchenStatus(KitchenStatus.portions, getApp(), PBLDateUtils.getDate());
                updatePortionsOrderItemInput(portionsItemInput, getTMActivity().getOrderItem(), getApp());
            }
        } catch (Exception err) {
            Log.e(LOG_TAG, err.toString(), err);
        }
    }
    
    @Override
    public boolean isFirstCheckProgressStatus() {
        return firstCheckProgressStatus;
    }
    
    @Override
    public void setFirstCheckProgressStatus(boolean firstCheckProgressStatus) {
        this.firstCheckProgressStatus = firstCheckProgressStatus;
    }
    
    @Override
    public void setCreatedOrderItem(boolean createdOrderItem) {
        this.createdOrderItem = createdOrderItem;
    }
    
    @Override
    public boolean isCreatedOrderItem() {
        return createdOrderItem;
    }

    @Override
    public int getSplitQuantity() {
        return this.splitQuantity;
    }
    
    @Override
    public void setSplitQuantity(int splitQuantity) {
        this.splitQuantity = splitQuantity;
    }

    /**
     * Returns the user who authorized the current price change. It is null until the lock pattern
     * succeeds or onCreateView presets the cashier.
     */
    public User getChangeItemPriceAuthorizedByUser() {
        return changeItemPriceUser;
    }
    
    /**
     * Hands the new price and the authorizing user to attemptToChangePrice. When that call returns
     * true, this method returns without refreshing the label; otherwise the label is redrawn from
     * the order item.
     */
    @Override
    public void onItemPriceChanged(ItemChangePriceType type, double newItemPrice) {
        if (CustomizeOrderItemPopupActivity.attemptToChangePrice(getTMActivity().getOrderItem(), getTMActivity(), getTMActivity(), changeItemPriceUser, itemPriceLabel, newItemPrice, false, type)) {
            return;
        }
        updatePriceLabel(itemPriceLabel, getTMActivity().getOrderItem(), getApp(), false);
    }
    
    /**
     * The order is updated before both price labels are redrawn, so the labels show the order
     * after the new start time is applied.
     */
    @Override
    public void onTimeStartSet() {
        updateStartedAt(startAt, getTMActivity().getOrderItem());
        updateTimeLabel(timeValueTextView, getTMActivity().getOrderItem());
        getTMActivity().updateOrder(false);
        updatePriceLabel(itemPriceLabel, getTMActivity().getOrderItem(), getApp(), false);
        updatePriceLabel(priceValueTextView, getTMActivity().getOrderItem(), getApp(), true);
    }
    
    /**
     * Same sequence as onTimeStartSet, for the stop time.
     */
    @Override
    public void onTimeStopSet() {
        updateStoppedAt(stopAt, getTMActivity().getOrderItem());
        updateTimeLabel(timeValueTextView, getTMActivity().getOrderItem());
        getTMActivity().updateOrder(false);
        updatePriceLabel(itemPriceLabel, getTMActivity().getOrderItem(), getApp(), false);
        updatePriceLabel(priceValueTextView, getTMActivity().getOrderItem(), getApp(), true);
    }
    
    /**
     * Casts the host activity. It throws ClassCastException if the fragment is hosted by another
     * activity type, and getActivity returns null while the fragment is detached.
     */
    public TMItemDetailsActivity getTMActivity() {
        return (TMItemDetailsActivity) getActivity();
    }
    
    /**
     * Exposes the item price label, the same view that price changes update.
     */
    public TextView getPriceInput() {
        return itemPriceLabel;
    }
}
