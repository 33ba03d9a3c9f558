/*
 * Attaches a webhook row holder to its date and description text views and releases both
 * references on unbind.
 */
package org.velterix.galmelor.adapters.deliverysettlement;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class StavaWebhooksAdapter$WebhookHolder_ViewBinding implements Unbinder {
	public StavaWebhooksAdapter.WebhookHolder target;

	@UiThread
	public StavaWebhooksAdapter$WebhookHolder_ViewBinding(StavaWebhooksAdapter.WebhookHolder target, View source) {
		this.target = target;

		// Both lookups throw if the row layout lacks the ID or the view is not a TextView.
		target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
		target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		StavaWebhooksAdapter.WebhookHolder target = this.target;
		// A second unbind on the same binding throws instead of passing unnoticed.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.date = null;
		target.description = null;
	}
}
