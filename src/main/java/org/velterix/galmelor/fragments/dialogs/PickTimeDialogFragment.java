/*
 * Lets the user pick a date and time and reports the pick through OnPickTimeListener. The start
 * value comes from the "date" argument, or from saved state after a restore, and falls back to
 * PBLDateUtils.getDate when missing or zero. OK marks the pick accepted and dismisses, and
 * onDismiss then reports the picked date and calls the accept listener with action. Remove reports
 * null at once, and Cancel reports nothing. Listener, dialog id, accept listener and action are
 * plain fields set by the caller and are not saved.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.velterix.galmelor.R;

public class PickTimeDialogFragment extends BistroDialogFragment {

    @BindView(R.id.date_picker)
    DatePicker  datePicker;
    @BindView(R.id.time_picker)
    TimePicker  timePicker;
    /**
     * The date the pickers start from; it is non-null once onCreate has run.
     */
    public Date                mDate;
    /**
     * Passed back unchanged with every onTimeSet call, letting a shared listener tell dialogs
     * apart.
     */
    public int                 dialogId;
    public OnPickTimeListener  listener;
    /**
     * Set only by OK; onDismiss reports the picked date only while this is true.
     */
    public boolean             accepted;
    public boolean             removeEnabled = false;
    public OnAcceptListener    acceptListener;
    /**
     * Handed to acceptListener after an accepted pick; it defaults to 0 if never set.
     */
    public int                 action;

    private void updateDate(Calendar cal) {
        datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    public int getDialogId() {
        return this.dialogId;
    }

    public final void updateTime(Calendar cal) {
        // The picker shows 24-hour time, so an hour of 14 reads as 14 rather than 2 PM.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
        timePicker.setSaveFromParentEnabled(false);
        timePicker.setSaveEnabled(true);
    }

    @OnClick(R.id.cancel_button)
    public void onCancelClicked() {
        // accepted stays false, so the onDismiss that follows reports nothing.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set; a dialog created without them fails on the next line.
        Bundle bundle = getArguments();
        // removeEnabled always comes from arguments; after a restore, mDate comes from the saved
        // state, which holds the pickers' values at save time.
        removeEnabled = bundle.getBoolean("bundle_remove", false);
        if (savedInstanceState == null) {
            mDate = (Date) bundle.getSerializable("date");
        } else {
            mDate = (Date) savedInstanceState.getSerializable("date");
        }

        // A missing date and one at time 0 both count as unset, and the current date is used
        // instead.
        if (mDate == null || mDate.getTime() == 0) {
            mDate = PBLDateUtils.getDate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pick_exact_kitchen_time, container, false);
        ButterKnife.bind(this, view);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        if (removeEnabled) {
            view.findViewById(R.id.remove_button).setVisibility(View.VISIBLE);
        }

        final Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTime(mDate);

        // Picker values are posted with a 100 ms delay, so they are applied after onCreateView
        // returns; the date limits below take effect at once.
        datePicker.postDelayed(() -> updateDate(cal), 100);
        timePicker.postDelayed(() -> updateTime(cal), 100);

        // Allowed dates run from one year before now to five years after now, measured when the
        // view is built.
        Calendar calendarPrev = Calendar.getInstance();
        calendarPrev.add(Calendar.YEAR, -1);
        datePicker.setMinDate(calendarPrev.getTimeInMillis());

        Calendar calendarNext = Calendar.getInstance();
        calendarNext.add(Calendar.YEAR, 5);
        datePicker.setMaxDate((calendarNext.getTimeInMillis()));

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Once the pickers are unbound, the last known mDate is saved instead of reading the
        // views.
        outState.putSerializable("date", datePicker != null && timePicker != null ? getPickedDate() : mDate);
    }

    /** The date and time the pickers show. */
    private Date getPickedDate() {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.set(Calendar.YEAR, datePicker.getYear());
        cal.set(Calendar.MONTH, datePicker.getMonth());
        cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        // Seconds and milliseconds are zeroed, so picking 14:37 yields exactly 14:37:00.000 on the
        // picked day.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // onDismiss runs on every close, including Cancel and Remove, so accepted decides whether
        // anything is reported. acceptListener is reached only when listener is also set.
        if (listener != null && accepted) {
            listener.onTimeSet(getPickedDate(), dialogId);

            if (acceptListener != null) {
                acceptListener.acceptAndAction(action);
            }
        }
    }

    @OnClick(R.id.ok_button)
    public void onOkClicked() {
        accepted = true;
        dismiss();
    }

    @OnClick(R.id.remove_button)
    public void onRemoveClicked() {
        // Clearing accepted stops onDismiss from reporting a date after the null sent below.
        accepted = false;
        if (listener != null) {
            listener.onTimeSet(null, dialogId);
        }
        dismiss();
    }

    public void setAcceptListener(OnAcceptListener listener) {
        acceptListener = listener;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setDialogId(int dialogId) {
        this.dialogId = dialogId;
    }

    public void setListener(OnPickTimeListener listener) {
        this.listener = listener;
    }

    public interface OnAcceptListener {
        void acceptAndAction(int action);
    }

    public interface OnPickTimeListener {
        void onTimeSet(Date date, int dialogId);
    }
}
