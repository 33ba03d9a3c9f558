/*
 * Binds the three views of CustomizableButtonDialogFragment, which ButterKnife.bind finds through
 * this class. The constructor looks each id up in the inflated view and stores the view into the
 * fragment's field, and unbind clears those fields again.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CustomizableButtonDialogFragment_ViewBinding implements Unbinder {
    public CustomizableButtonDialogFragment target;

    @UiThread
    public CustomizableButtonDialogFragment_ViewBinding(CustomizableButtonDialogFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent from the layout or the view has
        // another type, so the layout must contain all three.
        target.buttonTypesList = Utils.findRequiredViewAsType(source, R.id.list_button_types, "field 'buttonTypesList'", ListView.class);
        target.dialogTitle = Utils.findRequiredViewAsType(source, R.id.dialog_title, "field 'dialogTitle'", TextView.class);
        target.close = Utils.findRequiredViewAsType(source, R.id.close_button, "field 'close'", ImageButton.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        CustomizableButtonDialogFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.buttonTypesList = null;
        target.dialogTitle = null;
        target.close = null;
    }
}
