/*
 * Connects UpmenuAddIngredientsDialogFragment's @BindView fields and @OnClick methods to the views
 * of an inflated layout, and undoes this in unbind. The constructor looks up each id under source
 * and writes the view into the matching fragment field. It sets click listeners on next and cancel
 * that call next() and close(). It keeps the two clicked views so unbind can remove their
 * listeners.
 */
package org.velterix.galmelor.fragments.terminal;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class UpmenuAddIngredientsDialogFragment_ViewBinding implements Unbinder {
    public UpmenuAddIngredientsDialogFragment target;

    public View nextView;
    public View cancelView;

    @UiThread
    public UpmenuAddIngredientsDialogFragment_ViewBinding(final UpmenuAddIngredientsDialogFragment target, View source) {
        this.target = target;

        View view;
        // Required lookups throw if the id is absent or the view has another type; the quoted text
        // names the field in that error.
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ExpandableListView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'title'", TextView.class);
        view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'next'");
        target.next = Utils.castView(view, R.id.next, "field 'next'", TextView.class);
        nextView = view;
        // The debouncing listener drops further clicks that arrive before the first is handled, so
        // a double tap doesn't call next() twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.next();
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'close'");
        target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", TextView.class);
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
        target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
        target.divider2 = Utils.findRequiredView(source, R.id.divider2, "field 'divider2'");
        target.background = Utils.findRequiredView(source, R.id.layout, "field 'background'");
    }

    @Override
    @CallSuper
    public void unbind() {
        UpmenuAddIngredientsDialogFragment target = this.target;
        // A second unbind throws, since target is cleared on the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // After this the fragment holds no views, so any later use of these fields meets null.
        target.listView = null;
        target.title = null;
        target.next = null;
        target.cancel = null;
        target.divider = null;
        target.divider2 = null;
        target.background = null;

        // Detaching the listeners stops the views from calling next() or close() on the fragment
        // once unbound.
        nextView.setOnClickListener(null);
        nextView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
