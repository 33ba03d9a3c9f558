/*
 * Runs a loyalty card payment for the e-menu: a dialog with a 120 second countdown bar while
 * waiting for a card. The instance is retained across configuration changes. The cashier, listener
 * and running Timer therefore survive while onCreateView rebuilds the views and reattaches the
 * bar. payByLoyaltyCard charges cardAmount against the activity's current cart and hands this
 * fragment, which implements OnLoyaltyCardPointsChanged, to the task. A successful change notifies
 * the listener and closes the dialog; an error shows a toast and leaves it open. The cancel button
 * or the end of the countdown closes it without payment.
 */
package org.velterix.galmelor.fragments.dialogs.emenu;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.interfaces.OnLoyaltyCardPointsChanged;
import com.galmelor.poslib.sync.requests.card.LoyaltyCardChargeRequest;
import com.galmelor.poslib.tasks.LoyaltyCardChangePointsTask;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;

import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.fragments.dialogs.BistroErrorDialog;
import org.velterix.galmelor.interfaces.emenu.OnCartPayByLoyaltyCard;

/**
 * Loyalty card dialog fragment.
 * Displays a countdown until user takes the card.
 * Controller cancels countdown on card read.
 * User can also cancel dialog by pressing a button.
 */
public class EmenuLoyaltyCardDialogFragment extends BistroErrorDialog implements OnLoyaltyCardPointsChanged {

    /* Consts */

    public final int timeoutMillis = 120000;


    /**
     * The layout may lack the progress view, in which case this field stays null.
     */
    @Nullable
    @BindView(R.id.progress)
    ProgressBar bar;

    @Nullable
    @BindView(R.id.divider)
    View divider;

    @Nullable
    @BindView(R.id.divider2)
    View divider2;

    @Nullable
    @BindView(R.id.background)
    RelativeLayout layout;

    /**
     * Cashier for the charge request. It is set only through getInstance or setCashier, not from
     * the arguments, so it depends on the retained instance rather than the saved state.
     */
    public User cashier;
    /**
     * Amount to charge. It is read from "dialog_amount_card" in the arguments on first creation
     * and from the saved state afterwards.
     */
    public double cardAmount;

    /* Listeners */

    public OnCartPayByLoyaltyCard listener;

    /* Timers */

    public Timer timer;

    /**
     * Returns a new instance of {@link EmenuLoyaltyCardDialogFragment}.
     * @return new instance of {@link EmenuLoyaltyCardDialogFragment}
     */
    public static EmenuLoyaltyCardDialogFragment getInstance(User cashier, OnCartPayByLoyaltyCard listener) {
        // The listener and cashier go straight into fields rather than the arguments bundle. The
        // caller must still supply arguments holding "dialog_amount_card" before the view is
        // created.
        final EmenuLoyaltyCardDialogFragment instance = new EmenuLoyaltyCardDialogFragment();
        instance.setListener(listener);
        instance.setCashier(cashier);
        return instance;
    }


    /**
     * User decides to cancel payment by loyalty card.
     */
    public void cancelPayment() {
        // Stopping and dropping the timer first keeps it from reaching onFinish, and so
        // cancelPayment, again after the dialog has gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // dismiss is skipped when the fragment is not attached, for example when the countdown
        // ends after removal.
        if (isAdded()) {
            dismiss();
        }
    }

    /* Overrides */

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        if (PBLDisplayUtils.isPortrait(getApp())) {
            setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.PaymentStatusDialogStyle);
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_payment_terminal_status_emenu, container, false);
        ButterKnife.bind(this, view);
        // Back press and outside touches do not close the dialog. Only the cancel button, the
        // timeout or a successful charge closes it.
        setCancelable(false);
        if (getDialog().getWindow() == null) {
            return view;
        }
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // No saved state means first creation, so getArguments must not be null here.
        if (savedInstanceState == null) {
            cardAmount = getArguments().getDouble("dialog_amount_card");
        } else {
            cardAmount = savedInstanceState.getDouble("dialog_amount_card");
        }

        titleLabel.setText(R.string.payment_terminal_title);
        buttonCancel.setText(android.R.string.cancel);
        messageLabel.setText(R.string.payment_terminal_loyalty_card);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                cancelPayment();
            }
        });

        // Styling, the countdown and the background colors are applied only when the host activity
        // is present.
        EmenuActivity activity = (EmenuActivity) getBistroActivity();
        if (activity != null) {
            titleLabel.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.title));
            titleLabel.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));

            buttonCancel.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.button));
            buttonCancel.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.button));
            PBLEmenuDisplayUtils.changeBackground(buttonCancel, getBistroActivity());


            messageLabel.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.description));
            messageLabel.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));

            // Max 120 matches timeoutMillis / 1000 = 120 seconds, so each one-second tick moves
            // the bar down one step.
            bar.setMax(120);
            bar.setProgress(120);
            bar.setIndeterminate(false);
            bar.getProgressDrawable().setColorFilter(PBLEmenuDisplayUtils.getMainColor(activity), PorterDuff.Mode.SRC_ATOP);
            // Only a first creation starts a new countdown. After recreation, the retained Timer
            // keeps its remaining time and is pointed at the newly inflated bar, so the countdown
            // is not reset.
            if (savedInstanceState == null) {
                timer = new Timer(timeoutMillis, 1000);
                timer.setProgressBar(bar);
                timer.start();
            } else {
                if (timer != null) {
                    timer.setProgressBar(bar);
                }
            }

            layout.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(getBistroActivity()));
            divider.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
            divider2.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
        }
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        return view;


    }

    /**
     * The listener receives the card and request id, orientation is unlocked, the dialog is
     * dismissed and the countdown stopped. When the fragment is not attached, none of this
     * happens, including the listener call.
     */
    @Override
    public void onPointsChanged(LoyaltyCard loyaltyCard, UUID requestUUID) {
        if (isAdded()) {
            listener.onCartPaidByLoyaltyCard(loyaltyCard, requestUUID);
            PBLDisplayUtils.unlockOrientation(getBistroActivity());
            dismiss();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * The dialog stays open with its countdown running, so it remains until cancel or timeout.
     */
    @Override
    public void onPointsChangedError() {

        if (getBistroActivity() != null) {
            showToast(R.string.loyalty_card_change_points_error, 2);
            PBLDisplayUtils.unlockOrientation(getBistroActivity());
        }

    }

    /**
     * Known error codes each get a specific toast, and any other value, including null, falls
     * through to the generic message. Every branch unlocks orientation and leaves the dialog open.
     */
    @Override
    public void onPointsNotChanged(String error, double change) {
        if (getBistroActivity() != null) {
            if ("month_limit_exceeded".equals(error)) {
                showToast(R.string.client_card_month_limit_exceeded, 2);
                PBLDisplayUtils.unlockOrientation(getBistroActivity());
                return;
            }
            if ("day_limit_exceeded".equals(error)) {
                showToast(R.string.client_card_day_limit_exceeded, 2);
                PBLDisplayUtils.unlockOrientation(getBistroActivity());
                return;
            }
            if ("card_expired".equals(error)) {
                showToast(R.string.client_card_expired, 2);
                PBLDisplayUtils.unlockOrientation(getBistroActivity());
                return;
            }
            showToast(R.string.loyalty_card_remove_points_error_value, 2);
            PBLDisplayUtils.unlockOrientation(getBistroActivity());
        }
    }

    /**
     * Only the amount is saved; the timer and the other fields rely on the retained instance.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putDouble("dialog_amount_card", cardAmount);
        super.onSaveInstanceState(outState);

    }

    /**
     * Starts the charge for cardAmount. Any exception inside, such as a missing activity or cart,
     * is logged and swallowed. No callback then arrives, and the dialog stays open until cancel or
     * timeout.
     */
    public void payByLoyaltyCard(LoyaltyCard loyaltyCard) {

        try {
            EmenuActivity activity = (EmenuActivity) getBistroActivity();
            UUID cartUUID = activity.getCart().getId();
            // The request carries the current cart id, the cashier and the fixed "carts" value,
            // and the same cart id is given to the task.
            LoyaltyCardChargeRequest removePointsRequest = new LoyaltyCardChargeRequest(getApp(), loyaltyCard, cardAmount, null, cashier, cartUUID, "carts");
            LoyaltyCardChangePointsTask task = new LoyaltyCardChangePointsTask(this, getApp(), cartUUID);
            task.subscribe(removePointsRequest);
        } catch (Exception e) {
            Log.e(EmenuLoyaltyCardDialogFragment.class.getSimpleName(), e.toString(), e);

        }




    }

    /* Getters / setters */

    public void setCashier(User cashier) {
        this.cashier = cashier;
    }

    public void setListener(OnCartPayByLoyaltyCard listener) {
        this.listener = listener;
    }

    /* Timers */

    /**
     * Manages timeout before user takes the card.
     */
    public class Timer extends CountDownTimer {

        /* Progressbars */

        public ProgressBar progressBar;

        /**
         * Constructor with total time and ticks values in milliseconds.
         * @param millisInFuture total time in milliseconds
         * @param countDownInterval countdown tick in milliseconds
         */
        public Timer(final long millisInFuture, final long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Sets progressbar to display timeout on progress.
         * @param progressBar progressbar to set
         */
        public void setProgressBar(final ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        /* Overrides */

        @Override
        public void onTick(final long millisUntilFinished) {
            if (progressBar != null) {
                // Remaining seconds, counting down from the full bar. For example, at 90000 ms
                // remaining, 90000/1000 = 90.
                progressBar.setProgress((int)(millisUntilFinished/1000));
            }


        }

        /**
         * The cancellation only runs when a bar is attached, so a Timer whose bar was never set
         * ends without dismissing the dialog. The reference is cleared either way.
         */
        @Override
        public void onFinish() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                cancelPayment();
            }
            progressBar = null;
        }
    }
}
