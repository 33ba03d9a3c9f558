/*
 * Copies the promotions dialog's list, title, OK button, two dividers and background layout out of
 * a source view into the fragment's fields, and sends OK clicks to target.ok() through a
 * debouncing listener. unbind() undoes this and can run only once.
 */
package org.velterix.galmelor.fragments.emenu;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class EmenuPromotionsDialogFragment_ViewBinding implements Unbinder {
  public EmenuPromotionsDialogFragment target;

  /**
   * Kept so unbind() can detach the click listener after the target's own field has been set to
   * null.
   */
  public View okView;

  @UiThread
  public EmenuPromotionsDialogFragment_ViewBinding(final EmenuPromotionsDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'title'", TextView.class);
    // The OK view is looked up once and used both as the typed field and as the click target, so a
    // missing view fails here with a message naming both uses.
    view = Utils.findRequiredView(source, R.id.ok, "field 'ok' and method 'ok'");
    target.ok = Utils.castView(view, R.id.ok, "field 'ok'", TextView.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ok();
      }
    });
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider2 = Utils.findRequiredView(source, R.id.divider2, "field 'divider2'");
    target.background = Utils.findRequiredView(source, R.id.layout, "field 'background'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EmenuPromotionsDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind() call finds null and throws
    // instead of clearing again.
    this.target = null;

    target.listView = null;
    target.title = null;
    target.ok = null;
    target.divider = null;
    target.divider2 = null;
    target.background = null;

    okView.setOnClickListener(null);
    okView = null;
  }
}
