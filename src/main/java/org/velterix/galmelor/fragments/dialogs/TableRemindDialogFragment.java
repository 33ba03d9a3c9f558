/*
 * Shows a prompt that lets the user pick a table or skip before an order is held or paid, using
 * one of two layouts depending on isTm. The action code read from the arguments steers both
 * buttons. Skipping marks the current order as reminded and calls the listener's pay or hold
 * callback directly. Selecting a table also marks the order, opens TablesPopupActivity with the
 * current order, and routes that activity's result to the hosting BaseOrderActivity. Closing uses
 * dismissAllowingStateLoss, so the dialog can close even after the host has saved its state.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.TablesPopupActivity;
import org.velterix.galmelor.interfaces.OnBackFromTableRemindDialogFragment;

public class TableRemindDialogFragment extends BistroDialogFragment implements Constants {

    /**
     * Receives the skip outcome. newInstance sets it, and skipButton calls it without a null check
     * whenever the action is 1 or 2.
     */
    public OnBackFromTableRemindDialogFragment listener;
    // 1 = hold, 2 = pay
    public int orderAction;

    public static TableRemindDialogFragment newInstance(OnBackFromTableRemindDialogFragment listener) {
        TableRemindDialogFragment tableRemindDialogFragment = new TableRemindDialogFragment();
        tableRemindDialogFragment.setListener(listener);
        return tableRemindDialogFragment;
    }

    /**
     * Result callback for the pay path opened in selectTableButton. It hands the returned data to
     * the host's pay handler when the host is a BaseOrderActivity, and closes the dialog either
     * way.
     */
    public final void onRemindPayResult(Intent data) {
        if (getActivity() instanceof BaseOrderActivity) {
            ((BaseOrderActivity) getActivity()).handleRemindTablesFromPay(data);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Cancelling the table picker only closes the dialog; neither the listener nor the host is
     * told.
     */
    public final void onRemindPayCanceled(Intent data) {
        dismissAllowingStateLoss();
    }

    /**
     * Same as onRemindPayResult, but it forwards the data to the host's hold handler.
     */
    public final void onRemindHoldResult(Intent data) {
        if (getActivity() instanceof BaseOrderActivity) {
            ((BaseOrderActivity) getActivity()).handleRemindTablesFromHold(data);
        }
        dismissAllowingStateLoss();
    }

    public final void onRemindHoldCanceled(Intent data) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        if (getBistroActivity().isTm()) {
            view = inflater.inflate(R.layout.dialog_table_remind_tm, container, false);
        } else {
            view = inflater.inflate(R.layout.dialog_table_remind, container, false);
        }
        ButterKnife.bind(this, view);
        // newInstance sets no arguments, so the caller must attach a Bundle holding
        // bundle_order_action before the view is created. A missing key yields 0, which takes the
        // hold branch in selectTableButton and neither branch in skipButton.
        orderAction = getArguments().getInt("bundle_order_action");
        setStyle(STYLE_NO_TITLE, 0);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message stops the dialog that is torn
        // down on a configuration change from dismissing the fragment that is kept.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @OnClick(R.id.button_select_table)
    public void selectTableButton() {
        // Does nothing unless the host is a BaseOrderActivity, the only type whose remind result
        // handlers the callbacks call.
        if (getBistroActivity() instanceof BaseOrderActivity) {
            getBistroActivity().getCurrentOrder().setTargetReminded(true);
            Bundle tablesPopupBundle = new Bundle();
            getBistroActivity().prepareCurrentOrderToPass(tablesPopupBundle);
            // Action 2 routes to the pay callbacks; every other value, 1 included, routes to the
            // hold callbacks.
            if (orderAction == 2) {
                getBistroActivity().openActivityForResult(null, TablesPopupActivity.class, tablesPopupBundle,
                        requestData -> TableRemindDialogFragment.this.onRemindPayResult(requestData),
                        requestData -> TableRemindDialogFragment.this.onRemindPayCanceled(requestData));
            } else {
                getBistroActivity().openActivityForResult(null, TablesPopupActivity.class, tablesPopupBundle,
                        requestData -> TableRemindDialogFragment.this.onRemindHoldResult(requestData),
                        requestData -> TableRemindDialogFragment.this.onRemindHoldCanceled(requestData));
            }
        }
    }

    public void setListener(OnBackFromTableRemindDialogFragment listener) {
        this.listener = listener;
    }

    @OnClick(R.id.button_skip)
    public void skipButton() {
        if (getBistroActivity() != null) {
            getBistroActivity().getCurrentOrder().setTargetReminded(true);
            // Only 1 and 2 reach the listener; any other value just marks the order and closes the
            // dialog.
            switch (orderAction) {
                case 2:
                    listener.onPayOrder();
                    break;
                case 1:
                    listener.onHoldOrder();
                    break;
            }
            dismissAllowingStateLoss();
        }
    }

}
