/*
 * Connects the recommendations popup activity to its layout. The constructor looks up the
 * expandable list and title label by id, fails if either is absent or of the wrong type, and
 * stores them in the activity's fields. It attaches a debounced click handler on the close button
 * that calls closeButton. unbind clears the activity fields and the close button listener. A
 * second unbind call throws.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ItemRecommendationsActivity_ViewBinding implements Unbinder {
    public ItemRecommendationsActivity target;

    public View closeButtonView;

    @UiThread
    public ItemRecommendationsActivity_ViewBinding(ItemRecommendationsActivity target) {
        // Uses the window's decor view as the lookup root, so the content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ItemRecommendationsActivity_ViewBinding(final ItemRecommendationsActivity target, View source) {
        this.target = target;

        View view;
        target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ExpandableListView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'title'", TextView.class);
        view = Utils.findRequiredView(source, R.id.close_button, "method 'closeButton'");
        // Kept only here because the activity has no field for the close button, and unbind needs
        // it to detach the listener.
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
        ItemRecommendationsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
        target.title = null;

        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
    }
}
