/*
 * Connects the open-orders activity to its layout. The constructor looks up the pager, indicator
 * radio group, filter text box and two buttons by id, stores them in the activity's fields, and
 * attaches debounced click handlers. The calc-active-orders button calls
 * onCalcActiveOrdersButtonClick and the close-paid button calls onClosePaidClicked. The two
 * clickable views are also kept here so unbind can remove their listeners after the activity's
 * fields are nulled. unbind must be called at most once, because the cleared target makes a second
 * call throw.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class OpenOrdersActivity_ViewBinding implements Unbinder {
    public OpenOrdersActivity target;

    public View calcActiveOrdersButtonView;

    public View closePaidButtonView;

    @UiThread
    public OpenOrdersActivity_ViewBinding(OpenOrdersActivity target) {
        // Uses the window's decor view as the lookup root, so the content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OpenOrdersActivity_ViewBinding(final OpenOrdersActivity target, View source) {
        this.target = target;

        View view;
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager2.class);
        target.indicatorGroup = Utils.findRequiredViewAsType(source, R.id.indicator_group, "field 'indicatorGroup'", RadioGroup.class);
        target.editFilter = Utils.findRequiredViewAsType(source, R.id.edit_filter, "field 'editFilter'", EditText.class);
        view = Utils.findRequiredView(source, R.id.calc_active_orders_button, "field 'calcActiveOrdersButton' and method 'onCalcActiveOrdersButtonClick'");
        // Cast to ImageButton; a view of another type under this id makes binding fail with a
        // message naming the field.
        target.calcActiveOrdersButton = Utils.castView(view, R.id.calc_active_orders_button, "field 'calcActiveOrdersButton'", ImageButton.class);
        calcActiveOrdersButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCalcActiveOrdersButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.close_paid_button, "field 'closePaidButton' and method 'onClosePaidClicked'");
        // This field is typed as a plain View, so it is assigned without a cast.
        target.closePaidButton = view;
        closePaidButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClosePaidClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        OpenOrdersActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.indicatorGroup = null;
        target.editFilter = null;
        target.calcActiveOrdersButton = null;
        target.closePaidButton = null;

        // Listeners are removed so the views no longer hold the anonymous handlers, which capture
        // the activity.
        calcActiveOrdersButtonView.setOnClickListener(null);
        calcActiveOrdersButtonView = null;
        closePaidButtonView.setOnClickListener(null);
        closePaidButtonView = null;
    }
}
