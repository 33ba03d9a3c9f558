/*
 * Binds the max-price dialog's edit field and wires its save and remove buttons to the fragment's
 * handlers through debouncing click listeners. Both button views are kept so unbind can detach the
 * listeners, which reference the fragment.
 */
package org.velterix.galmelor.fragments.dialogs.tm;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TMMaxPriceDialogFragment_ViewBinding implements Unbinder {
	public TMMaxPriceDialogFragment target;

	public View saveButton;
	public View removeButton;

	@UiThread
	public TMMaxPriceDialogFragment_ViewBinding(final TMMaxPriceDialogFragment target, View source) {
		this.target = target;

		View view;
		// Besides a missing id, this throws if the view at edit_max_price is not an EditText.
		target.editText = Utils.findRequiredViewAsType(source, R.id.edit_max_price, "field 'editText'", EditText.class);
		view = Utils.findRequiredView(source, R.id.button_max_price_save, "method 'onSaveMaxPriceClicked'");
		saveButton = view;
		// The debouncing listener drops rapid repeat taps, so a double tap cannot save twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onSaveMaxPriceClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.remove_max_price_button, "method 'onRemoveMaxPriceClicked'");
		removeButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onRemoveMaxPriceClicked();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		TMMaxPriceDialogFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Nulling target first makes any later unbind call throw rather than run again.
		this.target = null;

		target.editText = null;

		// Removing the listeners drops the anonymous classes that hold the fragment, so the views
		// no longer keep it reachable.
		saveButton.setOnClickListener(null);
		saveButton = null;
		removeButton.setOnClickListener(null);
		removeButton = null;
	}
}
