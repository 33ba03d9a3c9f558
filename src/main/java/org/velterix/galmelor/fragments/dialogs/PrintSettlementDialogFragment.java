/*
 * Shows a non-cancellable settlement dialog built from the error layout and relabelled: the title
 * becomes the settlement title, the message is blanked, ok_button becomes Close and retry_button
 * becomes Print. Print and Close each dismiss the dialog and then call confirmSettlement on the
 * listener, with true for Print and false for Close. Cancel only dismisses.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;

import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnSettlementConfirmation;

public class PrintSettlementDialogFragment extends BistroDialogFragment implements Constants {

    /**
     * retry_button from the error layout serves as the print button.
     */
    @BindView(R.id.retry_button)
    protected Button buttonPrint;
    @BindView(R.id.ok_button)
    protected Button buttonClose;
    @BindView(R.id.cancel_button)
    protected Button buttonCancel;
    @BindView(R.id.title_label)
    protected TextView titleLabel;
    @BindView(R.id.message_label)
    protected TextView messageLabel;

    public OnSettlementConfirmation confirmation;

    /**
     * newInstance creates the dialog with its listener already in place.
     */
    public static PrintSettlementDialogFragment newInstance(OnSettlementConfirmation confirmation) {
        PrintSettlementDialogFragment dialogFragment = new PrintSettlementDialogFragment();
        dialogFragment.setListener(confirmation);
        return dialogFragment;
    }

    @OnClick(R.id.cancel_button)
    public void close() {
        // Cancel closes without calling confirmSettlement.
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.ok_button)
    public void closeReport() {
        // confirmation is set through newInstance or setListener; it is null after the system recreates the dialog.
        dismissAllowingStateLoss();
        if (confirmation != null) {
            confirmation.confirmSettlement(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(getBistroActivity().isTm() ? R.layout.dialog_tm_error : R.layout.dialog_error, container, false);
        ButterKnife.bind(this, view);

        titleLabel.setText(R.string.terminal_dialog_settlement_title);
        messageLabel.setText("");

        buttonClose.setText(R.string.terminal_settlement_close);
        buttonPrint.setText(R.string.settings_printer_status);
        buttonPrint.setVisibility(View.VISIBLE);

        // Back and outside touches cannot close the dialog, so one of the three buttons must be
        // used.
        setCancelable(false);
        setStyle(STYLE_NO_TITLE, 0);
        // getDialog() is used unchecked here, so this fragment must be shown as a dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }

    @OnClick(R.id.retry_button)
    public void printReport() {
        // The dialog is dismissed before the callback, so confirmSettlement runs while it is
        // already closing.
        dismissAllowingStateLoss();
        if (confirmation != null) {
            confirmation.confirmSettlement(true);
        }
    }

    public void setListener(OnSettlementConfirmation confirmation) {
        this.confirmation = confirmation;
    }
}
