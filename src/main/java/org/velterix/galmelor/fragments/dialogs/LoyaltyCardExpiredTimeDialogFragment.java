/*
 * Lets the user pick an expiry date and returns it to a listener set through setListener. onCreate
 * takes the starting date from the "date" argument and falls back to the current date.
 * onCreateView limits the picker to a window from one year back to fifteen years ahead and shows
 * the starting date after a short delay. On OK, only the year, month and day are replaced, so the
 * time of day from the starting date is kept.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.velterix.galmelor.R;

public class LoyaltyCardExpiredTimeDialogFragment extends BistroDialogFragment {

    @BindView(R.id.date_picker) DatePicker datePicker;

    /**
     * Both the date shown at first and the source of the time of day in the returned date.
     */
    public Date expiryDate;
    public OnPickDateListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The "date" argument is read on every creation, including when restoring from saved state.
        if (args != null) {
            expiryDate = (Date) args.getSerializable("date");
        }

        // A missing date and one at exactly epoch zero are both treated as unset and replaced by
        // the current date.
        if (expiryDate == null || expiryDate.getTime() == 0) {
            expiryDate = PBLDateUtils.getDate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View dialogView = inflater.inflate(R.layout.dialog_loyalty_card_expired_time, container, false);
        ButterKnife.bind(this, dialogView);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        final Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTime(expiryDate);

        // The update runs 100 ms after the view is built, so the picker gets its min and max dates
        // below before it shows the starting date.
        datePicker.postDelayed(() -> updateDatePicker(cal), 100);

        // Both bounds come from the current time, not from expiryDate, so the allowed window moves
        // with the day the dialog opens.
        Calendar minCal = Calendar.getInstance();
        minCal.add(Calendar.YEAR, -1);
        datePicker.setMinDate(minCal.getTimeInMillis());

        Calendar maxCal = Calendar.getInstance();
        maxCal.add(Calendar.YEAR, 15);
        datePicker.setMaxDate(maxCal.getTimeInMillis());

        return dialogView;
    }

    public final void updateDatePicker(final Calendar cal) {
        datePicker.updateDate(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
    }

    @OnClick(R.id.button_ok)
    public void onOkClicked() {
        // Without a listener, OK only closes the dialog and the picked date is discarded.
        if (listener != null) {
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            cal.setTime(expiryDate);
            // Calendar and DatePicker both count months from zero, so the values pass straight
            // across. The hours and minutes of expiryDate stay unchanged in the result.
            cal.set(Calendar.YEAR, datePicker.getYear());
            cal.set(Calendar.MONTH, datePicker.getMonth());
            cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
            listener.onExpiryDateSet(cal.getTime());
        }
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.button_cancel)
    public void onCancelClicked() {
        dismissAllowingStateLoss();
    }

    public void setListener(OnPickDateListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by whoever needs the picked date. The listener is called at most once per OK
     * press, with the combined date.
     */
    public interface OnPickDateListener {
        void onExpiryDateSet(Date date);
    }
}
