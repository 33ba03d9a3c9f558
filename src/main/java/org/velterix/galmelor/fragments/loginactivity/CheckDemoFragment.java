/*
 * Shows the demo login screen inside the login activity. On view creation it swaps the activity
 * logo to the demo image. It then refills the username and password fields from saved state, or
 * blanks them in production builds. A return button hands control back to a new LoginFragment and
 * restores the standard logo. Field text is written to the saved-state bundle under the same two
 * keys read back on recreation. Because the instance is retained across configuration changes, the
 * task field is kept as well.
 */
package org.velterix.galmelor.fragments.loginactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.tasks.LoginTask;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.fragments.BistroFragment;

@NoArgsConstructor
public class CheckDemoFragment extends BistroFragment implements Constants {

    @Getter @Setter public LoginTask task;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_check_demo, container, false);
        ((LoginActivity) getBistroActivity()).getGalmelorLogoImageView().setImageResource(R.drawable.logo_galmelor_demo);

        // Restored text wins over the production reset. On a first creation outside production,
        // the fields keep whatever the layout provides.
        if (savedInstanceState != null) {
            ((EditText) fragmentView.findViewById(R.id.edittext_username)).setText(savedInstanceState.getString("bundle_login_name"));
            ((EditText) fragmentView.findViewById(R.id.edittext_password)).setText(savedInstanceState.getString("bundle_login_pass"));
        } else {
            if (getApp().isProd()) {
                ((EditText) fragmentView.findViewById(R.id.edittext_username)).setText("");
                ((EditText) fragmentView.findViewById(R.id.edittext_password)).setText("");
            }
        }

        // A new LoginFragment is recorded as the activity's current fragment before the switch,
        // because switchFragment is given the value read back from the activity. The logo is reset
        // only after the switch.
        fragmentView.findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                ((LoginActivity) getActivity()).setCurrentDisplayLoginFragment(new LoginFragment());
                ((LoginActivity) getActivity()).switchFragment(((LoginActivity) getActivity())
                        .getCurrentDisplayLoginFragment(), LoginFragment.class.getSimpleName());
                ((LoginActivity) getBistroActivity()).getGalmelorLogoImageView().setImageResource(R.drawable.logo_galmelor);
            }
        });

        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Both keys match those read in onCreateView, so typed credentials reappear when the view
        // is recreated.
        outState.putString("bundle_login_name", ((EditText) getView().findViewById(R.id.edittext_username))
                .getText().toString());
        outState.putString("bundle_login_pass", ((EditText) getView().findViewById(R.id.edittext_password))
                .getText().toString());
        super.onSaveInstanceState(outState);
    }

}
