/*
 * Connects a RecommendedItemSetDialogFragment to its views and detaches it again. The constructor
 * fills the list field and wires the close button to close(). unbind() clears both and may run
 * only once; a second call throws.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class RecommendedItemSetDialogFragment_ViewBinding implements Unbinder {
  public RecommendedItemSetDialogFragment target;

  public View closeButtonView;

  @UiThread
  public RecommendedItemSetDialogFragment_ViewBinding(final RecommendedItemSetDialogFragment target,
                                                      View source) {
    this.target = target;

    View view;
    // A missing list_view makes this lookup throw, so the layout must contain that view.
    target.list = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'list'", ListView.class);
    view = Utils.findRequiredView(source, R.id.close_button, "method 'close'");
    closeButtonView = view;
    // The debouncing listener drops a click that follows another too quickly, so close() is not
    // run twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendedItemSetDialogFragment target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
