/*
 * Binds the filters dialog's expandable list and wires its OK button to the fragment's handler
 * through a debouncing listener. The button view is kept so unbind can detach that listener.
 */
package org.velterix.galmelor.fragments.dialogs.tm;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TMOpenOrdersFiltersDialogFragment_ViewBinding implements Unbinder {
	public TMOpenOrdersFiltersDialogFragment target;

	public View okButton;

	@UiThread
	public TMOpenOrdersFiltersDialogFragment_ViewBinding(final TMOpenOrdersFiltersDialogFragment target, View source) {
		this.target = target;

		View view;
		// This throws if the list id is missing or the view there is not an ExpandableListView.
		target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ExpandableListView.class);
		view = Utils.findRequiredView(source, R.id.button_ok, "method 'onOkButtonClick'");
		okButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onOkButtonClick();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		TMOpenOrdersFiltersDialogFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Nulling target first makes any repeated unbind throw.
		this.target = null;

		target.list = null;

		// Detaching the listener releases the anonymous class that holds the fragment.
		okButton.setOnClickListener(null);
		okButton = null;
	}
}
