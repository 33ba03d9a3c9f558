/*
 * ButterKnife binding that connects the fragment's optional back button to onBackButtonClick. The
 * button is looked up without being required, so a layout without it still binds. unbind clears
 * the listener and the target, and throws if it runs a second time.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import org.velterix.galmelor.R;

public class ActiveDevicesFragment_ViewBinding implements Unbinder {
  public ActiveDevicesFragment target;

  public View backButton;

  @UiThread
  public ActiveDevicesFragment_ViewBinding(final ActiveDevicesFragment target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.back_button);
    if (view != null) {
      backButton = view;
      // DebouncingOnClickListener ignores rapid repeat clicks, so one tap returns to the previous
      // fragment only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onBackButtonClick();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind fails loudly instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    if (backButton != null) {
      backButton.setOnClickListener(null);
      backButton = null;
    }
  }
}
