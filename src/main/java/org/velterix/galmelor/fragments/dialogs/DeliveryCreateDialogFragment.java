package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.Delivery;
import com.galmelor.poslib.db.beans.User;

import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnDeliveryCreateListener;

/**
 * A driver who starts a delivery while one of theirs is still on the way chooses: add the
 * selected orders to that delivery, or settle it and start a new one. In order mode (countdown
 * active) the dialog closes by itself, choosing nothing, after COUNTDOWN_SECONDS. Reuses the
 * error layout.
 */
public class DeliveryCreateDialogFragment extends BistroDialogFragment {

    public static final int COUNTDOWN_SECONDS = 30;

    public User cashier;
    public OnDeliveryCreateListener listener;
    public boolean countDownActive;
    public Delivery delivery;
    public CountDownTimer countDownTimer;

    public void setCashier(User cashier) {
        this.cashier = cashier;
    }

    public void setListener(OnDeliveryCreateListener listener) {
        this.listener = listener;
    }

    public void setCountDownActive(boolean countDownActive) {
        this.countDownActive = countDownActive;
    }

    public void setDelivery(Delivery delivery) {
        this.delivery = delivery;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getBistroActivity().isTm() ? R.layout.dialog_tm_error : R.layout.dialog_error, container, false);
        ((TextView) view.findViewById(R.id.title_label)).setText(R.string.delivery_settlement);
        ((TextView) view.findViewById(R.id.message_label)).setText(getString(R.string.delivery_create_message, cashier.getFullNameOrEmail()));

        Button buttonAdd = view.findViewById(R.id.ok_button);
        buttonAdd.setText(R.string.delivery_create_add);
        buttonAdd.setOnClickListener(v -> {
            close();
            listener.onAddToDelivery(delivery, cashier);
        });
        Button buttonSettle = view.findViewById(R.id.retry_button);
        buttonSettle.setVisibility(View.VISIBLE);
        buttonSettle.setText(R.string.delivery_create_settle_and_new);
        buttonSettle.setOnClickListener(v -> {
            close();
            listener.onSettleAndCreateNewDelivery(delivery, cashier);
        });
        final Button buttonCancel = view.findViewById(R.id.cancel_button);
        buttonCancel.setOnClickListener(v -> close());
        if (countDownActive) {
            countDownTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    buttonCancel.setText(getString(R.string.delivery_create_cancel_countdown, (int) (millisUntilFinished / 1000L)));
                }

                @Override
                public void onFinish() {
                    close();
                }
            }.start();
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    public void close() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }
}
