/*
 * Shows a non-cancelable payment status dialog that keeps the transfer registration result and
 * transaction params passed in. Retry dismisses it and hands those same objects back to the
 * OnBlikPaymentTask, while Cancel may first require a lock pattern for skipping a card payment.
 * The title label and both buttons come from BistroErrorDialog and are set up in onCreateView.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.interfaces.OnBlikPaymentTask;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.utils.PBDisplayUtils;

import pl.welrilin.p24lib.transfer.direct.TransactionParams;
import pl.welrilin.p24lib.transfer.register.TrnRegisterResult;

public class PaymentBlikStatusDialogFragment extends BistroErrorDialog {
    public TrnRegisterResult trnRegisterResult;
    public TransactionParams transactionParams;
    public OnBlikPaymentTask blikPaymentTask;

    /**
     * Stores the task, registration result and params in fields; Retry reuses them unchanged.
     */
    public static PaymentBlikStatusDialogFragment getInstance(OnBlikPaymentTask blikPaymentTask,TrnRegisterResult trnRegisterResult,
            TransactionParams transactionParams) {
        PaymentBlikStatusDialogFragment fragment = new PaymentBlikStatusDialogFragment();
        fragment.setTransactionParams(transactionParams);
        fragment.setTrnRegisterResult(trnRegisterResult);
        fragment.setOnBlikPayment(blikPaymentTask);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the stored fields across configuration changes.
        setRetainInstance(true);
        // Portrait uses DialogStyle and all other orientations use PaymentStatusDialogStyle.
        if(PBLDisplayUtils.isPortrait(getApp())){
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
        }else {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PaymentStatusDialogStyle);
        }
    }

    @NonNull @Override public View onCreateView(@NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(getBistroActivity().isTm() ?
                R.layout.dialog_payment_blik_status_tm : R.layout.dialog_payment_blik_status, container, false);
        ButterKnife.bind(this, contentView);
        // Back and outside touches cannot close the dialog, so it can only leave through Cancel or
        // Retry.
        setCancelable(false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Orientation is locked while this status is shown.
        PBDisplayUtils.lockOrientation(getBistroActivity());

        // The title is the same one the terminal status uses.
        titleLabel.setText(R.string.payment_terminal_title);
        buttonCancel.setOnClickListener(this::onCancelClicked);
        buttonRetry.setOnClickListener(this::onRetryClicked);

        return contentView;
    }

    private void onCancelClicked(View view) {
        // Permission is checked for the "skip_card_payment" operation on
        // "PaymentTerminalTransaction". When it is required, the lock pattern screen opens and the
        // dialog closes only once a result comes back.
        if (shouldAskForPermission("skip_card_payment",
                                   "PaymentTerminalTransaction")) {
            openActivityForResult(LockPatternActivity.getOpeningIntent(getBistroActivity(),
                                                                       getString(R.string.pattern_operation_skip_card_payment),
                                                                       null,
                                                                       "skip_card_payment",
                                                                       "PaymentTerminalTransaction"),
                                  LockPatternActivity.class,
                                  this::onLockPatternResult);
        } else {
            // No permission needed, so the dialog closes at once.
            dismissAllowingStateLoss();
        }
    }

    private void onLockPatternResult(Intent data) {
        // Any returned result closes the dialog; the data is not inspected.
        dismissAllowingStateLoss();
    }

    private void onRetryClicked(View view) {
        // The dialog is dismissed before the requests restart, and the task receives the same
        // stored result and params.
        dismissAllowingStateLoss();
        blikPaymentTask.doRequests(trnRegisterResult,transactionParams);
    }

    public void setOnBlikPayment(OnBlikPaymentTask blikPaymentTask) {
        this.blikPaymentTask = blikPaymentTask;
    }

    public void setTransactionParams(TransactionParams transactionParams) {
        this.transactionParams = transactionParams;
    }

    public void setTrnRegisterResult(TrnRegisterResult trnRegisterResult) {
        this.trnRegisterResult = trnRegisterResult;
    }
}
