/*
 * Confirms taking over the current order as driver, with a summary line built from the order's
 * transaction id and the text resource for its progress status. Confirming passes the order and
 * the cashier to the listener and closes the dialog; cancelling only closes it. The listener and
 * the cashier are plain fields filled through their setters, so both must be set before the OK
 * button is tapped.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.utils.PBLStringUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnTakeoverAsDriverListener;

public class TakeoverOrderAsDriverDialogFragment extends BistroDialogFragment implements Constants, Contract.TerminalPermission {

    @BindView(R.id.takeover_order_summarize)
    TextView takeoverSummarize;

    public OnTakeoverAsDriverListener listener;
    public User cashier;

    @OnClick(R.id.cancel_button)
    public void onCancelClicked() {
        dismiss();
    }

    @OnClick(R.id.ok_button)
    public void onConfirmClicked() {
        // order comes from the base dialog. cashier is passed on as it stands, so it is null here
        // if setCashier was never called.
        listener.onTakeoverAsDriver(order, cashier);
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_takeover_order_as_driver, container, false);
        ButterKnife.bind(this, view);
        setStyle(STYLE_NO_TITLE, 0);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Format arguments in order: the transaction id first, then the status text resolved from
        // the progress status.
        takeoverSummarize.setText(String.format(getString(R.string.takeover_as_driver), order.getTransactionId(), getString(PBLStringUtils.getProgressStatusStringId(order.getProgressStatus()))));

        return view;
    }

    public void setCashier(User cashier) {
        this.cashier = cashier;
    }

    public void setListener(OnTakeoverAsDriverListener listener) {
        this.listener = listener;
    }

}
