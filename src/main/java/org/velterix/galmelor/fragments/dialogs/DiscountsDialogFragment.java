/*
 * Lets the cashier change the current order's discounts from a dialog. The options are a list of
 * global discounts, a typed final price that becomes a custom target discount, a loyalty card and
 * settling a client deposit. The discount list is queried on a shared single-thread executor and
 * handed to the UI thread through mainHandler. Tapping a discount that is not yet applied runs a
 * permission check on that thread, may open the lock-pattern screen, and ends in toggleDiscount.
 * toggleDiscount reports changes to the host activity through OnDiscountAppliedListener. Choosing
 * one kind of discount clears the others, so the three pieces of view state (list adapter,
 * final-price row, loyalty-card row) are reset together.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.exceptions.NegativeOrderValueException;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.LoyaltyCardActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PaymentActivity;
import org.velterix.galmelor.activities.tm.TMClientsActivity;
import org.velterix.galmelor.adapters.DiscountsAdapter;
import org.velterix.galmelor.fragments.tm.clients.TMClientDepositDetailsFragment;
import org.velterix.galmelor.interfaces.OnDiscountAppliedListener;
import org.welroria.generated.DiscountTableWelroRia;

/**
 * The host activity must implement OnDiscountAppliedListener, otherwise onAttach throws. Every
 * action edits the same order object and then asks the activity to refresh it.
 */
public class DiscountsDialogFragment extends BistroDialogFragment implements Constants{

    /**
     * Assigned on the executor thread in loadDiscounts and read on the main thread. The adapter is
     * built from this same list, so a row position from a click indexes it directly.
     */
    public List discounts;
    public DiscountsAdapter adapter;
    /**
     * Optional callback. onDestroyView notifies it only when it has been set.
     */
    public RefreshOrderDiscountSettingsInterface settingsInterface;
    /**
     * Nullable because the inflated layout may not contain this view; onCreateView checks for null
     * before hiding it.
     */
    @Nullable
    @BindView(R.id.deposit_divider)
    View depositDivider;
    @BindView(R.id.deposit_layout)
    LinearLayout depositLayout;
    @BindView(R.id.final_price_plus_view)
    CheckBox finalPricePlusView;
    @BindView(R.id.loyalty_card_layout)
    LinearLayout loyaltyCardLayout;
    @BindView(R.id.list_discounts)
    ListView discountsList;
    @BindView(R.id.discount_target_price)
    EditText discountTargetPrice;

    @BindView(R.id.final_price_layout)
    RelativeLayout finalPriceLayout;

    @BindView(R.id.clear_final_price_input_button)
    ImageButton clearFinalPriceButton;

    @BindView(R.id.loyalty_card_name)
    TextView loyaltyCardName;

    @BindView(R.id.loyalty_card_value)
    TextView loyaltyCardValue;

    @BindView(R.id.loyalty_card_checkbox)
    CheckBox loyaltyCardPlusView;

    @BindView(R.id.deposit_checkbox)
    CheckBox depositPlusView;
    @BindView(R.id.deposit_value)
    TextView depositValue;
    /**
     * Read once from the app in onCreateView and not refreshed. While it is null, the list,
     * final-price, loyalty-card and deposit actions show the no-cashier toast.
     */
    public User cashier;

    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    public OnDiscountAppliedListener discountListener;
    /**
     * Posts results of executor work back to the UI thread, because views and the adapter may only
     * be touched there.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so every instance of this dialog shares one worker thread. Submitted tasks (loading
     * discounts, permission checks) run one at a time in the order they were submitted.
     */
    public static final ExecutorService backgroundExecutor = Executors.newFixedThreadPool(1);
    public final AdapterView.OnItemClickListener discountClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Discount discount = (Discount) discounts.get(position);

            // Needs a discount at the tapped position and at least one item in the order.
            // Otherwise the order-empty toast is shown.
            if(discount != null && order.getOrderItems(true).size() != 0) {
                if(cashier == null){
                    showToast(R.string.bistro_toast_no_cashier, 2);
                }else if(!adapter.isAlreadyAdded(discount)){
                    backgroundExecutor.submit(() -> {
                        checkPermissionInBackground(discount);
                    });
                }else{
                    toggleDiscount(cashier, cashier, discount);
                }
            } else {
                showToast(R.string.bistro_toast_order_empty, 2);
            }
            // Runs on every tap, including the rejected ones, so the final-price keyboard is
            // closed.
            getBistroActivity().hideKeyboard(discountTargetPrice);
        }

        // Runs on the executor thread because it queries the database, so it must not touch views.
        // Both outcomes are posted to mainHandler before any UI work.
        public final void checkPermissionInBackground(final Discount discount) {
            // check permission in background thread as database access is involved in this step
            if(PBLDbUtils.shouldAskForPermission(getApp(), cashier, discount.getId().toString())) {
                // An empty result is still posted; checkPermissionAndApply then applies the
                // discount without a pattern.
                List<User> usersPermited = PBLDbUtils.getUsersPermitedForPermissible(getApp(), discount.getId().toString());
                mainHandler.post( () -> {
                    checkPermissionAndApply(usersPermited, discount);
                });
            }else{
                    mainHandler.post(() -> {
                    applyDiscountDirectly(discount);
                });
            }
        }

        // The isAdded guard is needed because the dialog can be dismissed while the background
        // check is still running.
        public final void checkPermissionAndApply(List<User> usersPermited, Discount discount) {
            if(!isAdded()){
                return;
            }
            if(usersPermited.isEmpty()) {
                applyDiscountDirectly(discount);
            } else {
                // The extras tell the pattern screen which permissible to check (the discount's
                // id). The callback receives the screen's result intent.
                Intent pattern = LockPatternActivity.getOpeningIntent(getBistroActivity(),
                        getString(R.string.pattern_operation_discount), null, "discount", "Order");

                pattern.putExtra("action_check_permissible", true);
                pattern.putExtra("bundle_permissible_id", discount.getId().toString());
                openActivityForResult(pattern, LockPatternActivity.class, (Intent result) -> {
                    onPermissionResult(discount, result);
                });

            }
        }

        public final void applyDiscountDirectly(Discount discount) {
            toggleDiscount(cashier, cashier, discount);
        }

        // The authorizing user becomes the acting user. The cashier argument falls back to that
        // user when no cashier is set. With no "user" extra in the result, nothing is applied.
        public final void onPermissionResult(Discount discount, Intent data) {
            if(!isAdded()){
                return;
            }
            User authorizedBy = (User) data.getSerializableExtra("user");
            if(authorizedBy != null){
                toggleDiscount(authorizedBy, cashier == null ? authorizedBy : cashier, discount);
            }
        }
    };
    /**
     * Limits the typed target price to two decimals.
     */
    public final TextWatcher finalPriceWatcher = new FinalPriceWatcher();

    /**
     * Result of the clients screen opened after a permission pattern. UUID.fromString throws
     * IllegalArgumentException on a malformed id. It is re-serialised to a string, so only a
     * well-formed id is stored.
     */
    private void onDepositSettled(Intent data) {
        if(!isAdded()){
            return;
        }
        if(data.getExtras() != null && data.getExtras().containsKey("bundle_settle_deposit")){
            UUID depositToSettle = UUID.fromString(data.getExtras().getString("bundle_settle_deposit"));
            order.setDepositToSettle(depositToSettle.toString());
            }
        // Runs whether or not an id came back, so the deposit row always reflects the order
        // afterwards.
        updateDepositView();
        getBistroActivity().updateOrder(false);
    }

    /**
     * The same handling for the clients screen when it was opened without a permission pattern.
     */
    private void onDepositSettledFromClients(Intent data) {
        if(!isAdded()){
            return;
        }
        if(data.getExtras() != null && data.getExtras().containsKey("bundle_settle_deposit")){
            UUID depositToSettle = UUID.fromString(data.getExtras().getString("bundle_settle_deposit"));
            order.setDepositToSettle(depositToSettle.toString());
        }
        updateDepositView();
        getBistroActivity().updateOrder(false);
    }

    /**
     * Called on the executor thread. It keeps active, global, available, non-custom discounts
     * ordered by position, then hands adapter creation to the UI thread.
     */
    public final void loadDiscounts() {

        discounts = DiscountTableWelroRia.get("active=1 AND global=1 AND type!= 'custom' AND available=1", "position ASC");
        mainHandler.post( () -> {
            initAdapter();
        });
    }

    /**
     * The guard covers a dialog that was dismissed before the query finished, when the bound views
     * are no longer usable.
     */
    private void initAdapter() {
        if(!isAdded()) {
            return;
        }
        adapter = new DiscountsAdapter(getBistroActivity(), discounts);
        discountsList.setAdapter(adapter);
    }

    /**
     * Toggles deposit settlement. If it is selected, the deposit is dropped and the order is
     * recalculated. If not, the clients screen is opened on its deposit tab, behind a pattern when
     * the permission requires one. The listener's onSetDiscount runs in both cases, before any
     * opened screen returns.
     */
    public final void onDepositClicked(boolean isTM, View view) {
        if(cashier == null) {
            showToast(R.string.bistro_toast_no_cashier, 2);
            return;
        }
        // The selected state comes from updateDepositView, which highlights the row when the
        // active deposit discount is above zero.
        if(depositLayout.isSelected()){
            order.setDepositToSettle(null);
            order.removeDepositDiscountIfPossible();
            // Recalculates before updateDepositView so the row shows the value without the removed
            // deposit.
            Calc.calculateOrder(order);
            updateDepositView();
            getBistroActivity().updateOrder(false);
        } else {
            if(getBistroActivity().shouldAskForPermission("settle_deposit", "Order", order.getTransactionId())) {
                openActivityForResult(LockPatternActivity.getOpeningIntent(getBistroActivity(),
                        getBistroActivity().getString(R.string.pattern_settle_deposite), null, "settle_deposit", "Order", order.getTransactionId()), LockPatternActivity.class, (Intent data) -> {
                    onDepositPermissionGranted(isTM, data);
                });
            } else {
                Intent intent = new Intent(getBistroActivity(), isTM ? TMClientsActivity.class : ClientsPopupActivity.class);
                getBistroActivity().prepareCurrentOrderToPass(intent);
                // The TM clients screen takes a fragment's simple name and the other screen takes
                // an Integer. Both branches are cast to Serializable so the conditional has one
                // type and putExtra(String, Serializable) is chosen.
                intent.putExtra("bundle_tab", isTM ? (Serializable) TMClientDepositDetailsFragment.class.getSimpleName() : (Serializable) Integer.valueOf(6));
                intent.putExtra("bundle_activity", PaymentActivity.class.getSimpleName());
                intent.putExtra("bundle_settle_deposit", true);
                intent.setAction("action_activity_clients");
                openActivityForResult(intent, isTM ? TMClientsActivity.class : ClientsPopupActivity.class, (Intent data) -> {
                    onDepositSettledFromClients(data);
                });
            }
        }
        discountListener.onSetDiscount();
    }

    /**
     * Reached after the settle-deposit pattern succeeds. It builds the same clients intent as the
     * direct path, but the result goes to onDepositSettled.
     */
    public final void onDepositPermissionGranted(boolean isTM, Intent data){

        if(!isAdded()){
            return;
        }
        Intent intent = new Intent(getBistroActivity(), isTM ? TMClientsActivity.class : ClientsPopupActivity.class);
        prepareCurrentOrderToPass(intent);
        intent.putExtra("bundle_tab", isTM ? (Serializable) TMClientDepositDetailsFragment.class.getSimpleName() : (Serializable) Integer.valueOf(6));
        intent.putExtra("bundle_activity", PaymentActivity.class.getSimpleName());
        intent.putExtra("bundle_settle_deposit", true);
        intent.setAction("action_activity_clients");
        openActivityForResult(intent, isTM ? TMClientsActivity.class : ClientsPopupActivity.class, (Intent result) -> {
            onDepositSettled(result);
        });
    }

    /**
     * The opposite of highlightDeposit. It resets selection, checkbox and text colour.
     */
    public final void clearDepositHighlight() {

        depositLayout.setSelected(false);
        depositPlusView.setChecked(false);
        depositValue.setTextColor(ContextCompat.getColor(getContext(), R.color.textview_color));
    }

    public final void highlightDeposit() {

        depositLayout.setSelected(true);
        depositPlusView.setChecked(true);
        depositValue.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * Applies the typed final price, or removes it if one is already applied. A pattern is asked
     * for first when change_order_price needs permission, otherwise the cashier acts.
     */
    private void onFinalPriceClicked(View view) {
        if(cashier == null) {
            showToast(R.string.bistro_toast_no_cashier, 2);
            return;
        }
        if (shouldAskForPermission("change_order_price", "Order")) {
            openActivityForResult(LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_change_order_price), null, "change_order_price", "Order"), LockPatternActivity.class, (Intent data) -> {
                onPriceChangeAuthorized(data);
            });
        } else {
            applyFinalPrice(cashier);
        }
    }

    /**
     * Deselecting removes the card from the order. Selecting first removes any list discount and
     * any custom final-price discount, so the card becomes the only global discount, then opens
     * the loyalty-card screen. The dialog closes both when that screen returns a result and when
     * it is cancelled.
     */
    private void onLoyaltyCardClicked(View view) {
        if(cashier == null) {
            showToast(R.string.bistro_toast_no_cashier, 2);
            return;
        }
        if (loyaltyCardLayout.isSelected()) {
            order.removeLoyaltyCard();
            showToast(R.string.loyalty_card_removed_card_from_order, 0);
            clearLoyaltyCardHighlight();
            getBistroActivity().updateOrder(false);
            adapter.notifyDataSetChanged();
        }else {
            // The discount the adapter currently marks as added, or null when none is.
            Discount addedDiscount = adapter.getAddedDiscountId();
            if (addedDiscount != null) {
                discountListener.onDiscountRemovedFromOrder(order, addedDiscount);
                adapter.notifyDataSetChanged();
            }
            order.removeCustomDiscountIfPossible();
            clearFinalPriceState();
            Intent intent = new Intent(getBistroActivity(), LoyaltyCardActivity.class);
            prepareCurrentOrderToPass(intent);
            openActivityForResult(intent, LoyaltyCardActivity.class, (Intent data) -> {
                onLoyaltyCardResult(data);
            }, (Intent data) -> {
                onLoyaltyCardCancelled(data);
            });
        }
    }

    private void onLoyaltyCardCancelled(Intent intent) {
        dismissAllowingStateLoss();
    }

    /**
     * Only a BistroActivity host receives the loyalty-card result; with any other host the dialog
     * just closes.
     */
    private void onLoyaltyCardResult(Intent data) {
        if(!isAdded()){
            return;
        }
        if(getActivity() instanceof BistroActivity){
            ((BistroActivity) getActivity()).handleOpenLoyaltyCard(data);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Keeps at most two digits after the decimal separator. For example "12,345" is rewritten as
     * "12,34". setText re-enters this watcher, but the second pass finds two digits and stops.
     */
    private class FinalPriceWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String number = discountTargetPrice.getText().toString();

            // The comma is checked first, so text holding both separators is split only at the
            // comma.
            if (number.contains(",")){
                String[] numbers =  number.split(",");

                // The length check covers text such as "12,", which String.split returns as a
                // single element because trailing empty strings are dropped.
                if( numbers.length > 1 &&  numbers[1].length() > 2 ){

                    discountTargetPrice.setText(numbers[0] + ","+ numbers[1].substring(0, 2));
                    // setText puts the cursor back at the start, so it is moved to the end to let
                    // typing continue.
                    discountTargetPrice.setSelection(discountTargetPrice.getText().length());
                }
            } else if (number.contains(".")){
                // split takes a regex, so the dot is escaped; an unescaped "." would match every
                // character.
                String[] numbers =  number.split("\\.");

                if (numbers.length > 1 && numbers[1].length() > 2){

                    discountTargetPrice.setText(numbers[0] + "." + numbers[1].substring(0, 2));
                    discountTargetPrice.setSelection(discountTargetPrice.getText().length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog's title bar.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @OnClick(R.id.btn_close)
    public void closeButton(){

        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView;
        // The TM variant uses a different layout, a centred window and the TM clients screen for
        // deposits.
        boolean isTM = getBistroActivity().isTm();
        if(isTM) {
            rootView = inflater.inflate(R.layout.dialog_select_tm_discount_type, container, false);
        }else{
            rootView = inflater.inflate(R.layout.dialog_select_discount_type, container);
        }
        // A transparent window background lets the layout's own background and shape show. The
        // soft keyboard stays hidden when the dialog opens.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if(getBistroActivity().isTm()) {
            getDialog().getWindow().setGravity(Gravity.CENTER);
        } else {
            getDialog().getWindow().setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }

        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Binding must happen after inflation and before any bound view is used below.
        ButterKnife.bind(this, rootView);

        cashier = getApp().getCurrentCashier();
        discountsList.setOnItemClickListener(discountClickListener);
        // The list stays empty until the query finishes and initAdapter runs, so there are no rows
        // to tap before that.
        backgroundExecutor.submit(() -> {
            loadDiscounts();
        });
        // Prefilled with the order's gross total. This happens before the watcher is added, so the
        // prefill is not trimmed.
        discountTargetPrice.setText(PBLStringUtils.getMoneyStringWithoutCurrency(order.getGrossPriceTotal()));
        discountTargetPrice.addTextChangedListener(finalPriceWatcher);

        // Restores the selected state when the order already carries a custom target discount.
        if(order.isCustomDiscount()) setFinalPriceState();
        else clearFinalPriceState();


            if(!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.loyalty_cards, getApp().getCurrentLocation())) {
                loyaltyCardLayout.setVisibility(View.GONE);
            }


        // The deposit row is shown only when the order has an active deposit discount and the
        // deposits module is enabled for the location.
        if(order.getActiveDepositDiscountValue() == 0 || !PBLUtils.isModuleEnabled(DisabledModule.ModuleType.deposits, getApp().getCurrentLocation())) {
            depositLayout.setVisibility(View.GONE);
            if(depositDivider != null) depositDivider.setVisibility(View.GONE);
        }
        // The loyalty-card row is highlighted when the active global discount came from a loyalty
        // card. Its label is a fixed string when a card object is attached, otherwise the
        // discount's own name.
        final AppliedDiscount global = order.getActiveGlobalDiscount();

            if (global != null && global.getDiscountSource() == AppliedDiscount.DiscountSource.loyalty_card) {
                highlightLoyaltyCard();
                loyaltyCardValue.setText(PBLStringUtils.getMoneyString(PBLUtils.round(global.getValue())));
                if(global.getLoyaltyCard() != null) loyaltyCardName.setText(getString(R.string.discounts_loyalty_card));
                else loyaltyCardName.setText(global.getName());
            } else {
                loyaltyCardValue.setText(PBLStringUtils.getMoneyString(0));
                clearLoyaltyCardHighlight();
            }
        updateDepositView();

        // Listeners are attached last, after all row states have been set up.
        finalPriceLayout.setOnClickListener(this::onFinalPriceClicked);
        loyaltyCardLayout.setOnClickListener(this::onLoyaltyCardClicked);
        depositLayout.setOnClickListener((View view) -> {
            onDepositClicked(isTM, view);
        });
        return rootView;
    }

    @OnClick(R.id.clear_final_price_input_button)
    public void onClearFinalPriceClicked(){

        // Clearing leaves an empty field, which getTargetPrice rejects as an invalid value.
        discountTargetPrice.setText(null);
    }

    /**
     * Without a "user" extra in the pattern result, the price change is made as the cashier.
     */
    private void onPriceChangeAuthorized(Intent data) {
        if(!isAdded()){
            return;
        }
        User authorizedBy = (User) data.getSerializableExtra("user");
        if(authorizedBy == null) {
            applyFinalPrice(cashier);
        } else {
            applyFinalPrice(authorizedBy);
        }
    }

    /**
     * getTargetPrice returns -1 for anything invalid, and then nothing changes. A valid price adds
     * the custom discount when the row is not selected and removes it when it is. Removing still
     * parses the field, which stays disabled while the row is selected.
     */
    public final void applyFinalPrice(User user) {
        double targetPrice = getTargetPrice();
        // The order matters: the row is marked selected, the loyalty card and any list discount
        // are removed, and only then is the custom discount added.
        if(targetPrice >= 0 && !finalPriceLayout.isSelected()) {
            setFinalPriceState();
            if (order.isLoyaltyCard()) {
                showToast(R.string.loyalty_card_removed_card_from_order, 0);
                order.removeLoyaltyCard();
            }
            clearLoyaltyCardHighlight();
            Discount addedDiscount = adapter.getAddedDiscountId();
            if (addedDiscount != null) {
                discountListener.onDiscountRemovedFromOrder(order, addedDiscount);
                adapter.notifyDataSetChanged();
            }
            addCustomDiscount(targetPrice, user);
            finalPriceLayout.setSelected(true);
            // The authorization notification is sent only for an order already saved in the orders
            // table and with a known cashier. A null user falls back to the cashier.
            if (cashier != null && PBLDbUtils.isBeanPersisted("orders", order)) {
                PBLUtils.generateAuthorizationUserNotification(getApp(), cashier, user == null ? cashier : user, "change_order_price",
                        "Order",
                        PBLStringUtils.generateAuthorizationInfoAboutDiscount(getApp(), order, targetPrice, true));

            }
        } else if(targetPrice >= 0 && finalPriceLayout.isSelected()) {
            order.removeCustomDiscountIfPossible();
            clearFinalPriceState();
            getBistroActivity().updateOrder(false);

            if (cashier != null && PBLDbUtils.isBeanPersisted("orders", order)) {
                PBLUtils.generateAuthorizationUserNotification(getApp(), cashier, user == null ? cashier : user, "change_order_price",
                        "Order",
                        PBLStringUtils.generateAuthorizationInfoAboutDiscount(getApp(), order, targetPrice, false));
            }
        }
    }

    /**
     * With no final price applied, the input and its clear button are enabled again.
     */
    public final void clearFinalPriceState(){

        finalPriceLayout.setSelected(false);
        finalPricePlusView.setChecked(false);
        clearFinalPriceButton.setEnabled(true);
        discountTargetPrice.setEnabled(true);
    }

    /**
     * While a final price is applied, the input and clear button are disabled so the target cannot
     * be edited under an active discount.
     */
    public final void setFinalPriceState(){

        finalPriceLayout.setSelected(true);
        finalPricePlusView.setChecked(true);
        clearFinalPriceButton.setEnabled(false);
        discountTargetPrice.setEnabled(false);
    }

    /**
     * user is the person who authorized the change and cashier is the acting cashier; this
     * parameter shadows the field. An already-added discount is removed. Otherwise the discount is
     * checked against the order's price bounds and replaces any loyalty card, custom discount or
     * earlier list discount.
     */
    public final void toggleDiscount(User user, User cashier, Discount discount) {
        clearFinalPriceState();
        clearLoyaltyCardHighlight();

        if (adapter.isAlreadyAdded(discount)) {

            discountListener.onDiscountRemovedFromOrder(order, discount);

            if(PBLDbUtils.isBeanPersisted("orders", order) && cashier != null) {
                PBLUtils.generateAuthorizationUserNotification(getApp(), cashier, user == null ? cashier : user,
                        "discount", "Order",
                        PBLStringUtils.generateAuthorizationInfoAboutDiscount(getApp(), order, null, discount, false));
            }
        } else {
                    // If every item is closed-price, there is nothing a discount can change.
                    if (CalcHelper.checkIfAllOrderItemsAreClosedPrice(order)) {
                        showToast(R.string.bistro_toast_all_items_closed_price, 2);
                        return;
                    } else {
                        // Example: gross 100 and base open price 30 give maxDecrease 70. If
                        // getDiscountValue returns 20, the decrease is 80; that is not below 70,
                        // so the discount goes on to the upper-bound check against
                        // getMaxGlobalPrice.
                        double maxDecrease = order.getGrossPrice() - CalcHelper.getBaseOpenPriceWithDeposit(order);

                        double currentDecrease = order.getGrossPrice() - PBLUtils.getDiscountValue(order.getGrossPrice(), discount);
                        if(currentDecrease < maxDecrease) {
                            showToast(R.string.decrease_too_high_order, 2);
                            return;
                        } else {
                            double maxIncrease = CalcHelper.getMaxGlobalPrice(order);
                            double currentIncrease = order.getGrossPrice() - PBLUtils.getDiscountValue(order.getGrossPrice(), discount);
                            if(currentIncrease > maxIncrease) {
                                showToast(R.string.increase_too_high_order, 2);
                                return;
                            }
                        }
                    }
                    // Only one global discount source is kept, so the loyalty card is dropped.
                    if(order.isLoyaltyCard()){
                        showToast(R.string.loyalty_card_removed_card_from_order, 0);
                        order.removeLoyaltyCard();
                    }

                    order.removeCustomDiscountIfPossible();
                                // The previously added list discount is removed before the new one
                                // is applied, so at most one list discount is active.
                                if(adapter.getAddedDiscountId() != null) {

                                    discountListener.onDiscountRemovedFromOrder(order, adapter.getAddedDiscountId());
                                }
                            try {
                                // If applying throws NegativeOrderValueException, a toast is
                                // shown. The removals above have already happened at that point.
                                discountListener.onDiscountAppliedToOrder(order, discount, user);
                                discountListener.onSetDiscount();
                                if (PBLDbUtils.isBeanPersisted("orders", order) && cashier != null) {
                                    PBLUtils.generateAuthorizationUserNotification(getApp(), cashier, user == null ? cashier : user,
                                            "discount", "Order",
                                            PBLStringUtils.generateAuthorizationInfoAboutDiscount(getApp(), order, null, discount, true));
                                }

                            } catch (NegativeOrderValueException e) {
                                showToast(R.string.bistro_error_order_value_discount, 2);
                            }
                        }
        // Redraws the rows so the added marker follows the order. The early returns above skip
        // this redraw.
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets the row and writes a zero percentage using the default locale, for example "0.0%" or
     * "0,0%".
     */
    public final void clearLoyaltyCardHighlight() {
        loyaltyCardLayout.setSelected(false);
        loyaltyCardPlusView.setChecked(false);
        loyaltyCardValue.setTextColor(ContextCompat.getColor(getContext(), R.color.textview_color));
        loyaltyCardValue.setText(String.format(Locale.getDefault(), "%.1f%%", 0d));
    }

    public final void highlightLoyaltyCard() {
        loyaltyCardLayout.setSelected(true);
        loyaltyCardPlusView.setChecked(true);
        loyaltyCardValue.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * Shows the order's active deposit discount and highlights the row when it is above zero.
     */
    public final void updateDepositView(){

        double depositValue = order.getActiveDepositDiscountValue();
        this.depositValue.setText(PBLStringUtils.getMoneyStringWithoutCurrency(depositValue));
        if(depositValue > 0) {
            highlightDeposit();
        } else {
            clearDepositHighlight();
        }
    }

    /**
     * Deactivates every active applied discount, then adds a global custom discount whose
     * calculation base is the target price, with amount set to targetPrice. If the custom Discount
     * lookup throws SQLException, the error is logged and the applied discount is still added with
     * a null discount.
     */
    public final void addCustomDiscount(double targetPrice, User user) {

        for (AppliedDiscount d : order.getActiveDiscounts()) {
            d.setActive(false);
        }

        Discount customDiscount = null;
        try {
            customDiscount = PBLDbUtils.getCustomDiscount();
        } catch (SQLException e) {
            Log.e(LOG_TAG, "error retrieving custom discount", e);
        }

        AppliedDiscount appliedDiscount = new AppliedDiscount();
        // A new random id each time, so every applied price change is a separate record.
        appliedDiscount.setId(UUID.randomUUID());
        appliedDiscount.setOrder(getOrder());
        appliedDiscount.setDiscountSource(AppliedDiscount.DiscountSource.global);
        appliedDiscount.setDiscount(customDiscount);
        appliedDiscount.setName(getApp().getString(R.string.discount_custom_name));
        appliedDiscount.setDiscountType(Discount.Type.custom);
        // Stores the authorizing user on the discount. The display name is added only when that
        // user is not null.
        appliedDiscount.setAuthorizedByUser(user);

        if(user != null) {
            appliedDiscount.setAuthorizedBy(user.getFullNameOrEmail());
        }
        appliedDiscount.setCalculationsBase(Discount.CalcBase.target);
        appliedDiscount.setAmount(targetPrice);

        order.addAppliedDiscount(appliedDiscount);
        // Sends the new discount through CFDEvent.showDiscount, then the listener and the activity
        // refresh the order.
        CFDEvent.showDiscount(order, getApp());

        discountListener.onSetDiscount();
        getBistroActivity().updateOrder(false);
    }

    /**
     * Fails fast with ClassCastException when the host activity does not implement
     * OnDiscountAppliedListener.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {

        super.onAttach(activity);

        if (activity instanceof OnDiscountAppliedListener){

            discountListener = (OnDiscountAppliedListener) activity;
        } else {

            throw new ClassCastException(activity.toString() +" must implement "+ this.getClass().getName() + ".OnDiscountAppliedListener to host " + this.getClass().getName());
        }
    }

    /**
     * On close it checks the order's maximum price, which may show a toast, and hides the
     * keyboard. The null check covers a dialog that is no longer attached to an activity.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if(getBistroActivity() != null) {
            PBLUtils.checkMaxPriceAndShowToast(order, getApp());
            getBistroActivity().hideKeyboard();
        }
    }

    /**
     * For a retained instance, clearing the dismiss message stops the dialog from being dismissed
     * when its view is torn down. The settings callback runs every time the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        if(settingsInterface != null){
            settingsInterface.refreshOrderDiscountSettings();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches an activity after the fragment has been detached from it.
        discountListener = null;
    }

    public void setSettingsInterface(RefreshOrderDiscountSettingsInterface settingsInterface) {
        this.settingsInterface = settingsInterface;
    }

    /**
     * Lets the creator refresh its own discount settings once the dialog's view goes away.
     */
    public interface RefreshOrderDiscountSettingsInterface{
        void refreshOrderDiscountSettings();
    }

    /**
     * Parses the entered target price, showing a toast when it is out of range.
     *
     * @return the rounded target price, or -1 if the input is invalid or out of range
     */
    public final double getTargetPrice() {
        // -1 is the invalid sentinel; callers only act on values that are zero or above.
        double price = -1d;
        // The comma is replaced so that "12,50" parses as 12.5. Empty or non-numeric text throws
        // NumberFormatException, which shows the invalid-value toast.
        String value = discountTargetPrice.getText().toString().trim().replace(",", ".");
        try {
            price = PBLUtils.round(Double.parseDouble(value));
        } catch (NumberFormatException e) {
            Log.e(LOG_TAG, "error parsing target price", e);
            showToast(R.string.discount_invalid_value, 2);
            return price;
        }
        if (price < 0) {
            showToast(R.string.discount_invalid_value, 2);
            return -1;
        }
        if (CalcHelper.checkIfAllOrderItemsAreClosedPrice(order)) {
            showToast(R.string.bistro_toast_all_items_closed_price, 2);
            return -1;
        } else {
                // Lower bound: with gross 100 and base open price 30, any target below 70 is
                // rejected.
                if (price < order.getGrossPrice()-CalcHelper.getBaseOpenPriceWithDeposit(order)) {
                    showToast(R.string.decrease_too_high_order, 2);
                    return -1;
                }
                // Upper bound taken from CalcHelper.getMaxGlobalPrice; a larger target shows the
                // increase-too-high toast.
                double max = CalcHelper.getMaxGlobalPrice(order);
                if(price > max) {
                    showToast(R.string.increase_too_high_order, 2);
                    return -1;
                }
        }
        return price;
    }

    /**
     * Get the activity attached to this dialog
     *
     * @return {@link BaseOrderActivity} attached to this dialog
     */
    @Override
    public BaseOrderActivity getBistroActivity() {
        // The cast throws ClassCastException if the host is not a BaseOrderActivity.
        return (BaseOrderActivity) super.getBistroActivity();
    }
}
