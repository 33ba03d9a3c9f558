/*
 * Asks for a free-text note and turns it into a driver task with status other for one schedule.
 * getInstance sets the schedule, the clients-without-schedules flag and the listener through
 * setters. onSaveClicked checks the note and finds the cashier and the current delivery. It then
 * starts the driver cash report, builds the task, passes it to the listener and closes.
 * DriverStatusDialogFragment opens this dialog when the other status is chosen.
 */
package org.velterix.galmelor.fragments.dialogs.vanseller;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Delivery;
import com.galmelor.poslib.db.beans.DriverSchedule;
import com.galmelor.poslib.db.beans.DriverTask;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.DriverTaskStatus;
import com.galmelor.poslib.tasks.reports.CashReportDriverStartAsync;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Date;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.interfaces.vanseller.OnDriverStatusChanged;

public class DriverCommentDialogFragment extends BistroDialogFragment implements Constants {

    @BindView(R.id.edit_note)
    EditText editText;

    public OnDriverStatusChanged statusListener;

    /**
     * The schedule and flag are set only through getInstance, not through arguments. The retained
     * instance is what keeps them across a configuration change.
     */
    public DriverSchedule schedule;
    public boolean clientsWithoutSchedules;

    /** Get driver comment dialog instance
     *
     * @param schedule driver schedule
     */
    public static DriverCommentDialogFragment getInstance(DriverSchedule schedule, boolean clientWithoutSchedule, OnDriverStatusChanged listener) {
        // The fragment is configured by plain setters, so a fresh instance created by the system
        // would have no schedule or listener.
        DriverCommentDialogFragment fragment = new DriverCommentDialogFragment();
        fragment.setSchedule(schedule);
        fragment.setClientsWithoutSchedules(clientWithoutSchedule);
        fragment.setStatusListener(listener);
        return fragment;
    }

    /**
     * Set driver schedule.
     *
     * @param schedule
     *            the schedule to set
     */
    private void setSchedule(DriverSchedule schedule) {
        this.schedule = schedule;
    }

    /**
     * Set driver status listener.
     */
    public final void setStatusListener(OnDriverStatusChanged statusListener) {
        this.statusListener = statusListener;
    }


	@OnClick(R.id.cancel)
	public void onCancelClicked() {
		dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false, because the dialog attaches the view itself.
		View view = inflater.inflate(R.layout.driver_dialog_comment, container, false);
		ButterKnife.bind(this, view);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setStyle(STYLE_NO_TITLE, 0);
		// Keeps this instance, and so the fields set by getInstance, when the activity is
		// recreated.
		setRetainInstance(true);
		getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		return view;
	}

	@OnClick(R.id.save)
	public void onSaveClicked() {
		// The raw text and its trimmed form must both be non-empty, so a note of only spaces such
		// as "   " is refused. The comment saved is the untrimmed text.
		if (!TextUtils.isEmpty(editText.getText()) && !TextUtils.isEmpty(editText.getText().toString().trim())) {
			final String comment = editText.getText().toString();

			final User cashier = ((BistroActivity) getActivity()).getCurrentCashier();
			// A cashier is required only in clients-without-schedules mode; otherwise a null
			// cashier is passed on. On refusal a toast shows and the dialog stays open.
			if (clientsWithoutSchedules && cashier == null) {
                ((BistroActivity) getActivity()).showToast(R.string.bistro_toast_cashier_login_reminder, 1);
				return;
			}

			// One timestamp serves both the delivery lookup and the report start, so both refer to
			// the same moment.
			final Date cd = PBLDateUtils.getDate();
			final Delivery delivery = Delivery.getCurrentDelivery(cashier, getApp().getCurrentLocation(), cd);

			// The driver report is started before the task is built.
			CashReportDriverStartAsync.startDriverReportOnline(getApp(), getBistroActivity(), cd.getTime(), cashier);

			// The status is always other here, and the note goes into the task.
			DriverTask task = DriverTask.makeTask(getApp().getTerminalShortId(), schedule, DriverTaskStatus.other, comment, clientsWithoutSchedules, cashier, delivery);
            statusListener.onDriverStatusChanged(task);

			// The keyboard is hidden before dismissing, so it does not stay open over the screen
			// beneath.
			PBLUtils.hideKeyboard(getActivity());

			dismiss();
		}
        else if (getActivity() instanceof BistroActivity) {
            ((BistroActivity) getActivity()).showToast(R.string.order_history_refundation_note_empty, 2);
        }
	}

	public void setClientsWithoutSchedules(boolean clientsWithoutSchedules) {
		this.clientsWithoutSchedules = clientsWithoutSchedules;
	}
}
