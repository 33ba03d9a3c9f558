/*
 * Looks up the date and description text views of a webhook row and stores them in the holder.
 * unbind nulls them again, and a second unbind throws IllegalStateException.
 */
package org.velterix.galmelor.adapters.deliverysettlement;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class DeligooWebhooksAdapter$WebhookHolder_ViewBinding implements Unbinder {
  public DeligooWebhooksAdapter.WebhookHolder target;

  @UiThread
  public DeligooWebhooksAdapter$WebhookHolder_ViewBinding(DeligooWebhooksAdapter.WebhookHolder target,
      View source) {
    this.target = target;

    // Both ids must exist in each of the two row layouts the adapter can inflate, or this lookup
    // throws.
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeligooWebhooksAdapter.WebhookHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.date = null;
    target.description = null;
  }
}
