package org.velterix.galmelor.fragments.clientdisplay;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.device.ClientDisplayLocalConnection;
import com.galmelor.poslib.kitchen.KitchenType;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.utils.PBKDSUtils;
import org.velterix.galmelor.utils.helpers.ClientDisplayLocalPresentation;

/**
 * Holds the customer display shown on a second screen of the order activity: its dialog is the
 * ClientDisplayLocalPresentation, and the display's fragments go to this fragment's child
 * fragment manager, whose containers are looked up in that presentation. It has no view itself.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class ClientDisplayEmptyFragment extends DialogFragment {
    public Display display;
    public ClientDisplayLocalPresentation presentation;

    public ClientDisplayEmptyFragment() {
    }

    public ClientDisplayEmptyFragment(Display display) {
        this.display = display;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GalmelorApplication app = (GalmelorApplication) requireActivity().getApplication();
        if (display == null) {
            // Recreated by the fragment manager: the second screen is looked up again.
            display = ClientDisplayLocalConnection.hasPresentation(app);
        }
        KitchenType kitchenType = null;
        try {
            kitchenType = PBKDSUtils.getKDSes().get(Constants.PRESENTATION_TYPE_PORT);
        } catch (Exception ignored) {
            // No saved settings for the customer display: the defaults below are used.
        }
        if (kitchenType == null) {
            kitchenType = new KitchenType();
        }
        presentation = new ClientDisplayLocalPresentation(requireActivity(), display, kitchenType, getChildFragmentManager());
        return presentation;
    }

    public ClientDisplayLocalPresentation getPresentation() {
        return presentation;
    }

    public void showNowAllowingStateLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitNowAllowingStateLoss();
    }

    /** Stops the display's helper and removes the presentation from the second screen. */
    public void destroyPresentation() {
        if (presentation != null && presentation.isWorking()) {
            presentation.destroy();
        }
        dismissAllowingStateLoss();
    }
}
