/*
 * Shows the permissions screen and runs PBUtils.checkPermissions on every touch event that reaches
 * the root view, including down, move and up. The boolean it returns goes back as the touch
 * listener's result, so it decides whether Android treats the event as consumed.
 */
package org.velterix.galmelor.fragments.loginactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.utils.PBUtils;

public class LoginPermissionsFragment extends BistroFragment {

    public final boolean checkPermissions(View v, MotionEvent event) {
        return PBUtils.checkPermissions(getBistroActivity());
    }

    /**
     * A single listener instance is kept in a field; the View and MotionEvent arguments are passed
     * along, but checkPermissions does not use them.
     */
    public final View.OnTouchListener permissionsTouchListener = (v, event) -> checkPermissions(v, event);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_permissions, container, false);

        rootView.setOnTouchListener(permissionsTouchListener);

        return rootView;
    }
}
