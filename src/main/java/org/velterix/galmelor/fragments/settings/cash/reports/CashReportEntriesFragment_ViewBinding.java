/*
 * Connects the fragment's back button, if the layout has one, to onBackButtonClick through a
 * debouncing click listener, and unbind detaches it again. unbind may run once; a second call
 * throws because the fragment reference is already cleared.
 */
package org.velterix.galmelor.fragments.settings.cash.reports;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import org.velterix.galmelor.R;

public class CashReportEntriesFragment_ViewBinding implements Unbinder {
  private CashReportEntriesFragment fragment;

  private View backButton;

  @UiThread
  public CashReportEntriesFragment_ViewBinding(final CashReportEntriesFragment fragment, View sourceView) {
    this.fragment = fragment;

    View view = sourceView.findViewById(R.id.back_button);
    // The button is optional, so a layout without it gets no listener and unbind skips it.
    if (view != null) {
      backButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          fragment.onBackButtonClick();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    fragment = null;

    if (backButton != null) {
      backButton.setOnClickListener(null);
      backButton = null;
    }
  }
}
