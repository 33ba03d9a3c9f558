/*
 * Attaches the PaymentSettingsFragment back handler to the back_button view and detaches it on
 * unbind. The listener is debounced, so rapid repeated taps do not each trigger onBackButtonClick.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import org.velterix.galmelor.R;

/**
 * Simple version of the Butterknife code to handle onBackClick.
 */
public class PaymentSettingsFragment_ViewBinding implements Unbinder {
	public PaymentSettingsFragment target;

	public View view7f0b009f;

	@UiThread
	public PaymentSettingsFragment_ViewBinding(final PaymentSettingsFragment target, View source) {
		this.target = target;

		View view;
		view = source.findViewById(R.id.back_button);
		// A layout without back_button binds nothing and leaves view7f0b009f null.
		if (view != null) {
			view7f0b009f = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View clicked) {
					target.onBackButtonClick();
				}
			});
		}
	}

	@Override
	@CallSuper public void unbind() {
		// unbind may be called only once; after target is cleared, a second call throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target = null;

		if (view7f0b009f != null) {
			view7f0b009f.setOnClickListener(null);
			view7f0b009f = null;
		}
	}
}
