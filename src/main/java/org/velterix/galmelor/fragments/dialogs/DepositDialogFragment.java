package org.velterix.galmelor.fragments.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.PaymentSettingsAdapter;
import org.velterix.galmelor.enums.PaymentOption;

/**
 * Confirms taking the order as a client's deposit (payment screen). Ok marks the order; a deposit
 * counts only with a client, so with none yet the client selection opens next. The orientation
 * the payment screen locked for the dialog is unlocked when it closes. Reuses the error layout.
 */
public class DepositDialogFragment extends BistroDialogFragment {

    public PaymentSettingsAdapter adapter;

    public static DepositDialogFragment newInstance(PaymentSettingsAdapter adapter) {
        DepositDialogFragment dialog = new DepositDialogFragment();
        dialog.adapter = adapter;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getBistroActivity().isTm() ? R.layout.dialog_tm_error : R.layout.dialog_error, container, false);
        ((TextView) view.findViewById(R.id.title_label)).setText(R.string.client_deposit);
        ((TextView) view.findViewById(R.id.message_label)).setText(R.string.client_deposit_request);
        view.findViewById(R.id.retry_button).setVisibility(View.GONE);
        view.findViewById(R.id.ok_button).setOnClickListener(v -> addDeposit());
        view.findViewById(R.id.cancel_button).setOnClickListener(v -> dismissAllowingStateLoss());
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    public void addDeposit() {
        Order order = adapter.activity.getCurrentOrder();
        order.setAddedDeposit(true);
        dismissAllowingStateLoss();
        if (order.getOrderInvoice() != null || order.getOrderClient() != null) {
            adapter.setDeposit(true);
            adapter.notifyWithRefreshTypeList();
        } else {
            adapter.handleButton(PaymentOption.client);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        if (getActivity() != null) {
            PBLDisplayUtils.unlockOrientation(getActivity());
        }
        super.onDismiss(dialog);
    }
}
