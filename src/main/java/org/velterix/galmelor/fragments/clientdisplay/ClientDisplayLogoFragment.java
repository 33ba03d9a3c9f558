package org.velterix.galmelor.fragments.clientdisplay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.BistroFragment;

/**
 * Customer display beside the order: the logo, and a note when a loyalty card was added.
 */
public class ClientDisplayLogoFragment extends BistroFragment {
    public boolean loyaltyCardVisible = false;
    public View loyaltyCardView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_client_display_logo, container, false);
        loyaltyCardView = v.findViewById(R.id.loyalty_card);
        refreshLoyaltyCard();
        return v;
    }

    public void checkLoyaltyCard() {
        loyaltyCardVisible = true;
        refreshLoyaltyCard();
    }

    public void hideLoyaltyCard() {
        loyaltyCardVisible = false;
        refreshLoyaltyCard();
    }

    /** The calls may come before the view exists; the view then shows the state when built. */
    public final void refreshLoyaltyCard() {
        if (loyaltyCardView != null) {
            loyaltyCardView.setVisibility(loyaltyCardVisible ? View.VISIBLE : View.GONE);
        }
    }
}
