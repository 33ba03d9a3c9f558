/*
 * Runs the initial sync from the login activity, showing progress and the selected location's
 * name, and hands the outcome to the activity. It uses the progress bar, label, task, running flag
 * and start and cancel methods of its sync base class. View creation sets up the progress widgets,
 * and creates and starts an InitialSyncTask only when no sync is running. A logout button cancels
 * the sync and returns to the login screen.
 */
package org.velterix.galmelor.fragments.loginactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.interfaces.OnInitialSyncCompleteListener;
import com.galmelor.poslib.tasks.InitialSyncTask;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import lombok.NoArgsConstructor;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.fragments.AbstractSyncFragment;

@NoArgsConstructor
public class InitialSyncFragment extends AbstractSyncFragment {

    @BindView(R.id.location_name_label) TextView locationNameLabel;

    public LoginActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_login_sync, container, false);
        ButterKnife.bind(this, fragmentView);

        // Keeps the screen on while this view is shown, so the device does not sleep during the
        // sync.
        getBistroActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        progressBar = (ProgressBar) fragmentView.findViewById(R.id.sync_progress);
        progressBar.setMax(maxprogress);
        progressLabel = (TextView) fragmentView.findViewById(R.id.sync_progress_label);

        activity = (LoginActivity) getActivity();

        // Both checks read running, so a recreated view neither replaces nor restarts a sync that
        // is already under way.
        if (!running) {
            task = new InitialSyncTask(getApp(), this, activity.isTurbo());
        }

        fragmentView.findViewById(R.id.button_logout).setOnClickListener(view -> logoutAndReturnToLogin(view));

        if (!running) {
            start();
        }

        // The label keeps its layout text when the activity has no selected location.
        if (activity.getSelectedLocation() != null) {
            locationNameLabel.setText(activity.getSelectedLocation().getName());
        }

        return fragmentView;
    }

    @Override
    public void onInitialSyncComplete(OnInitialSyncCompleteListener.SyncStatus success) {
        activity.onInitialSyncComplete(success);
    }

    /**
     * Order: cancel the sync, drop the stored server URL in production only, end the session, show
     * a fresh LoginFragment, then allow orientation changes again.
     */
    private void logoutAndReturnToLogin(View view) {
        cancel();

        if (getApp().isProd()) {
            PBLPreferencesUtils.removeURLServer();
        }

        activity.finishLogout();
        activity.setCurrentDisplayLoginFragment(new LoginFragment());
        activity.switchFragment(activity.getCurrentDisplayLoginFragment(), LoginFragment.class.getSimpleName());
        activity.unlockOrientationChanges();
    }


}
