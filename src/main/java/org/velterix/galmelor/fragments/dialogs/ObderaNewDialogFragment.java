/*
 * Shows a dialog whose confirm button opens SettingsActivity in its new-ObdeRa mode for a user,
 * and whose cancel button only closes it. If shouldAskForPermission says the printers_tab
 * permission must be checked, confirm first opens LockPatternActivity and leaves the dialog open.
 * onPatternResult then opens settings with the user from the pattern result and closes the dialog.
 * Otherwise the current cashier is used at once.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.User;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;

/**
 * Non-cancellable dialog that opens settings for a new ObdeRa setup, behind a lock-pattern
 * check when one is needed.
 */
public class ObderaNewDialogFragment extends BistroDialogFragment implements Constants {

    public static ObderaNewDialogFragment newInstance() {
        return new ObderaNewDialogFragment();
    }

    @OnClick(R.id.cancel_button)
    public void cancel() {
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.ok_button)
    public void confirm() {
        if (shouldAskForPermission("printers_tab", "User", getString(R.string.pattern_operation_show_printers_tab))) {
            openActivityForResult(LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_show_printers_tab), null, "printers_tab", "User", getString(R.string.pattern_operation_show_printers_tab)), LockPatternActivity.class, this::onPatternResult);
            // Returning here skips the dismiss below, so the dialog is still there when
            // onPatternResult runs.
            return;
        } else {
            openSettings(getApp().getCurrentCashier());
        }
        dismissAllowingStateLoss();
    }

    public final void onPatternResult(final Intent data) {
        // The user is read from the result's "user" extra; if that extra is absent the value is
        // null and is passed on as null.
        User user = (User) data.getSerializableExtra("user");
        openSettings(user);
        dismissAllowingStateLoss();
    }

    public final void openSettings(User user) {
        // With no host activity nothing is started, but both callers still dismiss the dialog
        // afterwards.
        if (getBistroActivity() != null) {
            Intent intent = new Intent(getBistroActivity(), SettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            prepareCurrentOrderToPass(intent);
            // action_new_obdera tells SettingsActivity to open the new-ObdeRa flow.
            intent.putExtra("action_new_obdera", true);
            // SettingsActivity receives whoever confirmed: either the current cashier or the user
            // from the pattern screen.
            intent.putExtra("user", user);
            getBistroActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getBistroActivity().isTm() ? R.layout.dialog_tm_obdera_new : R.layout.dialog_obdera_new, container, false);
        ButterKnife.bind(this, v);
        return v;
    }
}
