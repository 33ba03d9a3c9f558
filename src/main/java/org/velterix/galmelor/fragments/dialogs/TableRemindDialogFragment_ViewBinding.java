/*
 * Connects the skip and select-table buttons found in the inflated view to the matching methods of
 * the dialog, and undoes that on unbind. Clicks pass through DebouncingOnClickListener, so a rapid
 * repeated tap is dropped instead of running the handler twice.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TableRemindDialogFragment_ViewBinding implements Unbinder {
  public TableRemindDialogFragment target;

  public View skipButtonView;

  public View selectTableButtonView;

  @UiThread
  public TableRemindDialogFragment_ViewBinding(final TableRemindDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id and names the method in its message, so
    // both dialog layouts must contain both buttons.
    view = Utils.findRequiredView(source, R.id.button_skip, "method 'skipButton'");
    skipButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.skipButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_select_table, "method 'selectTableButton'");
    selectTableButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.selectTableButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws instead of silently doing nothing; the listeners are removed only on
    // the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    skipButtonView.setOnClickListener(null);
    skipButtonView = null;
    selectTableButtonView.setOnClickListener(null);
    selectTableButtonView = null;
  }
}
