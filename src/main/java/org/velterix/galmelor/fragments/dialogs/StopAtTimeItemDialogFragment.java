/*
 * Lets the user set an order item's stop time in one of four ways: equal to its start, now rounded
 * down to the minute, a fixed number of minutes after the start, or a time chosen in a separate
 * picker dialog. The host activity must be an AbstractOrderItemPopupActivity. onAttach keeps that
 * activity, and onCreateView takes the order item from it. Once a time is chosen, the code writes
 * stoppedAt, notifies the stop-time listener, and asks the activity to update the order. It then
 * signals onChange(true) when the activity implements ItemDetailsInterface, and closes.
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
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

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
import org.velterix.galmelor.interfaces.OnStopTimeListener;

/**
 * It implements OnPickItemTime so that the picker dialog can report its result back through
 * onTimeSet.
 */
public class StopAtTimeItemDialogFragment extends BistroDialogFragment implements Constants, OnPickItemTime {
	@BindView(R.id.stop_as_start) Button stopAsStart;
	@BindView(R.id.stop_now) Button stopNow;
	@BindView(R.id.schedule_stop_at) Button scheduleStopAt;

	/**
	 * getInstance sets this, and it must be set before any stop button is tapped, because every
	 * stop path calls it.
	 */
	public OnStopTimeListener stopTimeListener;
	public OrderItem orderItem;
	public AbstractOrderItemPopupActivity popupActivity;

	public static StopAtTimeItemDialogFragment getInstance(OnStopTimeListener listener) {
		StopAtTimeItemDialogFragment stopAtTimeItemDialogFragment = new StopAtTimeItemDialogFragment();
		stopAtTimeItemDialogFragment.setListener(listener);
		return stopAtTimeItemDialogFragment;
	}

	@Override
	public void onAttach(@NonNull Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException under any other activity, so only order item popup
		// activities can host this dialog.
		popupActivity = (AbstractOrderItemPopupActivity) activity;
	}

	/**
	 * All six fixed-offset buttons share this listener, and the minutes come from the tapped
	 * button's own text, so that text must parse as an integer.
	 */
	public OnClickListener scheduleClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			int value = Integer.valueOf(((TextView) v).getText().toString());
			// With no start time there is nothing to offset from, so the item is left unchanged
			// and the dialog just closes.
			if (orderItem.getStartedAt() != null) {

				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(orderItem.getStartedAt().getTime());
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				// Example: a start of 12:07:42 and a button reading 30 truncate to 12:07:00 and
				// then add 30 minutes, giving 12:37:00.
				calendar.add(Calendar.MINUTE, value);

				orderItem.setStoppedAt(calendar.getTime());
				stopTimeListener.onTimeStopSet();
				popupActivity.updateOrder(false);
				if (popupActivity instanceof ItemDetailsInterface) {
					((ItemDetailsInterface) popupActivity).onChange(true);
				}
			}
			dismissAllowingStateLoss();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Retaining the instance keeps this fragment object and its fields across configuration
		// changes.
		setRetainInstance(true);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // background for dialog
		int layoutId = popupActivity.isTm() ? R.layout.dialog_stop_at_time_item_tm : R.layout.dialog_stop_at_time_item;
		View mView = inflater.inflate(layoutId, container, false);
		// This must run before the button text below, which reads the item's current stop time.
		orderItem = popupActivity.getOrderItem();
		ButterKnife.bind(this, mView);

		// The schedule button shows the existing stop time if there is one, and otherwise the
		// current time from PBLDateUtils.
		Date date = orderItem.getStoppedAt() != null ? orderItem.getStoppedAt() : PBLDateUtils.getDate();
		scheduleStopAt.setText(PBLStringUtils.getDateTimeString(date));

		mView.findViewById(R.id.schedule_strict_15).setOnClickListener(scheduleClickListener);
		mView.findViewById(R.id.schedule_strict_30).setOnClickListener(scheduleClickListener);
		mView.findViewById(R.id.schedule_strict_45).setOnClickListener(scheduleClickListener);
		mView.findViewById(R.id.schedule_strict_60).setOnClickListener(scheduleClickListener);
		mView.findViewById(R.id.schedule_strict_75).setOnClickListener(scheduleClickListener);
		mView.findViewById(R.id.schedule_strict_90).setOnClickListener(scheduleClickListener);

		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return mView;
	}

	@Override
	public void onDetach() {
		// Cleared so that the detached fragment holds no reference to the activity.
		popupActivity = null;
		super.onDetach();
	}

	@OnClick(R.id.stop_as_start)
	public void stopAsStart() {
		// This copies the start reference, so an item with no start time ends up with no stop
		// time.
		orderItem.setStoppedAt(orderItem.getStartedAt());
		stopTimeListener.onTimeStopSet();
		popupActivity.updateOrder(false);
		if (popupActivity instanceof ItemDetailsInterface) {
			((ItemDetailsInterface) popupActivity).onChange(true);
		}
		dismissAllowingStateLoss();
	}

	@OnClick(R.id.stop_now)
	public void stopNow() {
		Calendar calendar = Calendar.getInstance();
		// Seconds and milliseconds are zeroed so the stop time falls on a whole minute, like the
		// fixed-offset results.
		calendar.setTime(PBLDateUtils.getDate());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		orderItem.setStoppedAt(calendar.getTime());
		stopTimeListener.onTimeStopSet();
		popupActivity.updateOrder(false);
		if (popupActivity instanceof ItemDetailsInterface) {
			((ItemDetailsInterface) popupActivity).onChange(true);
		}
		dismissAllowingStateLoss();
	}

	@OnClick(R.id.schedule_stop_at)
	public void scheduleStopAt() {
		// The picker is seeded with the current stop time, which may be null. This dialog stays
		// open until the picker reports back through onTimeSet.
		PickItemTimeDialogFragment pickItemTimeDialogFragment = new PickItemTimeDialogFragment();
		pickItemTimeDialogFragment.setStyle(STYLE_NORMAL, R.style.PickerTheme);
		Bundle bundle = new Bundle();
		bundle.putSerializable("date", orderItem.getStoppedAt());
		pickItemTimeDialogFragment.setListener(this);
		getBistroActivity().showDialogFragment(pickItemTimeDialogFragment, bundle);
	}

	public void setListener(OnStopTimeListener listener) {
		stopTimeListener = listener;
	}

	@Override
	public void onTimeSet(Date date) {
		// This path does no minute rounding of its own and stores the date exactly as the picker
		// delivers it.
		orderItem.setStoppedAt(date);
		stopTimeListener.onTimeStopSet();
		popupActivity.updateOrder(false);
		if (popupActivity instanceof ItemDetailsInterface) {
			((ItemDetailsInterface) popupActivity).onChange(true);
		}
		dismissAllowingStateLoss();
	}
}
