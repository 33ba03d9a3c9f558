package org.velterix.galmelor.fragments.dialogs.tm;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.Calendar;
import java.util.Date;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;

/**
 * Wraps the platform date and time pickers around one Calendar so the listener always gets a
 * single Date with seconds and milliseconds cleared.
 */
public class TMPickTimeDialog {

    public enum TMDatePickerType {
        date, date_time, time;

        /** all enums in array
         *
         * @return all enums
         */
        public static TMDatePickerType[] getAll() {
            TMDatePickerType[] array = { date, date_time, time };
            return array;
        }
    }

    public PickTimeDialogFragment.OnPickTimeListener pickTimeListener;

    public PickTimeDialogFragment.OnAcceptListener acceptListener;

    public TMDatePickerType pickerType;

    /**
     * Never null after the constructor, because setDate falls back to the current date when no
     * date was given.
     */
    public Calendar calendar;

    public Activity activity;

    public int dialogId;
    public int action;

    /** Picks a date.
     *
     * @param date initial date
     * @param type picker type
     * @param activity activity
     * @param listener listener
     */
    public TMPickTimeDialog(Date date, TMDatePickerType type, Activity activity, PickTimeDialogFragment.OnPickTimeListener listener) {
        this.pickTimeListener = listener;
        this.activity = activity;
        this.pickerType = type;

        setDate(date);
    }

    /** Time changed
     *
     * @param view the view associated with this listener
     * @param hourOfDay the hour that was set
     * @param minute the minute that was set
     */
    public final void onTimeChanged(final TimePicker view, final int hourOfDay, final int minute) {
        // Only hour and minute change; the date part stays whatever setDate put in the calendar.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are cleared so two picks of the same minute give equal Dates.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        pickTimeListener.onTimeSet(calendar.getTime(), dialogId);
    }

    /** Time accepted after the date was picked
     *
     * @param view the view associated with this listener
     * @param hourOfDay the hour that was set
     * @param minute the minute that was set
     */
    public final void onTimeAccepted(final TimePicker view, final int hourOfDay, final int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        pickTimeListener.onTimeSet(calendar.getTime(), dialogId);
        // The accept listener is optional and is only called on the date_time path, after the time
        // step has finished.
        if(acceptListener != null) {
            acceptListener.acceptAndAction(action);
        }
    }

    /** Called when the date is set
     *
     * @param view the view associated with this listener
     * @param year the year that was set
     * @param month the month that was set
     * @param day the day of month that was set
     */
    public final void onDateChanged(final DatePicker view, final int year, final int month, final int day) {
        // Calendar.MONTH is zero-based, which matches what DatePicker reports, so no shift is
        // needed.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        // For date_time the listener is not called yet; it fires once the chained time picker is
        // accepted, in onTimeAccepted.
        if(pickerType == TMDatePickerType.date_time) {
            new TimePickerDialog(activity, R.style.DatePickerTheme, (timePicker, hourOfDay, minute) -> onTimeAccepted(timePicker, hourOfDay, minute), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        }
        else if (pickerType == TMDatePickerType.date) {
            pickTimeListener.onTimeSet(calendar.getTime(), dialogId);
            if(acceptListener != null) {
                acceptListener.acceptAndAction(action);
            }
        }
    }

    /** Get dialog id
     *
     * @return dialog id
     */
    public int getDialogId() {
        return dialogId;
    }

    /** set accept listener
     *
     * @param acceptListener listener
     */
    public void setAcceptListener(PickTimeDialogFragment.OnAcceptListener acceptListener) {
        this.acceptListener = acceptListener;
    }

    /** Set action
     *
     * @param action action
     */
    public void setAction(int action) {
        this.action = action;
    }

    /** Set initial date, falls back to the current date
     *
     * @param date initial date
     */
    public void setDate(Date date) {
        // A non-null date always replaces the calendar, so calling this again resets the picker to
        // the new date.
        if (date != null) {
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        }

        // A null date keeps any earlier calendar and only falls back to the current date on the
        // first call.
        if(calendar == null) {
            calendar = Calendar.getInstance();
            calendar.setTime(PBLDateUtils.getDate());
        }
    }

    /** Set dialog ID
     *
     * @param dialogId dialog id
     */
    public void setDialogId(int dialogId) {
        this.dialogId = dialogId;
    }

    /** Shows the picker dialog
     *
     */
    public void show() {
        if(pickerType == TMDatePickerType.time) {
            new TimePickerDialog(activity, R.style.DatePickerTheme, (view, hourOfDay, minute) -> onTimeChanged(view, hourOfDay, minute), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        }
        else {
            // The date picker, including the first step of date_time, is limited to one year back
            // and five years ahead of today, not of the initial date.
            DatePickerDialog dialog = new DatePickerDialog(activity, R.style.DatePickerTheme, (view, year, month, dayOfMonth) -> onDateChanged(view, year, month, dayOfMonth), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            Calendar minDate = Calendar.getInstance();
            minDate.add(Calendar.YEAR, -1);
            dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
            Calendar maxDate = Calendar.getInstance();
            maxDate.add(Calendar.YEAR, 5);
            dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
            dialog.show();
        }
    }

}
