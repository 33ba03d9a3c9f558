/*
 * A settings screen that shows a POS pager PIN. Refresh opens the lock-pattern screen. When the
 * result carries a "user" extra, a POSPagerPinTask starts with this fragment subscribed, and the
 * task reports back through onSuccess, which shows the PIN, or onError, which shows a login
 * failure text. A previous task is unsubscribed before it is replaced, and the current one is
 * unsubscribed on detach.
 */
package org.velterix.galmelor.fragments.settings.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.User;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.interfaces.OnPOSPagerPinInterface;
import org.velterix.galmelor.tasks.POSPagerPinTask;

public class AddPOSPagerFragment extends AbstractSettingsFragment implements Constants, OnPOSPagerPinInterface {

    public static final String LOG_TAG = AddPOSPagerFragment.class.getSimpleName();

    /**
     * The task whose results this fragment is subscribed to; it is replaced on each successful
     * unlock.
     */
    public POSPagerPinTask pinTask;

    @BindView(R.id.button_refresh)
    Button buttonRefresh;

    @BindView(R.id.textview_settings_pin)
    TextView textViewCode;

    @OnClick(R.id.button_refresh)
    public void find() {
        openActivityForResult(LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.settings_pospager_action), null, null, null),
                LockPatternActivity.class, intent -> onLockPatternResult(intent));
    }

    public final void onLockPatternResult(Intent data) {
        // Nothing happens when the result carries no user.
        final User user = (User) data.getSerializableExtra("user");
        if (user != null) {
            if (pinTask != null) {
                // Unsubscribes the previous task first so only the newest task can update the PIN
                // text.
                pinTask.unsubscribe();
            }
            pinTask = new POSPagerPinTask(user);
            pinTask.subscribe(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its pinTask when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams")
        View view = inflater.inflate(
                getBistroActivity().isTm() ? R.layout.fragment_tm_settings_pospager : R.layout.fragment_settings_pospager, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (pinTask != null) {
            // Stops this fragment from receiving results after detach.
            pinTask.unsubscribe();
        }
    }

    @Override
    public void onError(Exception e) {
        // Shows the same login-failure text for any exception; the exception itself is not shown
        // or logged.
        textViewCode.setText(getString(R.string.bistro_error_login_fail));
    }

    @Override
    public void onSuccess(final String pin) {
        textViewCode.setText(pin);
    }

}
