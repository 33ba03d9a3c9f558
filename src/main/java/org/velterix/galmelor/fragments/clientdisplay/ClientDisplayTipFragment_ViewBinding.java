/*
 * Looks up each view field of ClientDisplayTipFragment in the inflated layout by its id and
 * assigns it, then sets those fields back to null on unbind.
 */
package org.velterix.galmelor.fragments.clientdisplay;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ClientDisplayTipFragment_ViewBinding implements Unbinder {
    public ClientDisplayTipFragment target;

    @UiThread
    public ClientDisplayTipFragment_ViewBinding(ClientDisplayTipFragment target, View source) {
        this.target = target;

        // Each lookup fails at once if the id is missing from the layout or the view has another
        // type; the string names the field in that error.
        target.priceTextView = Utils.findRequiredViewAsType(source, R.id.price, "field 'priceTextView'", TextView.class);
        target.tip5 = Utils.findRequiredViewAsType(source, R.id.tip_5, "field 'tip5'", Button.class);
        target.tip10 = Utils.findRequiredViewAsType(source, R.id.tip_10, "field 'tip10'", Button.class);
        target.tip15 = Utils.findRequiredViewAsType(source, R.id.tip_15, "field 'tip15'", Button.class);
        target.noTip = Utils.findRequiredViewAsType(source, R.id.tip_no_tip, "field 'noTip'", Button.class);
        target.tipRow = Utils.findRequiredView(source, R.id.row2, "field 'tipRow'");
        target.noTipRow = Utils.findRequiredView(source, R.id.row3, "field 'noTipRow'");
        target.blikRow = Utils.findRequiredView(source, R.id.row4, "field 'blikRow'");

    }

    @Override
    @CallSuper
    public void unbind() {
        ClientDisplayTipFragment target = this.target;
        // Clearing target first makes a second unbind throw instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to the old views.
        target.priceTextView = null;
        target.tip5 = null;
        target.tip10 = null;
        target.tip15 = null;
        target.noTip = null;
        target.tipRow = null;
        target.noTipRow = null;
        target.blikRow = null;
    }
}
