/*
 * Shows the payment settings screen, using the TM layout when the hosting activity is in TM mode.
 * It binds views with ButterKnife and returns to the previous fragment when the back button is
 * tapped.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;

public class PaymentSettingsFragment extends AbstractSettingsFragment {

	public PaymentSettingsFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		
		if (getBistroActivity().isTm())
			view = inflater.inflate(R.layout.fragment_settings_payment_tm, container, false);
		else
			view = inflater.inflate(R.layout.fragment_settings_payment, container, false);
		
		ButterKnife.bind(this, view);
		return view;
	}

	@Optional
	@OnClick(R.id.back_button)
	public void onBackButtonClick() {
		getBistroActivity().returnToPreviousFragment();
	}

}
