/*
 * Binds the fragment's two required views after its layout is inflated and clears them on unbind.
 * The constructor looks up the indicator RadioGroup and the ViewPager2 by id and assigns them to
 * the fragment's fields, failing if either is missing or of the wrong type. unbind nulls both
 * fields and can run only once.
 */
package org.velterix.galmelor.fragments.deliverysettlement;

import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class DeliveryStandaloneOnlineOrderPagerFragment_ViewBinding implements Unbinder {
    public DeliveryStandaloneOnlineOrderPagerFragment target;

    @UiThread
    public DeliveryStandaloneOnlineOrderPagerFragment_ViewBinding(DeliveryStandaloneOnlineOrderPagerFragment target, View source) {
        this.target = target;

        target.indicatorGroup = Utils.findRequiredViewAsType(source, R.id.indicator_group, "field 'indicatorGroup'", RadioGroup.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager2.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DeliveryStandaloneOnlineOrderPagerFragment target = this.target;
        // A second unbind finds target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields marks this binding as used up.
        this.target = null;

        target.indicatorGroup = null;
        target.viewPager = null;
    }
}
