/*
 * Shows a non-cancelable dialog while a card terminal handles a payment, refund or settlement, and
 * lets the operator skip or cancel it. The factories preset the listener, task, payment method and
 * optionally the cashier. onCreateView picks the layout, resolves the cashier, reads the card
 * amount and sets the title from argument keys. Skip may first ask for a lock pattern, then calls
 * completePayment, which records a skipped terminal transaction and reports success through
 * whichever listener interface matches. Cancel, or the two-minute timer that only eMenu mode
 * starts, reports failure instead. onInfo and processingPayment let the caller update the message
 * and the cancel button while the terminal works.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.PaymentTerminalTransaction;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.factories.elavon.ElavonStatusCommand;
import com.galmelor.poslib.enums.Module;
import com.galmelor.poslib.interfaces.OnTerminalInfo;
import com.galmelor.poslib.interfaces.OnTerminalPayment;
import com.galmelor.poslib.interfaces.OnTerminalRefund;
import com.galmelor.poslib.interfaces.OnTerminalSettlement;
import com.galmelor.poslib.interfaces.PaymentTaskInterface;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;

/**
 * titleLabel, messageLabel, buttonOk and buttonCancel are inherited; this class adds only the
 * progress bar, background, dividers and the payment logic.
 */
public class PaymentTerminalStatusDialogFragment extends BistroErrorDialog {

    /**
     * Which interface this object implements decides the callbacks in cancelPayment and
     * completePayment. Payment is tested first, then settlement, then refund, so a listener that
     * implements several is handled as a payment.
     */
    public OnTerminalInfo listener;
    public PaymentTaskInterface task;

    /**
     * 120000 ms is two minutes; the eMenu progress bar gets a maximum of 120000 / 1000 = 120
     * steps.
     */
    public final int timeoutMillis = 120000;
    /**
     * Recomputed on every onCreateView; true only for the eMenu module inside an EmenuActivity.
     */
    public boolean isEmenu = false;
    public User cashier;
    public PaymentMethod paymentMethod;
    /**
     * Comes from the arguments or the saved state, never from the task. It is the amount reported
     * on skip and stored in the skipped transaction.
     */
    public double cardAmount;

    @BindView(R.id.progress)
    @Nullable
    ProgressBar bar;

    @BindView(R.id.divider)
    @Nullable
    View divider;

    @BindView(R.id.divider2)
    @Nullable
    View divider2;

    @BindView(R.id.background)
    @Nullable
    RelativeLayout layout;
    /**
     * Created only in eMenu mode. Because the instance is retained, the same timer survives
     * recreation and is handed the new progress bar.
     */
    public Timer timer;

    /**
     * Leaves the cashier unset so onCreateView resolves it. setListener runs before setTask here,
     * so the listener is not forwarded to the task at this point.
     */
    public static PaymentTerminalStatusDialogFragment getInstance(
            final OnTerminalInfo listener,
            final PaymentTaskInterface task,
            final PaymentMethod paymentMethod) {
        PaymentTerminalStatusDialogFragment dialog = new PaymentTerminalStatusDialogFragment();
        dialog.setListener(listener);
        dialog.setTask(task);
        dialog.setPaymentMethod(paymentMethod);
        return dialog;
    }

    /**
     * The preset cashier is still replaced when the host is a SettingsActivity.
     */
    public static PaymentTerminalStatusDialogFragment getInstance(
            final OnTerminalInfo listener,
            final PaymentTaskInterface task,
            final User cashier,
            final PaymentMethod paymentMethod) {
        PaymentTerminalStatusDialogFragment dialog = new PaymentTerminalStatusDialogFragment();
        dialog.setListener(listener);
        dialog.setTask(task);
        dialog.setCashier(cashier);
        dialog.setPaymentMethod(paymentMethod);
        return dialog;
    }

    /**
     * Stops the timer first so it cannot call back here a second time. When the fragment is not
     * attached, nothing is reported and the dialog is not dismissed.
     */
    public void cancelPayment() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (isAdded()) {
            if (listener instanceof OnTerminalPayment) {
                // Each failure callback fires only when task.isSubscribe() is true. It gets an
                // empty PaymentTerminalInfo and null where terminal details would go.
                if (task.isSubscribe()) {
                    ((OnTerminalPayment) listener).onTerminalPaymentFailure(
                            task.getAmount(),
                            new PaymentTerminalInfo(),
                            null,
                            paymentMethod);
                }
            } else {
                if (listener instanceof OnTerminalSettlement) {
                    if (task.isSubscribe()) {
                        ((OnTerminalSettlement) listener).onTerminalSettlementFailure();
                    }
                } else {
                    if (listener instanceof OnTerminalRefund) {
                        if (task.isSubscribe()) {
                            ((OnTerminalRefund) listener).onTerminalRefundFailure(
                                    task.getAmount(),
                                    new PaymentTerminalInfo(),
                                    null);
                        }
                    }
                }
            }
            // Dismissing with state loss allowed lets a timer firing after onSaveInstanceState
            // still close the dialog.
            dismissAllowingStateLoss();
        }
    }

    public PaymentTaskInterface getTask() {
        return task;
    }

    /**
     * The listener is forwarded only if a task is already set. Calling setListener after setTask
     * keeps the two in step.
     */
    public void setListener(final OnTerminalInfo listener) {
        this.listener = listener;
        if (task != null) {
            task.setListener(listener);
        }
    }

    public void setTask(final PaymentTaskInterface task) {
        this.task = task;
    }

    public void setCashier(User cashier) {
        this.cashier = cashier;
    }

    public void setPaymentMethod(final PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its listener, task, cashier and timer, across configuration
        // changes.
        setRetainInstance(true);
        // Portrait uses DialogStyle and landscape uses PaymentStatusDialogStyle.
        if (PBLDisplayUtils.isPortrait(getApp())) {
            setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.PaymentStatusDialogStyle);
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        isEmenu =
                Preferences.getPreferences().getModule() == Module.emenu.getIndex() &&
                        getBistroActivity() instanceof EmenuActivity;
        View v;

        if (isEmenu) {
            v = inflater.inflate(R.layout.dialog_payment_terminal_status_emenu, container, false);
        } else {
            // Tm hosts get their own layout; every other non-eMenu host gets the default one.
            v = inflater.inflate(getBistroActivity().isTm() ? R.layout.dialog_payment_terminal_status_tm: R.layout.dialog_payment_terminal_status,container,
                    false);
        }
        ButterKnife.bind(this, v);
        // Back and outside taps cannot close the dialog, so it ends only through skip, cancel,
        // timeout or the caller.
        setCancelable(false);
        getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A SettingsActivity's cashier overrides any cashier passed to the factory.
        if (getBistroActivity() instanceof SettingsActivity) {
            cashier = ((SettingsActivity) getBistroActivity()).getCashier();
        }
        // Fallback order: factory cashier, then the eMenu user, then the current cashier.
        if (cashier == null) {
            if (isEmenu) {
                EmenuActivity bistroActivity = (EmenuActivity) getBistroActivity();
                if (bistroActivity != null) {
                    cashier = bistroActivity.getEmenuUser();
                }
            }
            if (cashier == null) {
                cashier = getCurrentCashier();
                if (cashier == null) {
                    // With no cashier at all, the view is returned before any labels or buttons
                    // are set up.
                    dismissAllowingStateLoss();
                    return v;
                }
            }
        }
        // Requires an arguments bundle. On recreation the saved amount wins over the original
        // argument.
        if (savedInstanceState == null) {
            cardAmount = getArguments().getDouble("dialog_amount_card");
        } else {
            cardAmount = savedInstanceState.getDouble("dialog_amount_card");
        }

        // Default title is payment. A "bundle_report" key makes it device connecting whatever else
        // is set. Otherwise "dialog_refund" true gives refund and false gives settlement.
        titleLabel.setText(R.string.payment_terminal_title);
        if (getArguments().containsKey("bundle_report")) {
            titleLabel.setText(R.string.device_connecting);
        } else if (getArguments().containsKey("dialog_refund")) {
            if (getArguments().getBoolean("dialog_refund")) {
                titleLabel.setText(R.string.payment_terminal_refund_title);
            } else {
                titleLabel.setText(R.string.payment_terminal_settlement_title);
            }
        }
        // eMenu shows the bare status text; other layouts wrap it in the payment_terminal_message
        // format. Both start from the UNKNOWN status.
        messageLabel.setText(
                isEmenu
                        ? ElavonStatusCommand.ElavonStatus.UNKNOWN.getString(v.getContext())
                        : getString(R.string.payment_terminal_message,
                        ElavonStatusCommand.ElavonStatus.UNKNOWN.getString(v.getContext()))
        );
        // A saved message replaces the UNKNOWN placeholder so the last terminal status survives
        // rotation.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("dialog_message_label")) {
                messageLabel.setText(savedInstanceState.getString("dialog_message_label"));
            }
        }
        buttonOk.setText(R.string.payment_terminal_skip);
        buttonCancel.setText(android.R.string.cancel);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Skips at once when no permission is needed for the "skip_card_payment" action;
                // otherwise a lock pattern must be entered first.
                if (!shouldAskForPermission(
                        "skip_card_payment",
                        "PaymentTerminalTransaction")
                ) {
                    PaymentTerminalStatusDialogFragment.skip(PaymentTerminalStatusDialogFragment.this);

                } else {
                    Intent intent = LockPatternActivity.getOpeningIntent(
                            getBistroActivity(),
                            getString(R.string.pattern_operation_skip_card_payment),
                            null,
                            "skip_card_payment",
                            "PaymentTerminalTransaction"
                    );
                    openActivityForResult(
                            intent,
                            LockPatternActivity.class,
                            this::onLockPatternResult
                    );
                }
            }

            // The returned intent is ignored; reaching this callback is enough to skip.
            private void onLockPatternResult(final Intent data) {
                skip(PaymentTerminalStatusDialogFragment.this);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                cancelPayment();
            }
        });
        // The timer and the eMenu styling run only when an activity is attached. The fullscreen
        // flag below is set in eMenu mode either way.
        if (isEmenu) {
            BistroActivity activity = getBistroActivity();
            if (activity != null) {
                titleLabel.setTypeface(
                        PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.title)
                );
                titleLabel.setTextColor(
                        PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title)
                );
                buttonCancel.setTypeface(
                        PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.button)
                );
                buttonCancel.setTextColor(
                        PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.button)
                );
                PBLEmenuDisplayUtils.changeBackground(buttonCancel, getBistroActivity());
                messageLabel.setTypeface(
                        PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.description)
                );
                messageLabel.setTextColor(
                        PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description)
                );
                // Bar starts full at 120 and the Timer counts it down once per second.
                bar.setMax(timeoutMillis / 1000);
                bar.setProgress(timeoutMillis / 1000);
                bar.setIndeterminate(false);
                bar.getProgressDrawable().setColorFilter(
                        PBLEmenuDisplayUtils.getMainColor(activity),
                        PorterDuff.Mode.SRC_ATOP
                );
                // A fresh dialog starts a new timer. A restored one keeps the retained timer and
                // only points it at the new bar.
                if (savedInstanceState == null) {
                    timer = new Timer(timeoutMillis, 1000);
                    timer.setProgressBar(bar);
                    timer.start();
                } else {
                    if (timer != null) {
                        timer.setProgressBar(bar);
                    }
                }
                // The background layout is optional. When it is present, both dividers are
                // expected to be present too.
                if (layout != null) {
                    layout.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(getBistroActivity()));
                    divider.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
                    divider2.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
                }
            }
            getDialog().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }
        return v;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saves the amount and any non-empty message so onCreateView can restore them.
        outState.putDouble("dialog_amount_card", cardAmount);
        if (!TextUtils.isEmpty(messageLabel.getText())) {
            outState.putString("dialog_message_label", messageLabel.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Ignored when the fragment is detached, so late terminal updates after dismissal do nothing.
     */
    public void onInfo(final String message) {
        if (isAdded()) {
            messageLabel.setText(isEmenu ? message : getString(R.string.payment_terminal_message, message));
        }
    }

    /**
     * Static entry point used by the skip button and by the lock-pattern callback; both end in
     * completePayment.
     */
    public static void skip(final PaymentTerminalStatusDialogFragment fragment) {
        fragment.completePayment();
    }

    /**
     * The recorded transaction is marked skipped. It is a refund when the listener is a refund
     * listener and a sale otherwise, and the tip is rounded first.
     */
    public final void completePayment() {
        PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo();
        paymentTerminalInfo.setTransactionStatus(TerminalStatus.skipped.name());
        // A settlement moves no money, so its skip records no transaction.
        if (!(listener instanceof OnTerminalSettlement)) {
            PaymentTerminalTransaction.generatePaymentTerminalInfo(
                    app,
                    paymentTerminalInfo,
                    task.getOrder(),
                    cashier,
                    PBLDeviceUtils.getPaymentTerminal(app.getTerminalShortId()),
                    listener instanceof OnTerminalRefund ? PaymentTerminalTransaction.TransactionType.refund : PaymentTerminalTransaction.TransactionType.sale,
                    cardAmount,
                    PBLUtils.round(task.getTip())
            );
        }
        // The success callback receives cardAmount and a new empty PaymentTerminalInfo, not the
        // skipped one built above. The timer stops before dismissing.
        if (listener instanceof OnTerminalPayment) {
            ((OnTerminalPayment) listener).onTerminalPaymentSuccess(cardAmount, new PaymentTerminalInfo(), paymentMethod);
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // Uses dismiss(), so it expects to run while the host state is not yet saved. A
            // listener matching none of the three interfaces leaves the dialog open.
            dismiss();
        } else {
            if (listener instanceof OnTerminalSettlement) {
                ((OnTerminalSettlement) listener).onTerminalSettlementSuccess();
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                dismiss();
            } else if (listener instanceof OnTerminalRefund) {
                ((OnTerminalRefund) listener).onTerminalRefundSuccess(cardAmount, new PaymentTerminalInfo(), false);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                dismiss();
            }
        }
    }

    /**
     * Disables cancel while the terminal reports it is processing, and enables it again when
     * processing is false.
     */
    public void processingPayment(boolean processing) {
        if (isAdded()) {
            buttonCancel.setEnabled(!processing);
        }
    }

    // Counts the progress bar down and cancels the payment when time runs out.
    public class Timer extends CountDownTimer {

        /**
         * Null until set, and cleared after finishing. Ticks and finish do nothing while it is
         * null.
         */
        public ProgressBar bar;

        public Timer(final long millisInFuture, final long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void setProgressBar(final ProgressBar bar) {
            this.bar = bar;
        }

        @Override
        public void onFinish() {
            // The payment is cancelled only if a bar was attached, so a timer without a bar
            // expires silently.
            if (bar != null) {
                bar.setVisibility(View.GONE);
                cancelPayment();
            }
            bar = null;
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            if (bar != null) {
                // Shows whole seconds left, e.g. 45500 ms left gives 45.
                bar.setProgress((int) (millisUntilFinished / 1000));
            }
        }
    }
}
