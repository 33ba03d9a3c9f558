/*
 * Shows a platform date picker preset to the date in its arguments, and forwards the picked year,
 * month and day to an OnDatePickedListener together with a caller-chosen field id. The date and
 * field id travel in the arguments, while the listener lives only in a field. When that field is
 * null, onDateSet falls back to the parent fragment or the activity if either implements the
 * interface.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

import org.velterix.galmelor.R;

/**
 * Dialog with calendar view.
 */
public class DatePickerFragment extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {

    public OnDatePickedListener listener;

    public static DatePickerFragment newInstance(Date date, OnDatePickedListener listener, int targetFieldId) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setListener(listener);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_date", date);
        bundle.putString("bundle_target_fragment_tag", DatePickerFragment.class.getSimpleName());
        bundle.putInt("bundle_target_field_id", targetFieldId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Preselect the date passed in the arguments
        final Calendar c = Calendar.getInstance();
        // The arguments must hold a non-null Date here. Calendar then splits it into the fields
        // below with months counted from zero, so March yields 2.
        c.setTime((Date)getArguments().get("bundle_date"));

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), R.style.DatePickerTheme, this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        OnDatePickedListener target = listener;
        // The parent fragment is tried before the activity; when neither implements the interface,
        // the pick is dropped.
        if (target == null && getParentFragment() instanceof OnDatePickedListener) {
            target = (OnDatePickedListener) getParentFragment();
        } else if (target == null && getActivity() instanceof OnDatePickedListener) {
            target = (OnDatePickedListener) getActivity();
        }
        if (target == null) {
            return;
        }
        // The month arrives zero-based from the picker and is passed on unchanged.
        target.onDatePicked(getArguments().getInt("bundle_target_field_id"), year, month, day);
    }

    public void setListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    public interface OnDatePickedListener {
        void onDatePicked(int calendarFieldId, int year, int month, int day);
    }
}
