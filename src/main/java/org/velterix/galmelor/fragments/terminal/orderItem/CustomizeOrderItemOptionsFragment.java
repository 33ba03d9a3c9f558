/*
 * Options tab of the order-item customization popup: it shows and edits the per-item settings of
 * the current order item and can remove the item. Time items get price, elapsed time, start/stop
 * buttons and, when linked to an earlier start item with an order, its settlement data; other
 * items get kitchen controls (progress status, target, serving order, split, plates, portions)
 * plus guest count. Visibility is decided in two passes: checkModule at the end of onCreateView
 * applies enabled modules, then onViewCreated, which Android runs afterwards, hides controls by
 * item kind. Most clicks delegate to PBItemDetailsUtils with the bound views, and many casts
 * assume the host is a CustomizeOrderItemPopupActivity.
 */
package org.velterix.galmelor.fragments.terminal.orderItem;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.RefundSettings;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.CustomizeOrderItemPopupActivity;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ItemCodeRemoveDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RefundDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RefundOrderItemDialogFragment;
import org.velterix.galmelor.fragments.dialogs.StartAtTimeItemDialogFragment;
import org.velterix.galmelor.fragments.dialogs.StopAtTimeItemDialogFragment;
import org.velterix.galmelor.interfaces.BistroDialogListener;
import org.velterix.galmelor.interfaces.ItemDetailsOptionsInterface;
import org.velterix.galmelor.interfaces.OnRefundOrderItemNoteListener;
import org.velterix.galmelor.interfaces.OnRemoveOrderItemListener;
import org.velterix.galmelor.interfaces.OnStartTimeListener;
import org.velterix.galmelor.interfaces.OnStopTimeListener;
import org.velterix.galmelor.utils.PBActivityUtils;
import org.velterix.galmelor.utils.PBDbUtils;
import org.velterix.galmelor.utils.PBItemDetailsUtils;
import org.welroria.WelroRiaUpdateBuilder;

/**
 * A fragment with options tab on Terminal module.
 *
 */
public class CustomizeOrderItemOptionsFragment extends CustomizeOrderItemTabFragment implements ItemDetailsOptionsInterface,
                                                                                                OnStartTimeListener, OnStopTimeListener {

    /**
     * Assigned at the end of onViewCreated, so it points to the fragment whose view was created
     * most recently.
     */
    public static CustomizeOrderItemOptionsFragment instance;

    @BindView(R.id.price_value) TextView priceValueTextView; // displays price
    @BindView(R.id.time_value) TextView timeValueTextView; // displays time

    @BindView(R.id.price_settle_value) TextView priceSettleValueTextView; // displays settled price
    @BindView(R.id.time_settle_value) TextView timeSettleValueTextView; // displays settled time

    @BindView(R.id.settle_order_layout) LinearLayout orderSettleLayout;
    @BindView(R.id.order_settle_value) TextView orderSettleNoTextView;
    @BindView(R.id.start_at_layout) View startAtLayout;
    @BindView(R.id.start_at) Button startAt;
    @BindView(R.id.stop_at_layout) View stopAtLayout;
    @BindView(R.id.stop_at) Button stopAt;
    @BindView(R.id.time_price_layout) View timePriceLayout;
    @BindView(R.id.settle_price_layout) LinearLayout timeSettlePriceLayout;
    @BindView(R.id.progress_status_layout) LinearLayout progressStatusLayout;
    @BindView(R.id.target_layout) LinearLayout targetLayout;
    @BindView(R.id.serving_order_layout) LinearLayout servingOrderLayout;
    @BindView(R.id.food_alert_button)
    ImageButton foodAlertButton;
    @BindView(R.id.split_item_layout) LinearLayout splitItemLayout;
    @BindView(R.id.number_of_portions_layout) LinearLayout portionLayout;
    @BindView(R.id.number_of_plates_layout) LinearLayout platesLayout;
    @BindView(R.id.number_of_guest_no_layout) LinearLayout guestNoLayout;
    @BindView(R.id.spinner_progress_status) Spinner progressStatusSpinner; // spinner on which is shown current progress status
    @BindView(R.id.place_type_options) Spinner targetSpinner;
    @BindView(R.id.edit_serve_queue_edittext) TextView servingOrderInput;
    @BindView(R.id.edit_split) TextView splitItemInput;
    @BindView(R.id.edit_plates) TextView  platesItemInput;
    @BindView(R.id.edit_portions) TextView portionsItemInput;
    @BindView(R.id.edit_guest_no) TextView guesNoItemInput;
    @BindView(R.id.code_assigned) Button buttonCode; // Code assigned button
    @BindView(R.id.code_assigned_layout) View codeLayout; // Code assigned layout
    @BindView(R.id.layout_button_remove) TableRow buttonRemoveLayout;

    /**
     * Number shown in the split input; starts at 1, is re-read from that input in onViewCreated
     * and is read and written by PBItemDetailsUtils through the interface getter and setter below.
     */
    public int splitQuantity = 1;
    /**
     * This and createdOrderItem are only read and written through the interface accessors; the
     * fragment itself never branches on them.
     */
    public boolean firstCheckProgressStatus = false;
    public boolean createdOrderItem = false;

    @Override
    public void checkModule(View view) {
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.serving_order, getApp().getCurrentLocation())) {
            // Looks the view up by id instead of using the bound servingOrderLayout field; both
            // refer to the same id.
            view.findViewById(R.id.serving_order_layout).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.serving_order_layout).setVisibility(View.GONE);
        }
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.multiple_guests, getApp().getCurrentLocation())) {
            guestNoLayout.setVisibility(View.VISIBLE);
        } else {
            guestNoLayout.setVisibility(View.GONE);
        }
        // Kitchen controls need the kitchen module and also an item that is neither a refundable
        // deposit nor a package; if either flag is set they stay hidden even with the module on.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, getApp().getCurrentLocation()) && !getOrderItem().isRefundableDeposit() && !getOrderItem().isPackage()) {
            platesLayout.setVisibility(View.VISIBLE);
            targetLayout.setVisibility(View.VISIBLE);
            splitItemLayout.setVisibility(View.VISIBLE);
            portionLayout.setVisibility(View.VISIBLE);
            progressStatusLayout.setVisibility(View.VISIBLE);
            foodAlertButton.setVisibility(View.VISIBLE);
        } else {
            targetLayout.setVisibility(View.GONE);
            splitItemLayout.setVisibility(View.GONE);
            platesLayout.setVisibility(View.GONE);
            portionLayout.setVisibility(View.GONE);
            progressStatusLayout.setVisibility(View.GONE);
            foodAlertButton.setVisibility(View.GONE);
        }

        // Runs last so a voucher discount hides the split control even when the kitchen branch
        // above just made it visible.
        if (getOrderItem().hasVoucherDiscount())
            splitItemLayout.setVisibility(View.GONE);
    }

    @OnClick(R.id.food_alert_button)
    public void foodAlert() {
        // A food alert needs a current cashier; without one only a toast is shown, with no format
        // arguments.
        User cashier = getCurrentCashier();
        if (cashier != null)
            PBActivityUtils.generateFoodAlert(getBistroActivity(), cashier, getOrder(), getOrderItem());
        else
            showToast(R.string.bistro_toast_no_cashier, 2, new Object[0]);
    }

    @Override
    public int getSplitQuantity() {
        return splitQuantity;
    }

    @Override
    public boolean isCreatedOrderItem() {
        return createdOrderItem;
    }

    @Override
    public boolean isFirstCheckProgressStatus() {
        return firstCheckProgressStatus;
    }

    /**
     * Has no click binding here; it rebuilds the code-assigned views from the item's current
     * assigned code.
     */
    public void onChangeCodeClicked() {
        PBItemDetailsUtils.updateCodeAssigned(codeLayout, buttonCode, getOrderItem());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_customize_order_item_options, container, false);

        // Must run before any bound field is touched below, or those fields are still null.
        ButterKnife.bind(this, view);

        // Time items only fill the time, price, start/stop, guest and code views; the kitchen
        // spinners and inputs are left unset for them.
        if(getOrderItem().isTimeItem()) {
            PBItemDetailsUtils.updatePriceLabel(priceValueTextView, getOrderItem(), getApp(), true);
            PBItemDetailsUtils.updateTimeLabel(timeValueTextView, getOrderItem());
            PBItemDetailsUtils.updateStartedAt(startAt, getOrderItem());
            PBItemDetailsUtils.updateStoppedAt(stopAt, getOrderItem());
            PBItemDetailsUtils.updateGuestNoInput(guesNoItemInput, getOrderItem());
            PBItemDetailsUtils.updateCodeAssigned(codeLayout, buttonCode, getOrderItem());
            // Settlement views are filled only when the item links to a start order item that
            // itself has an order; otherwise they keep their layout defaults.
            if(getOrderItem().getStartOrderItem() != null && getOrderItem().getStartOrderItem().getOrder() != null) {
                PBItemDetailsUtils.updateSettleLayout(timeSettlePriceLayout, getOrderItem().getStartOrderItem());
                PBItemDetailsUtils.updatePriceLabel(priceSettleValueTextView, getOrderItem().getStartOrderItem(), getApp(), true);
                PBItemDetailsUtils.updateTimeLabel(timeSettleValueTextView, getOrderItem().getStartOrderItem());
                PBItemDetailsUtils.updateSettleOrderLayout(orderSettleLayout, getOrderItem().getStartOrderItem());
                PBItemDetailsUtils.updateSettleOrder(getBistroActivity(), orderSettleNoTextView, getOrderItem().getStartOrderItem().getOrder());
            }
        } else {
            // The host cast fails with ClassCastException if the popup activity is not a
            // CustomizeOrderItemPopupActivity; the fragment is passed as `this` for
            // progress-status callbacks.
            PBItemDetailsUtils.setupProgressStatusSpinner(getBistroActivity(), getOrder(), getOrderItem(), progressStatusSpinner, (CustomizeOrderItemPopupActivity) getBistroActivity(), this);
            PBItemDetailsUtils.setupTargetSpinner(getBistroActivity(), getOrder(), getOrderItem(), (CustomizeOrderItemPopupActivity) getBistroActivity(), targetSpinner);
            PBItemDetailsUtils.updateServingOrderInput(servingOrderInput, getOrderItem());
            // Shows the split count held by this fragment, 1 on first creation, not a value read
            // from the order item.
            PBItemDetailsUtils.updateSplitOrderItemInput(splitItemInput, splitQuantity);
            PBItemDetailsUtils.updatePlatesOrderItemInput(platesItemInput, getOrderItem(), getApp());
            PBItemDetailsUtils.updatePortionsOrderItemInput(portionsItemInput, getOrderItem(), getApp());
            PBItemDetailsUtils.updateGuestNoInput(guesNoItemInput, getOrderItem());
        }

        // Runs after all inputs are filled and before onViewCreated, whose item-kind rules then
        // override some of these choices.
        checkModule(view);
        return view;
    }

    @OnClick(R.id.guest_no_minus_button)
    public void onGuestNoMinusClicked() {
        PBItemDetailsUtils.onGuestNoMinusClicked(getOrderItem(), getApp(), guesNoItemInput);
    }

    @OnClick(R.id.guest_no_plus_button)
    public void onGuestNoPlusClicked() {
        PBItemDetailsUtils.onGuestNoPlusClicked(getOrderItem(), getApp(), guesNoItemInput);
    }

    @OnClick(R.id.plates_minus_button)
    public void onPlatesMinusClicked() {
        PBItemDetailsUtils.onPlatesMinusClicked(getOrderItem(), getApp(), platesItemInput, (CustomizeOrderItemPopupActivity)getBistroActivity());
    }

    @OnClick(R.id.plates_plus_button)
    public void onPlatesPlusClicked() {
        PBItemDetailsUtils.onPlatesPlusClicked(getOrderItem(), getApp(), platesItemInput, (CustomizeOrderItemPopupActivity)getBistroActivity());
    }

    @OnClick(R.id.portions_minus_button)
    public void onPortionsMinusClicked() {
        PBItemDetailsUtils.onPortionsMinusClicked(getOrderItem(), getApp(), portionsItemInput, (CustomizeOrderItemPopupActivity)getBistroActivity());
    }

    @OnClick(R.id.portions_plus_button)
    public void onPortionsPlusClicked() {
        PBItemDetailsUtils.onPortionsPlusClicked(getOrderItem(), getApp(), portionsItemInput, (CustomizeOrderItemPopupActivity)getBistroActivity());
    }

    @OnClick(R.id.code_assigned_clear)
    public void onRemoveCodeClicked() {
        // The confirmation text is passed in the arguments under the dialog_message key.
        Bundle args = new Bundle();
        args.putString("dialog_message", getString(R.string.item_code_delete_question));

        ItemCodeRemoveDialogFragment dialog = new ItemCodeRemoveDialogFragment();
        dialog.setOnClickListener(new BistroDialogListener() {
            @Override
            public void onClick(View v) {
                // Only the OK button acts; any other button closes the dialog without touching the
                // code.
                if(v.getId() == R.id.ok_button) {
                    // The code is cleared both in memory and in storage via a null assigned_code
                    // column, then the views are refreshed from the cleared bean.
                    getOrderItem().setAssignedCode(null);
                    WelroRiaUpdateBuilder updateBuilder = new WelroRiaUpdateBuilder();
                    updateBuilder.putNull("assigned_code");
                    getOrderItem().update(updateBuilder);
                    PBItemDetailsUtils.updateCodeAssigned(codeLayout, buttonCode, getOrderItem());
                }
            }

            @Override
            public void setContext(BistroDialogFragment f) {

            }
        });
        // Not cancelable, so the user must pick a dialog button.
        dialog.setCancelable(false);
        showDialogFragment(dialog, args);
    }

    @OnClick(R.id.remove_order_item_button)
    public void onRemoveOrderItemClicked() {
        // Removal is refused with a toast when CalcHelper says the item cannot be deleted from
        // this order.
        if (!CalcHelper.canOrderItemBeDeleted(getOrder(), getOrderItem())) {
            showToast(R.string.bistro_error_order_value_item, 2, new Object[0]);
            return;
        }

        // Without an order or an item list the click does nothing.
        if (getOrder() == null || getOrder().getOrderItems(true) == null)
            return;

        // An order that has payments blocks removal entirely, so the later consistPayments checks
        // always see false.
        if (getOrder().consistPayments()) {
            showToast(R.string.bistro_error_order_payment_incomplete, 2, new Object[0]);
            return;
        }

        // Persisted means the item already exists in the order_items table; this flag selects
        // among all later branches.
        boolean orderItemPersisted = PBLDbUtils.isBeanPersisted("order_items", getOrderItem());
        // Fast path: an item not yet sent to the kitchen, not persisted, not the order's only item
        // and needing no permission is removed at once. Example: a new unsaved item in an order of
        // 3 items, with no permission rule, is removed here; the same item as the only item falls
        // to the else branch.
        if (getOrderItem().getKitchenNotifiedAt() == null
                && !orderItemPersisted && getOrder().getOrderItems(true).size() != 1
                && !getOrder().consistPayments() && !shouldAskForPermission("remove_position_before_persist",
                "Order", getOrderItem().getItemName())) {
            PBDbUtils.removeOrderItem(getOrder(), getOrderItem(), getOrder().getUser(),
                    (OnRemoveOrderItemListener) getBistroActivity());
            // The host intent's action is set to action_remove_order_item before the popup
            // finishes with an OK result.
            getBistroActivity().getIntent().setAction("action_remove_order_item");
            ((CustomizeOrderItemPopupActivity) getBistroActivity()).finishWithOkResult();
        } else {
            // For a persisted item, when refund settings ask for a reason, only the reason dialog
            // is shown; nothing is removed here, and the host must implement
            // OnRefundOrderItemNoteListener.
            if (orderItemPersisted && RefundSettings.askForReasonRejectOrder()) {
                DialogFragment removeItemDialogFragment = RefundOrderItemDialogFragment.newInstance(getOrder(),
                        getOrderItem(), (OnRefundOrderItemNoteListener) getBistroActivity(), getOrder().getUser());

                // If the fragment is no longer attached there is no fragment manager and the
                // dialog is silently skipped.
                if (getFragmentManager() != null)
                    removeItemDialogFragment.show(getFragmentManager(), RefundDialogFragment.class.getSimpleName());
            } else if (!orderItemPersisted && shouldAskForPermission("remove_position_before_persist", "Order",
                    getOrderItem().getItemName())) {
                // An unsaved item needing the remove_position_before_persist permission on Order
                // requires a lock pattern; the result goes to onRemoveItemAuthorized or
                // onRemoveItemAuthFailed.
                openActivityForResult(LockPatternActivity.getOpeningIntent(getBistroActivity(),
                        getString(R.string.pattern_operation_remove_item), null, "remove_position_before_persist",
                        "Order", getOrderItem().getItemName()), LockPatternActivity.class,
                        intent -> onRemoveItemAuthorized(intent), intent -> onRemoveItemAuthFailed(intent));
            } else if (orderItemPersisted && shouldAskForPermission("destroy", "OrderItem",
                    getOrderItem().getItemName())) {
                // A persisted item needing the destroy permission on OrderItem requires a lock
                // pattern too, with results going to the destroy callbacks.
                openActivityForResult(LockPatternActivity.getOpeningIntent(getBistroActivity(),
                        getString(R.string.pattern_operation_remove_item), null, "destroy",
                        "OrderItem", getOrderItem().getItemName()), LockPatternActivity.class,
                        intent -> onDestroyItemAuthorized(intent), intent -> onDestroyItemAuthFailed(intent));
            } else {
                // Reached by a persisted item needing neither reason nor permission, or an unsaved
                // item needing no permission that failed the fast path, for example the order's
                // only item or one already notified to the kitchen.
                PBDbUtils.removeOrderItem(getOrder(), getOrderItem(), getOrder().getUser(),
                        (OnRemoveOrderItemListener) getBistroActivity());
                getBistroActivity().getIntent().setAction("action_remove_order_item");
                ((CustomizeOrderItemPopupActivity) getBistroActivity()).finishWithOkResult();
            }
        }
    }

    /**
     * Both authorization pairs call the same host handlers, so the outcome does not depend on
     * which permission was checked.
     */
    public final void onRemoveItemAuthorized(Intent intent) {
        getBistroActivity().handleUserRemovesItem(intent);
    }

    public final void onRemoveItemAuthFailed(Intent intent) {
        getBistroActivity().handleUserRemovesItemFailure(intent);
    }

    public final void onDestroyItemAuthorized(Intent intent) {
        getBistroActivity().handleUserRemovesItem(intent);
    }

    public final void onDestroyItemAuthFailed(Intent intent) {
        getBistroActivity().handleUserRemovesItemFailure(intent);
    }

    @OnClick(R.id.serving_order_minus_button)
    public void onServingOrderMinusClicked() {
        PBItemDetailsUtils.onServingOrderMinusClicked(getOrderItem(), getApp(), servingOrderInput);
    }

    @OnClick(R.id.serving_order_plus_button)
    public void onServingOrderPlusClicked() {
        PBItemDetailsUtils.onServingOrderPlusClicked(getOrderItem(), getApp(), servingOrderInput);
    }

    @OnClick(R.id.split_item_minus_button)
    public void onSplitMinusClicked() {
        PBItemDetailsUtils.onSplitMinusClicked(splitItemInput, (CustomizeOrderItemPopupActivity) getBistroActivity(),
                CustomizeOrderItemOptionsFragment.this);
    }

    @OnClick(R.id.split_item_plus_button)
    public void onSplitPlusClicked() {
        PBItemDetailsUtils.onSplitPlusClicked(getOrderItem(), splitItemInput, (CustomizeOrderItemPopupActivity) getBistroActivity(),
                CustomizeOrderItemOptionsFragment.this);
    }

    @OnClick(R.id.start_at)
    public void onStartAtClicked() {
        // The fragment is passed as the start-time listener, so the chosen time comes back through
        // onTimeStartSet.
        DialogFragment f = StartAtTimeItemDialogFragment.getInstance(this);
        getBistroActivity().showDialogFragment(f, null);
    }

    @OnClick(R.id.stop_at)
    public void onStopAtClicked() {
        // Stopping is only offered once a start time exists; before that the click does nothing.
        if(getOrderItem().getStartedAt() != null) {
            DialogFragment f = StopAtTimeItemDialogFragment.getInstance(this);
            getBistroActivity().showDialogFragment(f, null);
        }
    }

    @Override
    public void onTimeStartSet() {
        // Refreshes the start button and elapsed time, has the host update the order and its own
        // price label, then refreshes this tab's price label last.
        PBItemDetailsUtils.updateStartedAt(startAt, getOrderItem());
        PBItemDetailsUtils.updateTimeLabel(timeValueTextView, getOrderItem());
        getBistroActivity().updateOrder(false);
        getBistroActivity().updatePriceLabel();
        PBItemDetailsUtils.updatePriceLabel(priceValueTextView, getOrderItem(), getApp(), true);
    }

    @Override
    public void onTimeStopSet() {
        // Same refresh sequence as onTimeStartSet, starting with the stop button.
        PBItemDetailsUtils.updateStoppedAt(stopAt, getOrderItem());
        PBItemDetailsUtils.updateTimeLabel(timeValueTextView, getOrderItem());
        getBistroActivity().updateOrder(false);
        getBistroActivity().updatePriceLabel();
        PBItemDetailsUtils.updatePriceLabel(priceValueTextView, getOrderItem(), getApp(), true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Time items hide every kitchen control and show the start/stop and time-price rows; the
        // guest row keeps the visibility checkModule chose.
        if (getOrderItem().isTimeItem()) {
            progressStatusLayout.setVisibility(View.GONE);
            targetLayout.setVisibility(View.GONE);
            servingOrderLayout.setVisibility(View.GONE);
            splitItemLayout.setVisibility(View.GONE);
            platesLayout.setVisibility(View.GONE);
            portionLayout.setVisibility(View.GONE);
            startAtLayout.setVisibility(View.VISIBLE);
            stopAtLayout.setVisibility(View.VISIBLE);
            timePriceLayout.setVisibility(View.VISIBLE);
        } else {
            // Set members lose serving order, guest count, split and the remove button, so no
            // remove action is offered for them from this tab.
            if (isSetMemeber()) {
                servingOrderLayout.setVisibility(View.GONE);
                guestNoLayout.setVisibility(View.GONE);
                splitItemLayout.setVisibility(View.GONE);
                buttonRemoveLayout.setVisibility(View.GONE);
            } else if (getOrderItem().isSet() || getOrderItem().isMixedPizza()) {
                targetLayout.setVisibility(View.GONE);
                platesLayout.setVisibility(View.GONE);
                portionLayout.setVisibility(View.GONE);
            }

            // Syncs splitQuantity with the text that onCreateView wrote; for example input "3"
            // gives 3, while non-numeric text is logged and the previous value is kept.
            if(splitItemInput.getText().length() > 0) {
                try {
                    splitQuantity = Integer.parseInt(splitItemInput.getText().toString());

                } catch(NumberFormatException ex) {
                    Log.e(CustomizeOrderItemOptionsFragment.class.getSimpleName(), ex.toString(), ex);
                }
            }
        }

        // Set last, after all visibility rules have been applied.
        instance = this;
    }

    @Override
    public void setCreatedOrderItem(boolean createdOrderItem) {
        this.createdOrderItem = createdOrderItem;
    }

    @Override
    public void setFirstCheckProgressStatus(boolean firstCheckProgressStatus) {
        this.firstCheckProgressStatus = firstCheckProgressStatus;
    }

    /**
     * Only stores the number; the split input text is not refreshed by this setter.
     */
    @Override
    public void setSplitQuantity(int splitQuantity) {
        this.splitQuantity = splitQuantity;
    }
}
