/*
 * Shows a consent dialog that can't be cancelled, with three switches for data types, permissions
 * and regulations. The agree button stays disabled until all three are on. The texts are filled
 * with the app name, and the regulations text carries clickable links. Agreeing from LoginActivity
 * records acceptance and starts the permission check, while exiting dismisses the dialog and
 * finishes the host activity.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;

public class TermsDialogFragment extends BistroDialogFragment implements Constants,
        Contract.TerminalPermission {
    @BindView(R.id.text_main_data_types) TextView textMainDataTypes;
    @BindView(R.id.text_confirm_data_types) TextView textConfirmDataTypes;
    @BindView(R.id.text_main_permissions) TextView textMainPermissions;
    @BindView(R.id.text_confirm_permissions) TextView textConfirmPermissions;
    @BindView(R.id.term_of_use_label) TextView termOfUse;
    @BindView(R.id.switch_data_types) Switch switchDataTypes;
    @BindView(R.id.switch_permission) Switch switchPermission;
    @BindView(R.id.switch_regulations) Switch switchRegulation;
    @BindView(R.id.agree) Button agree;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_terms, container, false);
        ButterKnife.bind(this, view);
        setStyle(STYLE_NO_TITLE,0);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Back presses and outside taps can't close it, so the user must choose agree or exit.
        setCancelable(false);
        textMainDataTypes.setText(getString(R.string.regulations_data_types, getString(R.string.app_name)));
        textConfirmDataTypes.setText(getString(R.string.regulations_data_types_accept, getString(R.string.app_name)));
        textMainPermissions.setText(getString(R.string.regulations_permissions, getString(R.string.app_name)));
        textConfirmPermissions.setText(getString(R.string.regulations_permissions_accept, getString(R.string.app_name)));

        // From API 24 the flag-taking fromHtml is used; older versions offer only the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            termOfUse
                    .setText(Html.fromHtml(getString(R.string.regulations_terms,
                           getString(R.string.terms_regulations_url),
                           getString(R.string.terms_privacy_policy_url)
                              ), Html.FROM_HTML_MODE_LEGACY));
        } else {
            termOfUse
                    .setText(Html.fromHtml(getString(R.string.regulations_terms,
                            getString(R.string.terms_regulations_url),
                            getString(R.string.terms_privacy_policy_url))));
        }

        // Without LinkMovementMethod the links in the HTML text would render but not respond to
        // taps.
        termOfUse.setMovementMethod(LinkMovementMethod.getInstance());
        // Starts disabled with a flat colour, the same state onSwitchChange sets whenever any
        // switch is off.
        agree.setEnabled(false);
        agree.setBackgroundColor(0xFF9E9E9E);
        return view;
    }

    /**
     * Each change on any of the three switches re-reads all three, so the result doesn't depend on
     * toggle order. Turning any one off disables agree again.
     */
    @OnCheckedChanged({R.id.switch_data_types, R.id.switch_permission, R.id.switch_regulations})
    public void onSwitchChange() {
        if (switchDataTypes.isChecked() && switchPermission.isChecked() && switchRegulation.isChecked()) {
            agree.setEnabled(true);
            // The enabled look uses a selector drawable, which replaces the flat colour used while
            // disabled.
            agree.setBackground(ContextCompat.getDrawable(getBistroActivity(), R.drawable.button_blue_square_selector));
        } else {
            agree.setEnabled(false);
            agree.setBackgroundColor(0xFF9E9E9E);
        }
    }

    @OnClick(R.id.agree)
    public void onAgreeClick() {
        // Acceptance is stored and permissions are checked only when the host is LoginActivity;
        // from any other host, agree just closes the dialog.
        if (getBistroActivity() instanceof LoginActivity) {
            PBLPreferencesUtils.putTermsAccepted(true);
            getBistroActivity().checkPermissions(null);
        }
        // The state-loss variant avoids an exception if the activity has already saved its state.
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.exit)
    public void onExitClick() {
        // The host activity is finished as well, so declining leaves that screen rather than
        // returning to it.
        dismissAllowingStateLoss();
        getBistroActivity().finish();
    }
}
