/*
 * Confirms closing paid orders, with two checkboxes that choose which options go with the close.
 * OK gathers the checked options into a set. When permission is required for "close_paid" on
 * "Order", all orders are shown, and no lock pattern is running under request code 19495, it marks
 * the pattern active and opens LockPatternActivity, confirming only after success. Otherwise it
 * confirms at once. The host activity receives the confirmation, and the active flag is reset on
 * success, on cancel while attached, and on detach.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.tasks.ClosePaidOrdersTask;

import java.util.HashSet;
import java.util.Set;

import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnClosePaidOrdersWarningDialogListener;

public class ClosePaidOrdersWarningDialog extends BistroDialogFragment implements Constants {

    /**
     * Checked means exceptQueueAndInProgress is added to the option set.
     */
    @BindView(R.id.orders_except_queue)
    CheckBox ordersExceptInQueue;

    @BindView(R.id.orders_with_delivery)
    CheckBox ordersWithDelivery;


    /**
     * Read from the arguments in onCreateView; getArguments() must not be null there, or the read
     * throws NullPointerException.
     */
    public boolean allOrdersShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getBistroActivity().isTm()) {
            setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
        } else {
            setStyle(STYLE_NO_TITLE, 0);
        }
    }

    @Override
    public void onDetach() {
        // Resetting on detach keeps an unfinished pattern request from leaving the flag set for
        // request code 19495.
        getBistroActivity().setLockPatternActive(false, 19495);
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        if(getBistroActivity().isTm()){
            view = inflater.inflate(R.layout.dialog_close_paid_warning_tm, container, false);
        }else{
            view = inflater.inflate(R.layout.dialog_close_paid_warning, container, false);
        }

        ButterKnife.bind(this, view);

        allOrdersShown = getArguments().getBoolean("bundle_all_orders_shown", false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @OnClick(R.id.ok_button)
    public void onConfirmClicked() {
        // An empty set, with neither box checked, is still passed on when the user confirms.
        Set<ClosePaidOrdersTask.ClosePaidOrdersOptions> set = new HashSet<>();
        if (ordersWithDelivery.isChecked()) {
            set.add(ClosePaidOrdersTask.ClosePaidOrdersOptions.withDelivery);
        }
        if (ordersExceptInQueue.isChecked()) {
            set.add(ClosePaidOrdersTask.ClosePaidOrdersOptions.exceptQueueAndInProgress);
        }
        // All three conditions must hold for the pattern to be asked. Example: with allOrdersShown
        // false, the set goes straight to the listener even when permission is required.
        if(shouldAskForPermission("close_paid", "Order")
                && allOrdersShown && !getBistroActivity().isLockPatternActive(19495)) {
            getBistroActivity().setLockPatternActive(true, 19495);
            openActivityForResult(LockPatternActivity.getOpeningIntent(
                    getBistroActivity(), getString(R.string.pattern_operation_close_paid_orders)
                    , null, "close_paid", "Order"),
                    LockPatternActivity.class,
                    intent -> onLockPatternConfirmed(set, intent),
                    this::onLockPatternCancelled);
        } else {
            getListener().onClosePaidOrdersConfirmed(set);
            dismiss();
        }
    }

    /**
     * Only resets the flag while attached; if detached, onDetach has already reset it.
     */
    private void onLockPatternCancelled(Intent intent) {
        if (isAdded()) {
            getBistroActivity().setLockPatternActive(false, 19495);
        }
    }

    /**
     * After detach, nothing is reported or dismissed, because the listener cast needs a host
     * activity; onDetach has already cleared the flag.
     */
    public final void onLockPatternConfirmed(Set<ClosePaidOrdersTask.ClosePaidOrdersOptions> set, Intent data) {
        if (isAdded()) {
            getBistroActivity().setLockPatternActive(false, 19495);
            getListener().onClosePaidOrdersConfirmed(set);
            dismiss();
        }
    }

    @OnClick(R.id.button_cancel)
    public void onCancelClicked() {
        dismiss();
    }

    /**
     * The host activity must implement OnClosePaidOrdersWarningDialogListener, or this cast throws
     * ClassCastException.
     */
    public final OnClosePaidOrdersWarningDialogListener getListener() {
        return (OnClosePaidOrdersWarningDialogListener) getActivity();
    }
}
