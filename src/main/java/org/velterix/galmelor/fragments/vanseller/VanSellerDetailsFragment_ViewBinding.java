/*
 * Connects VanSellerDetailsFragment's view fields and click handlers to views inside a given root.
 * The constructor looks up each required view by id and assigns it to the fragment, and three
 * views get debounced click listeners that call the fragment's task-details, navigation and
 * open-sale handlers. unbind reverses this, nulling the fragment's fields and detaching the
 * listeners, and may be called only once.
 */
package org.velterix.galmelor.fragments.vanseller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class VanSellerDetailsFragment_ViewBinding implements Unbinder {
	/**
	 * Set to null by unbind, which is how a second unbind is detected.
	 */
	public VanSellerDetailsFragment target;

	/**
	 * Held separately so unbind can still detach listeners after the fragment's fields are
	 * cleared.
	 */
	public View taskDetailsLayoutView;
	public View navigationLayoutView;
	public View openTmLayoutView;

	@UiThread
	public VanSellerDetailsFragment_ViewBinding(final VanSellerDetailsFragment target, View source) {
		this.target = target;

		View view;
		target.taskTableLayout = Utils.findRequiredViewAsType(source, R.id.task_table_layout, "field 'taskTableLayout'", TableLayout.class);
		target.clientAddressTextView = Utils.findRequiredViewAsType(source, R.id.client_address, "field 'clientAddressTextView'", TextView.class);
		target.clientNameTextView = Utils.findRequiredViewAsType(source, R.id.client_name, "field 'clientNameTextView'", TextView.class);
		target.clientPhoneTextView = Utils.findRequiredViewAsType(source, R.id.client_phone, "field 'clientPhoneTextView'", TextView.class);
		target.clientNoteTextView = Utils.findRequiredViewAsType(source, R.id.client_note, "field 'clientNoteTextView'", TextView.class);
		target.taskDetailsLabel = Utils.findRequiredViewAsType(source, R.id.task_details_label, "field 'taskDetailsLabel'", TextView.class);
		target.taskDetailsIcon = Utils.findRequiredViewAsType(source, R.id.task_details_icon, "field 'taskDetailsIcon'", ImageView.class);
		// This view is both assigned to a field and given a click handler; the description string
		// names both uses in the error raised if the id is missing.
		view = Utils.findRequiredView(source, R.id.task_details_layout, "field 'taskDetailsLayout' and method 'onTaskDetailsClick'");
		target.taskDetailsLayout = view;
		taskDetailsLayoutView = view;
		// DebouncingOnClickListener drops rapid repeated taps, so a double tap does not open the
		// status dialog twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onTaskDetailsClick();
			}
		});
		// The navigation and open-sale views are only click targets, with no fragment field.
		view = Utils.findRequiredView(source, R.id.navigation_layout, "method 'onNavigationClick'");
		navigationLayoutView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onNavigationClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.open_tm_layout, "method 'onOpenTmClick'");
		openTmLayoutView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onOpenTmClick();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		VanSellerDetailsFragment target = this.target;
		// A second unbind throws instead of silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.taskTableLayout = null;
		target.clientAddressTextView = null;
		target.clientNameTextView = null;
		target.clientPhoneTextView = null;
		target.clientNoteTextView = null;
		target.taskDetailsLabel = null;
		target.taskDetailsIcon = null;
		target.taskDetailsLayout = null;

		// Removing listeners stops the views from keeping the fragment reachable through the
		// anonymous handlers.
		taskDetailsLayoutView.setOnClickListener(null);
		taskDetailsLayoutView = null;
		navigationLayoutView.setOnClickListener(null);
		navigationLayoutView = null;
		openTmLayoutView.setOnClickListener(null);
		openTmLayoutView = null;
	}
}
