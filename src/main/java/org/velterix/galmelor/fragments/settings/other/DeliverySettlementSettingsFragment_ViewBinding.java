/*
 * Binds DeliverySettlementSettingsFragment's delay spinner and scroll view to their views by id
 * and clears both fields again on unbind. Both are required lookups, which fail when the layout
 * lacks the view.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.view.View;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class DeliverySettlementSettingsFragment_ViewBinding implements Unbinder {
  public DeliverySettlementSettingsFragment target;

  @UiThread
  public DeliverySettlementSettingsFragment_ViewBinding(DeliverySettlementSettingsFragment target, View source) {
    this.target = target;

    target.autoLogoutDelaySpinner = Utils.findRequiredViewAsType(source, R.id.auto_logout_delay_spinner, "field 'autoLogoutDelaySpinner'", Spinner.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view_other_settings, "field 'scrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeliverySettlementSettingsFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.autoLogoutDelaySpinner = null;
    target.scrollView = null;
  }
}
