/*
 * Lets the user pick a date and time for an item and hands the chosen Date to an OnPickItemTime
 * listener. onCreate fixes the starting date, onCreateView loads it into the date and time
 * pickers, and OK rebuilds a Date from the pickers to the minute. Both buttons close the dialog.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnPickItemTime;

public class PickItemTimeDialogFragment extends BistroDialogFragment {

    @BindView(R.id.date_picker)
    DatePicker datePicker;

    @BindView(R.id.time_picker)
    TimePicker timePicker;

    /**
     * Starting value shown in the pickers; it is not updated as the user changes them.
     */
    public Date date;
    /**
     * Optional; when null, OK just closes the dialog.
     */
    public OnPickItemTime listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Re-reads the "date" argument on a fresh start, or after recreation when this instance
        // has no date yet.
        if (savedInstanceState == null || date == null) {
            date = (Date) arguments.getSerializable("date");
        }
        // A missing date or the zero epoch time both fall back to PBLDateUtils.getDate().
        if (date == null || date.getTime() == 0) {
            date = PBLDateUtils.getDate();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_pick_exact_kitchen_time, container, false);
        ButterKnife.bind(this, v);
        getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(date);
        // The date is applied 100 ms after the view is built instead of during inflation.
        datePicker.postDelayed(new Runnable() {
            @Override
            public void run() {
                datePicker.updateDate(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
            }
        }, 100);

        timePicker.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shown in 24-hour form; hour and minute come from HOUR_OF_DAY and MINUTE of the
                // starting date.
                timePicker.setIs24HourView(true);
                timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                // The time picker keeps its own save state but is skipped when the parent saves
                // its children.
                timePicker.setSaveFromParentEnabled(false);
                timePicker.setSaveEnabled(true);
            }
        }, 100);
        return v;
    }

    @OnClick(R.id.ok_button)
    public void onOkClicked() {
        // Starts from the current time and overwrites every field down to milliseconds, e.g. 14:05
        // in the pickers becomes 14:05:00.000 on the picked day.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (listener != null) {
            listener.onTimeSet(calendar.getTime());
        }
        // Closes even when no listener is set; allowing state loss lets this run after the host
        // has saved state.
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.cancel_button)
    public void onCancelClicked() {
        dismissAllowingStateLoss();
    }

    public void setListener(final OnPickItemTime listener) {
        this.listener = listener;
    }
}
