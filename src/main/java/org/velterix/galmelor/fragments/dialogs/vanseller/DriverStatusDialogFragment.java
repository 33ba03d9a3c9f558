/*
 * Shows one button for each selectable driver task status of a schedule, with the schedule's last
 * status checked and highlighted. onCreateView stores the inflater, binds the container and then
 * calls addStatusButtons. That method skips five statuses and builds each remaining button with
 * createStatusButton, and all of them share statusClickListener. A click on other opens
 * DriverCommentDialogFragment to collect a note. Any other status becomes a driver task at once,
 * unless it equals the last status. The static getters read the fragment's fields.
 */
package org.velterix.galmelor.fragments.dialogs.vanseller;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Delivery;
import com.galmelor.poslib.db.beans.DriverSchedule;
import com.galmelor.poslib.db.beans.DriverTask;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.DriverTaskStatus;
import com.galmelor.poslib.tasks.reports.CashReportDriverStartAsync;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.Date;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.interfaces.vanseller.OnDriverStatusChanged;

public class DriverStatusDialogFragment extends BistroDialogFragment implements Constants {

    /**
     * Set in onCreateView, so createStatusButton works only after the view has been created.
     */
    public LayoutInflater inflater;

    @BindView(R.id.container)
    LinearLayout container;

    public OnDriverStatusChanged statusListener;

    /**
     * Must be set before the view is created, because every button compares its status with this
     * schedule's last status.
     */
    public DriverSchedule schedule;

    public boolean clientsWithoutSchedules;

    /** Get driver status dialog instance
     *
     * @param schedule driver schedule
     * @param listener listener
     */
    public static DriverStatusDialogFragment getInstance(DriverSchedule schedule, boolean clientsWithoutSchedule, OnDriverStatusChanged listener) {
        DriverStatusDialogFragment fragment = new DriverStatusDialogFragment();
        fragment.setSchedule(schedule);
        fragment.setClientsWithoutSchedules(clientsWithoutSchedule);
        fragment.setStatusListener(listener);
        // Back or an outside tap closes the dialog without creating a task.
        fragment.setCancelable(true);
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
    private void setStatusListener(OnDriverStatusChanged statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Add buttons to the container - each status has own button.
     */
    public final void addStatusButtons() {
        // Buttons follow the declaration order of DriverTaskStatus.
        for (DriverTaskStatus status : DriverTaskStatus.values()) {

            // These five statuses never get a button, so the driver cannot pick them here.
            if (status == DriverTaskStatus.sale || status == DriverTaskStatus.added_to_delivery || status == DriverTaskStatus.selected_driver
                    || status == DriverTaskStatus.delivered || status == DriverTaskStatus.removed_driver) {
                continue;
            }

            View button = createStatusButton(status);
            container.addView(button);
        }
    }

    /**
     * Create status button for chosen status.
     *
     * @param status
     *            the status to set in custom button.
     */
    public final View createStatusButton(DriverTaskStatus status) {
        // Inflated without a parent; addStatusButtons adds it to the container.
        View button = inflater.inflate(R.layout.button_driver_status, null);

        // The tag is how the shared click listener learns which status was pressed.
        button.setTag(status);

        ((ImageView) button.findViewById(R.id.icon)).setImageDrawable(ContextCompat.getDrawable(getActivity(), status.getDrawable()));
        ((TextView) button.findViewById(R.id.status)).setText(status.toString(getActivity()));

        // Highlight the last status
        if (status == schedule.getLastStatus()) {
            ((CheckBox) button.findViewById(R.id.checked)).setChecked(true);
            button.setBackgroundResource(R.color.tm_background);
        }

        button.setOnClickListener(statusClickListener);

        return button;
    }

	/* =============================================================================================
     * CYKL ŻYCIA
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.driver_dialog_status, container, false);
		this.inflater = inflater;  // keep for later, in button creator
		ButterKnife.bind(this, view);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
		// Keeps the schedule and listener, which are not in the arguments, across recreation.
		setRetainInstance(true);
		getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come after ButterKnife.bind, because the buttons go into the bound container.
		addStatusButtons();
		return view;
	}

	/* =============================================================================================
     * Listenery
	 */

	public final View.OnClickListener statusClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads back the status stored as the button's tag in createStatusButton.
			final DriverTaskStatus status = (DriverTaskStatus) v.getTag();

			// status 'other' needs a comment, ask for it first

			if (status == DriverTaskStatus.other) {
                // The comment dialog gets the same schedule, flag and listener and creates the
                // task itself. This dialog only dismisses.
                DriverCommentDialogFragment.getInstance(schedule, clientsWithoutSchedules, statusListener).show(getFragmentManager(),
                        DriverCommentDialogFragment.class.getSimpleName());
			}
            else {
				final User cashier = ((BistroActivity) getActivity()).getCurrentCashier();
				// Returns before dismiss, so the dialog stays open for another try after the
				// reminder toast.
				if (clientsWithoutSchedules && cashier == null) {
				    ((BistroActivity) getActivity()).showToast(R.string.bistro_toast_cashier_login_reminder, 1);
					return;
				}

				// There is no comment, send the task immediately
				final Date cd = PBLDateUtils.getDate();
				final Delivery delivery = Delivery.getCurrentDelivery(cashier, getApp().getCurrentLocation(), cd);
				
				// The report is started even when the status is unchanged and no task is sent.
				CashReportDriverStartAsync.startDriverReportOnline(getApp(), getBistroActivity(), cd.getTime(), cashier);
				
				// Choosing the current last status again sends no task.
				if (status != schedule.getLastStatus()) {
                    DriverTask task = DriverTask.makeTask(getApp().getTerminalShortId(), schedule, status, clientsWithoutSchedules, cashier, delivery);
                    statusListener.onDriverStatusChanged(task);
				}
			}
			// Reached after opening the comment dialog or handling a status. It is skipped only
			// when a required cashier is missing.
			dismiss();
		}
	};

	public void setClientsWithoutSchedules(boolean clientsWithoutSchedules) {
		this.clientsWithoutSchedules = clientsWithoutSchedules;
	}

    /**
     * Static getters take the fragment as a parameter and return its fields directly.
     */
    public static boolean getClientsWithoutSchedules(DriverStatusDialogFragment fragment){
	    return fragment.clientsWithoutSchedules;
    }

    public static DriverSchedule getSchedule(DriverStatusDialogFragment fragment) {
        return fragment.schedule;
    }

    public static OnDriverStatusChanged getStatusListener(DriverStatusDialogFragment fragment) {
        return fragment.statusListener;
    }
}
