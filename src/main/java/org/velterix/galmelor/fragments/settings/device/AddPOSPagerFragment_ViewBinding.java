/*
 * Binds a fragment's refresh button and PIN text view from its inflated layout, and sends
 * debounced clicks on that button to the fragment's find method. The constructor must run before
 * unbind. unbind can run only once, because it nulls target and a second call throws.
 */
package org.velterix.galmelor.fragments.settings.device;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class AddPOSPagerFragment_ViewBinding implements Unbinder {
  public AddPOSPagerFragment target;

  /**
   * Held apart from the target's buttonRefresh field so unbind can still reach the button and
   * detach its click listener after that field is cleared.
   */
  public View buttonRefreshView;

  @UiThread
  public AddPOSPagerFragment_ViewBinding(final AddPOSPagerFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_refresh, "field 'buttonRefresh' and method 'find'");
    target.buttonRefresh = Utils.castView(view, R.id.button_refresh, "field 'buttonRefresh'", Button.class);
    buttonRefreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.find();
      }
    });
    target.textViewCode = Utils.findRequiredViewAsType(source, R.id.textview_settings_pin, "field 'textViewCode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddPOSPagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonRefresh = null;
    target.textViewCode = null;

    buttonRefreshView.setOnClickListener(null);
    buttonRefreshView = null;
  }
}
