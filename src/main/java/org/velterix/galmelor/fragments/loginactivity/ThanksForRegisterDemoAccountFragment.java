/*
 * Thank-you screen shown after a demo account is registered. While it is visible, the host's logo
 * is switched to the demo image. Its return button goes back to a new LoginFragment and restores
 * the normal logo. The casts require the host activity to be a LoginActivity.
 */
package org.velterix.galmelor.fragments.loginactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmelor.poslib.db.Constants;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.fragments.BistroFragment;

public class ThanksForRegisterDemoAccountFragment extends BistroFragment implements Constants {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_thanks_for_register_demo_account, container, false);

        ((LoginActivity) getBistroActivity()).getGalmelorLogoImageView().setImageResource(R.drawable.logo_galmelor_demo);

        // The new LoginFragment is stored first and then read back through the getter for
        // switchFragment, so the stored fragment and the displayed fragment are the same instance.
        rootView.findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginActivity) getActivity()).setCurrentDisplayLoginFragment(new LoginFragment());
                ((LoginActivity) getActivity()).switchFragment(((LoginActivity) getActivity()).getCurrentDisplayLoginFragment(), LoginFragment.class.getSimpleName());
                ((LoginActivity) getBistroActivity()).getGalmelorLogoImageView().setImageResource(R.drawable.logo_galmelor);
            }
        });

        return rootView;
    }
}
