/*
 * Shows the forgot-password screen. Its only behaviour is a return button that records a new
 * LoginFragment as the activity's current login fragment and switches the display to it, tagged
 * with the LoginFragment class name.
 */
package org.velterix.galmelor.fragments.loginactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galmelor.poslib.db.Constants;

import lombok.NoArgsConstructor;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;

@NoArgsConstructor
public class ForgotPasswordFragment extends Fragment implements Constants {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_login_forgotpassword, container, false);

        // Back to login
        fragmentView.findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {

            // The logo is not reset here, since this fragment does not change it when its view is
            // created.
            @Override
            public void onClick(View view) {

                ((LoginActivity) getActivity()).setCurrentDisplayLoginFragment(new LoginFragment());
                ((LoginActivity) getActivity()).switchFragment(((LoginActivity) getActivity())
                        .getCurrentDisplayLoginFragment(), LoginFragment.class.getSimpleName());
            }
        });

        return fragmentView;
    }

}
