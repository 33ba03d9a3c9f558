/*
 * Connects a loyalty card type row holder to its check image and name label by finding them in the
 * row view, and later clears those links. unbind must come after construction and can succeed only
 * once.
 */
package org.velterix.galmelor.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class LoyaltyCardTypeAdapter$LoyaltyCardTypeHolder_ViewBinding implements Unbinder {
    public LoyaltyCardTypeAdapter.LoyaltyCardTypeHolder target;

    @UiThread
    public LoyaltyCardTypeAdapter$LoyaltyCardTypeHolder_ViewBinding(LoyaltyCardTypeAdapter.LoyaltyCardTypeHolder target, View source) {
        this.target = target;

        // A missing view or a view of another type makes construction fail here, so the holder
        // never ends up with a null field.
        target.imageCheckBox = Utils.findRequiredViewAsType(source, R.id.imageView_checkBox, "field 'imageCheckBox'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.text_card_type_name, "field 'name'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LoyaltyCardTypeAdapter.LoyaltyCardTypeHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before its fields, so a second unbind call hits the guard above
        // and throws.
        this.target = null;

        target.imageCheckBox = null;
        target.name = null;
    }
}
