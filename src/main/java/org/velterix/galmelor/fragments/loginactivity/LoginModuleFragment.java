/*
 * Lets the user choose between two modules after login, terminal or terminal mini, and opens the
 * matching screen. On tablets the layout stacks the terminal-mini panel below the terminal panel,
 * and on phones the other way round. Both choices run the same steps in the same order: build
 * network info, save the module index in Preferences, queue the printer request, start the
 * activity in a cleared task, set the transition animation, then report the change to
 * ModuleChanges. Building the view also starts the location-paid check when a location is set and
 * the user is logged in.
 */
package org.velterix.galmelor.fragments.loginactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.ModuleChanges;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.enums.Module;
import com.galmelor.poslib.utils.PBLDeviceUtils;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class LoginModuleFragment extends BistroFragment implements Constants {

    /**
     * Queues a broadcast asking for a local ObdeRa printer to be added, only when the device is
     * ready for ObdeRa and has no localhost printer yet. Any exception from the checks is
     * logged and swallowed, so choosing a module never fails on this.
     */
    public static void sendObderaAddPrinterRequest(final GalmelorApplication app) {
        try {
            if (PBLDeviceUtils.isReadyForObdeRa(app) && !PBLDeviceUtils.hasObdeRaLocalhostPrinter(app)) {
                // The Handler is bound to the main looper and the lambda holds the application
                // object, so the broadcast goes out about 3000 ms later even if this fragment is
                // gone by then.
                new Handler(Looper.getMainLooper()).postDelayed(() -> app.sendBroadcast(new Intent("action_obdera_add_new")), 3000L);
            }
        } catch (Exception e) {
            Log.e("LoginUtils", e.toString(), e);
        }
    }

    private void openTerminal(View v) {
        getApp().createNetworkInfo();
        // The module index is saved before the new activity is started.
        Preferences.getPreferences().setModule(Module.terminal.getIndex()).persist();
        sendObderaAddPrinterRequest(getApp());
        // NEW_TASK together with CLEAR_TASK clears the current task, including this login screen,
        // so Back does not return to module selection.
        startActivity(new Intent(getActivity(), ComposeOrderActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // overridePendingTransition only affects the transition that has just been requested, so
        // it has to come right after startActivity.
        getBistroActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        ModuleChanges.changeModule(Module.terminal, getApp());
    }

    /**
     * Runs the same steps as openTerminal but with terminal_mini and TMMainActivity; a change to
     * one method usually needs the same change in the other.
     */
    private void openTerminalMini(View v) {
        getApp().createNetworkInfo();
        Preferences.getPreferences().setModule(Module.terminal_mini.getIndex()).persist();
        sendObderaAddPrinterRequest(getApp());
        startActivity(new Intent(getActivity(), TMMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        getBistroActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        ModuleChanges.changeModule(Module.terminal_mini, getApp());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_module_selection, container, false);

        // Each cast assumes the panel's parent in fragment_module_selection is a RelativeLayout,
        // or it throws ClassCastException. The rule is added before the view is attached, so it
        // applies on the first layout pass.
        if (PBDisplayUtils.isTablet(getBistroActivity())) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.layout_tm).getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.layout_terminal);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.layout_terminal).getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.layout_tm);
        }

        rootView.findViewById(R.id.button_selection_menu)
                .setOnClickListener(v -> LoginModuleFragment.this.openTerminal(v));

        rootView.findViewById(R.id.button_tm)
                .setOnClickListener(v -> LoginModuleFragment.this.openTerminalMini(v));

        // Both conditions must hold; with no current location, or when logged out, no check runs.
        if (getApp().getCurrentLocation() != null && getApp().isLoggedIn()) {
            getApp().runCheckLocationPaid();
        }

        return rootView;
    }
}
