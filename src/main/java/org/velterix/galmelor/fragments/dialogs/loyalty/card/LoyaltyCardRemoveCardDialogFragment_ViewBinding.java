/*
 * Looks up the OK and cancel buttons of a loyalty-card removal dialog in the given layout and
 * stores them in the fragment's fields. unbind() clears those fields again.
 */
package org.velterix.galmelor.fragments.dialogs.loyalty.card;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class LoyaltyCardRemoveCardDialogFragment_ViewBinding implements Unbinder {
	public LoyaltyCardRemoveCardDialogFragment target;

	@UiThread
	public LoyaltyCardRemoveCardDialogFragment_ViewBinding(LoyaltyCardRemoveCardDialogFragment target, View source) {
		this.target = target;

		// findRequiredView throws when the id is absent from the layout, and the message names the
		// field, so a renamed id fails as soon as the binding is built.
		target.buttonOk = Utils.findRequiredView(source, R.id.ok_button, "field 'buttonOk'");
		target.buttonCancel = Utils.findRequiredView(source, R.id.cancel_button, "field 'buttonCancel'");
	}

	@Override
	@CallSuper
	public void unbind() {
		LoyaltyCardRemoveCardDialogFragment target = this.target;
		// Clearing target right after the check makes unbind one-shot, so a second call throws
		// instead of nulling fields twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.buttonOk = null;
		target.buttonCancel = null;
	}
}
