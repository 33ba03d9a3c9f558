package org.velterix.galmelor.fragments.tm.clients;

import android.content.Context;

import com.galmelor.poslib.interfaces.ClientsBasicInterface;

import org.velterix.galmelor.R;

/**
 * Takeout page of the TM client details: the preorder page showing the takeout client.
 */
public class TMClientTakeoutDetailsFragment extends TMClientPreorderDetailsFragment {

    @Override
    public String getPageName(Context context) {
        return context.getString(R.string.client_takeout);
    }

    @Override
    public ClientsBasicInterface getSelectedPageClient() {
        return getTMActivity().getSelectedClientTakeout();
    }
}
