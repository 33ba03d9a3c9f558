/*
 * Connects the multiple-ingredients popup activity to its layout and undoes that connection later.
 * The constructor finds each required view by id under a root view, stores it in the activity's
 * fields, and attaches click handlers that call the activity's backButton, nextButton and
 * closeButton. Handlers are DebouncingOnClickListener instances, which drop rapid repeat clicks.
 * The clickable views are kept in this object's own fields so that unbind can detach their
 * listeners after the activity's fields have been nulled. unbind may run only once per binding.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ItemMultipleIngredientsPopupActivity_ViewBinding implements Unbinder {
    public ItemMultipleIngredientsPopupActivity target;

    public View backView;

    public View nextView;

    public View closeButtonView;

    @UiThread
    public ItemMultipleIngredientsPopupActivity_ViewBinding(ItemMultipleIngredientsPopupActivity target) {
        // Uses the window's decor view as the lookup root, so the activity's content view must
        // already be set or the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ItemMultipleIngredientsPopupActivity_ViewBinding(final ItemMultipleIngredientsPopupActivity target, View source) {
        this.target = target;

        View view;
        target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", TextView.class);
        target.groupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'groupName'", TextView.class);
        target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
        // The back view is both a field and a click target, so it is looked up once as a plain
        // View and then cast, with a message naming both uses if the lookup fails.
        view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'backButton'");
        target.back = Utils.castView(view, R.id.back, "field 'back'", TextView.class);
        // Kept here because unbind nulls target.back before it detaches this view's listener.
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backButton();
            }
        });
        target.steps = Utils.findRequiredViewAsType(source, R.id.steps, "field 'steps'", TextView.class);
        view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'nextButton'");
        target.next = Utils.castView(view, R.id.next, "field 'next'", TextView.class);
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.nextButton();
            }
        });
        target.checkView = Utils.findRequiredViewAsType(source, R.id.check_view, "field 'checkView'", ImageView.class);
        target.restrictionsLabel = Utils.findRequiredViewAsType(source, R.id.restrictions_label, "field 'restrictionsLabel'", TextView.class);
        target.countLabel = Utils.findRequiredViewAsType(source, R.id.count_label, "field 'countLabel'", TextView.class);
        // The close button only has a click handler and no field on the activity, so the view is
        // stored only in this binding.
        view = Utils.findRequiredView(source, R.id.close_button, "method 'closeButton'");
        closeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closeButton();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ItemMultipleIngredientsPopupActivity target = this.target;
        // A second unbind call throws, because target was set to null by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itemName = null;
        target.groupName = null;
        target.price = null;
        target.back = null;
        target.steps = null;
        target.next = null;
        target.checkView = null;
        target.restrictionsLabel = null;
        target.countLabel = null;

        // Each listener captures the activity, so removing it stops the views from keeping the
        // activity reachable after unbinding.
        backView.setOnClickListener(null);
        backView = null;
        nextView.setOnClickListener(null);
        nextView = null;
        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
    }
}
