/*
 * Connects three fields of PreviousOrdersMainFilterFragment to views inside a given root view and
 * later releases them. The constructor looks up each view by id and type. unbind sets those fields
 * and its own target to null, so a second call throws IllegalStateException.
 */
package org.velterix.galmelor.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class PreviousOrdersMainFilterFragment_ViewBinding implements Unbinder {

    public PreviousOrdersMainFilterFragment target;

    @UiThread
    public PreviousOrdersMainFilterFragment_ViewBinding(PreviousOrdersMainFilterFragment target,
            View source) {
        this.target = target;

        // Throws if the id is missing or the view has another type; the description names the
        // field in that error.
        target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'",
                ListView.class);
        target.sourcesLayout = Utils.findRequiredViewAsType(source, R.id.sources_layout,
                "field 'sourcesLayout'", LinearLayout.class);
        target.allSourcesCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_all_sources,
                "field 'allSourcesCheckBox'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PreviousOrdersMainFilterFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so a repeated call is caught by the null check above.
        this.target = null;

        target.listView = null;
        target.sourcesLayout = null;
        target.allSourcesCheckBox = null;
    }
}
