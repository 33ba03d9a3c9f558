/*
 * Sets when the kitchen should have the current order ready. The user can tap a preset countdown
 * or fixed-time button, which adds a minute offset to now, or pick an exact date and time. Every
 * path writes predictedAt, the prediction type, kitchenLastStoppedAt and predictedDuration in
 * seconds onto the same order object. It then notifies in this order of preference: an external
 * timeListener if one was set, otherwise the OpenOrdersDetailsActivity refresh, otherwise
 * orderActivity.updateOrder(false). The fragment is also the picker's OnPickTimeListener, so
 * picked times come back through onTimeSet.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.enums.PredictionType;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersDetailsActivity;
import org.velterix.galmelor.fragments.dialogs.tm.TMPickTimeDialog;
import org.velterix.galmelor.utils.PBOrderUtils;

public class ChooseKitchenTimeDialogFragment extends BistroDialogFragment implements Constants, PickTimeDialogFragment.OnPickTimeListener {

    /**
     * Set by casting the host in onAttach, so a host that is not a BaseOrderActivity throws
     * ClassCastException; it is nulled in onDetach.
     */
    public BaseOrderActivity orderActivity;
    /**
     * When set, this listener takes priority over the activity-specific refresh paths.
     */
    public PickTimeDialogFragment.OnPickTimeListener timeListener;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.orderActivity = (BaseOrderActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        // getDialog() is assumed non-null here, so the fragment must be shown as a dialog;
        // requestFeature has to run before the dialog's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(orderActivity.isTm() ? R.layout.dialog_choose_kitchen_time_tm : R.layout.dialog_choose_kitchen_time, container, false);
        // Every handler below changes this same order instance, taken from the activity when the
        // view is created.
        order = orderActivity.getCurrentOrder();
        // Each preset button's tag must be a String holding whole minutes, because the handlers
        // parse it; a missing or non-numeric tag throws.
        OnClickListener countdownListener = this::onCountdownSelected;
        OnClickListener fixedListener = this::onFixedTimeSelected;
        view.findViewById(R.id.schedule_max_15).setOnClickListener(countdownListener);
        view.findViewById(R.id.schedule_max_30).setOnClickListener(countdownListener);
        view.findViewById(R.id.schedule_max_45).setOnClickListener(countdownListener);
        view.findViewById(R.id.schedule_max_60).setOnClickListener(countdownListener);
        view.findViewById(R.id.schedule_max_75).setOnClickListener(countdownListener);
        view.findViewById(R.id.schedule_max_90).setOnClickListener(countdownListener);
        view.findViewById(R.id.schedule_max_120).setOnClickListener(countdownListener);
        view.findViewById(R.id.schedule_strict_15).setOnClickListener(fixedListener);
        view.findViewById(R.id.schedule_strict_30).setOnClickListener(fixedListener);
        view.findViewById(R.id.schedule_strict_45).setOnClickListener(fixedListener);
        view.findViewById(R.id.schedule_strict_60).setOnClickListener(fixedListener);
        view.findViewById(R.id.schedule_strict_75).setOnClickListener(fixedListener);
        view.findViewById(R.id.schedule_strict_90).setOnClickListener(fixedListener);
        view.findViewById(R.id.schedule_strict_120).setOnClickListener(fixedListener);
        ((TextView) view.findViewById(R.id.schedule_strict_time)).setText(
                PBLStringUtils.getDateTimeString(order.getPredictedAt() != null ? order.getPredictedAt() : PBLDateUtils.getDate()));
        // The edit button opens a date-time picker whose result returns through onTimeSet.
        view.findViewById(R.id.schedule_strict_time_edit).setOnClickListener(editClickListener);
        setStyle(STYLE_NO_TITLE, 0);
        return view;
    }

    @Override
    public void onDetach() {
        orderActivity = null;
        super.onDetach();
    }

    public OnClickListener editClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // TM screens and ClientsPopupActivity use TMPickTimeDialog, with this fragment as its
            // listener. Other screens show a PickTimeDialogFragment through orderActivity and pass
            // the current predictedAt, which may be null, under "date".
            if (getBistroActivity().isTm() || getBistroActivity() instanceof ClientsPopupActivity) {
                new TMPickTimeDialog(order.getPredictedAt(), TMPickTimeDialog.TMDatePickerType.date_time, getBistroActivity(),
                        ChooseKitchenTimeDialogFragment.this).show();
            } else {
                PickTimeDialogFragment pickTimeDialogFragment = new PickTimeDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("date", order.getPredictedAt());
                pickTimeDialogFragment.setListener(ChooseKitchenTimeDialogFragment.this);
                orderActivity.showDialogFragment(pickTimeDialogFragment, bundle);
            }
        }
    };

    /**
     * Countdown keeps the current seconds. Example: a tag of "30" tapped at 14:07:42 gives
     * predictedAt 14:37:42 and predictedDuration 1800.
     */
    private void onCountdownSelected(View view) {
        // The dialog is dismissed before the order is updated, so the updates below run while it
        // is closing.
        dismiss();
        int durationInMinutes = Integer.valueOf((String) view.getTag());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, durationInMinutes);
        order.setPredictedAt(c.getTime());
        order.setPredictionType(PredictionType.countdown);
        order.setKitchenLastStoppedAt(order.getPredictedAt());
        order.setPredictedDuration((long) (60 * durationInMinutes));
        // With a timeListener, orderActivity.updateOrder is also called and assumes the fragment
        // is still attached.
        if (timeListener != null) {
            timeListener.onTimeSet(c.getTime(), 0);
            orderActivity.updateOrder(false);
        } else if (orderActivity instanceof OpenOrdersDetailsActivity) {
            ((OpenOrdersDetailsActivity) orderActivity).refreshPredictedAt();
            PBOrderUtils.updatePredictedAt(order, hostActivity);
        } else if (Objects.nonNull(orderActivity)) {
            orderActivity.updateOrder(false);
        }
    }

    /**
     * Fixed time drops seconds and milliseconds. Example: a tag of "30" tapped at 14:07:42.500
     * gives 14:37:00.000, while predictedDuration is still 1800 seconds.
     */
    private void onFixedTimeSelected(View view) {
        dismiss();
        int durationInMinutes = Integer.valueOf((String) view.getTag());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, durationInMinutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        order.setPredictedAt(c.getTime());
        order.setPredictionType(PredictionType.fixed);
        order.setKitchenLastStoppedAt(order.getPredictedAt());
        order.setPredictedDuration((long) (60 * durationInMinutes));
        if (timeListener != null) {
            timeListener.onTimeSet(c.getTime(), 0);
            orderActivity.updateOrder(false);
        } else if (orderActivity instanceof OpenOrdersDetailsActivity) {
            ((OpenOrdersDetailsActivity) orderActivity).refreshPredictedAt();
            PBOrderUtils.updatePredictedAt(order, hostActivity);
        } else if (Objects.nonNull(orderActivity)) {
            orderActivity.updateOrder(false);
        }
    }

    @Override
    public void onTimeSet(Date fixedTime, int minutesFrom) {
        // A null time is ignored and the dialog stays open.
        if (fixedTime != null) {
            order.setPredictedAt(fixedTime);
            order.setPredictionType(PredictionType.fixed);
            order.setKitchenLastStoppedAt(order.getPredictedAt());
            // toMinutes truncates toward zero. A time 30 s in the past gives 0, so the duration is
            // set to 0. A time 2 minutes in the past gives -2, so the previous duration is kept.
            long differenceInMinutes = TimeUnit.MILLISECONDS.toMinutes(fixedTime.getTime() - PBLDateUtils.getDate().getTime());
            if (differenceInMinutes > -1) {
                order.setPredictedDuration(60 * differenceInMinutes);
            }
            if (timeListener != null) {
                timeListener.onTimeSet(fixedTime, 0);
                orderActivity.updateOrder(false);
            } else if (orderActivity instanceof OpenOrdersDetailsActivity) {
                ((OpenOrdersDetailsActivity) orderActivity).refreshPredictedAt();
                PBOrderUtils.updatePredictedAt(order, hostActivity);
            } else if (Objects.nonNull(orderActivity)) {
                orderActivity.updateOrder(false);
            }
            // Unlike the preset handlers, this path dismisses after notifying, and it tolerates
            // state that has already been saved.
            dismissAllowingStateLoss();
        }
    }

    /**
     * Must be called before the dialog is shown for the listener path to be used.
     */
    public void setListener(PickTimeDialogFragment.OnPickTimeListener listener) {
        this.timeListener = listener;
    }
}
