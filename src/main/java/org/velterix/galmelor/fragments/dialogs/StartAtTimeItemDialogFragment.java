/*
 * Dialog for choosing when an order item starts: either now, truncated to the minute, or at a time
 * picked in PickItemTimeDialogFragment, which calls back through onTimeSet. The item comes from
 * the hosting AbstractOrderItemPopupActivity. Both paths store the start time on the item, notify
 * the OnStartTimeListener, ask the activity to update the order, signal a change if the activity
 * implements ItemDetailsInterface, and dismiss.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.interfaces.ItemDetailsInterface;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Calendar;
import java.util.Date;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.AbstractOrderItemPopupActivity;
import org.velterix.galmelor.interfaces.OnPickItemTime;
import org.velterix.galmelor.interfaces.OnStartTimeListener;

public class StartAtTimeItemDialogFragment extends BistroDialogFragment implements Constants, OnPickItemTime {

    @BindView(R.id.start_now) Button startNow;
    @BindView(R.id.schedule_start_at) Button scheduleStartAt;

    public AbstractOrderItemPopupActivity activity;
    public OnStartTimeListener listener;
    public OrderItem orderItem;





    /**
     * Only the listener is set here; the activity and the item are taken from the host in onAttach
     * and onCreateView.
     */
    public static StartAtTimeItemDialogFragment getInstance(OnStartTimeListener listener) {

        StartAtTimeItemDialogFragment fragment = new StartAtTimeItemDialogFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Activity act) {

        super.onAttach(act);
        // Throws ClassCastException for any other host type.
        this.activity = (AbstractOrderItemPopupActivity) act;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setRetainInstance(true);

        // getDialog() must be non-null here, so this fragment has to be shown as a dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View v;

        if (activity.isTm()) {
            v = inflater.inflate(R.layout.dialog_start_at_time_item_tm, container, false);
        } else {
            v = inflater.inflate(R.layout.dialog_start_at_time_item, container, false);
        }

        // The item is read only here, so onTimeSet and startNow must not run before the view is
        // created.
        orderItem = activity.getOrderItem();

        ButterKnife.bind(this, v);

        // The button shows the item's current start time, or the present time when none is set.
        Date date = orderItem.getStartedAt() != null ? orderItem.getStartedAt() : PBLDateUtils.getDate();
        scheduleStartAt.setText(PBLStringUtils.getDateTimeString(date));

        int style = STYLE_NO_TITLE;
        int theme = 0;
        setStyle(style, theme);

        return v;
    }

    @Override
    public void onDetach() {

        activity = null;
        super.onDetach();
    }

    @Override
    public void onTimeSet(Date date) {

        orderItem.setStartedAt(date);
        listener.onTimeStartSet();
        activity.updateOrder(false);
        if (activity instanceof ItemDetailsInterface) {
            ((ItemDetailsInterface) activity).onChange(true);
        }
        // dismissAllowingStateLoss lets the callback close the dialog even after the activity's
        // state was saved.
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.schedule_start_at) public void scheduleStartAt() {

        PickItemTimeDialogFragment fragment = new PickItemTimeDialogFragment();
        fragment.setStyle(STYLE_NORMAL, R.style.PickerTheme);
        Bundle bundle = new Bundle();
        // The current start, which may be null, is passed under the key "date"; this fragment is
        // set as the picker's listener, so the chosen time arrives in onTimeSet.
        bundle.putSerializable("date", orderItem.getStartedAt());
        fragment.setListener(this);
        getBistroActivity().showDialogFragment(fragment, bundle);
    }

    public void setListener(OnStartTimeListener listener) {
        this.listener = listener;
    }

    @OnClick(R.id.start_now) public void startNow() {

        // Current time, truncated to the minute.
        Calendar calendar = Calendar.getInstance();
        // E.g. 12:34:56.789 becomes 12:34:00.000.
        calendar.setTime(PBLDateUtils.getDate());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        orderItem.setStartedAt(calendar.getTime());
        listener.onTimeStartSet();
        activity.updateOrder(false);
        if (activity instanceof ItemDetailsInterface) {
            ((ItemDetailsInterface) activity).onChange(true);
        }
        dismissAllowingStateLoss();
    }
}
