/*
 * Shared base for the settings screens: it slides fragments in from the right on entry and out to
 * the right on exit, binds ButterKnife views once the view exists, and narrows the host activity
 * to SettingsActivity. A static helper also strips USB devices found on the library's blacklist
 * from a caller's list.
 */
package org.velterix.galmelor.fragments.settings;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.galmelor.poslib.utils.PBLDeviceUtils;

import java.util.Iterator;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.fragments.BistroFragment;

public abstract class AbstractSettingsFragment extends BistroFragment {

    // ================= Static & relevant code block =================

    public static void clearBlacklistedDevices(List<UsbDevice> devices) {
        // Removal goes through the iterator so the list can shrink during the walk without a
        // ConcurrentModificationException. The list must support remove, or the call throws
        // UnsupportedOperationException.
        Iterator<UsbDevice> iterator = devices.iterator();
        devices:
        while (iterator.hasNext()) {
            UsbDevice device = iterator.next();
            // A device matches when its vendor id and product id, boxed to Integer, equal a pair's
            // first and second. After one removal, the labeled continue leaves the pair loop,
            // since calling remove twice on the same element throws IllegalStateException.
            for (Pair pair : PBLDeviceUtils.DEVICE_BLACKLIST) {
                if (pair.first.equals(device.getVendorId())
                        && pair.second.equals(device.getProductId())) {
                    iterator.remove();
                    continue devices;
                }
            }
        }
    }

    // ================= Methods =================

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Only the enter flag matters here; transit and nextAnim are ignored.
        if (enter) {
            return AnimatorInflater.loadAnimator(getActivity(), R.animator.anim_right_to_left);
        } else {
            return AnimatorInflater.loadAnimator(getActivity(), R.animator.anim_left_to_right);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding comes before the parent call so the bound fields are set by the time the
        // parent's onViewCreated runs.
        ButterKnife.bind(this, view);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public SettingsActivity getBistroActivity() {
        // Throws ClassCastException if the host is any activity other than SettingsActivity; a
        // null from the parent passes through as null.
        return (SettingsActivity) super.getBistroActivity();
    }
}
